/*
 * Drives one MpActivity built by Robolectric through its callbacks object and checks the effect of
 * each call on that activity. Event strings open dialogs or a browser view, the Braintree getter
 * follows the activity's service field, and actions decide whether the activity finishes. All
 * checks run in one sequence, so each step sees the state the earlier ones left.
 */
package mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import mp.lib.model.Action;
import mp.lib.model.PaymentAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MpActivityCallbacksTest {
  @Test
  public void payment_view_events_and_actions_reach_the_activity() {
    MpActivity activity = Robolectric.buildActivity(MpActivity.class).setup().get();

    activity.callbacks.onEvent("FORTUMO:dialog/help");
    Dialog help = ShadowDialog.getLatestDialog();
    assertTrue(help.isShowing());
    // The scheme is spelled in upper case for help and lower case here, so both spellings must
    // open a dialog, and this one must be a new dialog rather than the help one still reported.
    activity.callbacks.onEvent("fortumo:dialog/terms");
    assertTrue(ShadowDialog.getLatestDialog() != help && ShadowDialog.getLatestDialog().isShowing());

    activity.callbacks.onEvent("https://example.com/terms");
    // getNextStartedActivity removes the intent it returns, so the later null check sees only what
    // the unknown event started.
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals(Uri.parse("https://example.com/terms"), browser.getData());
    activity.callbacks.onEvent("fortumo:unknown");
    assertNull(shadowOf(activity).getNextStartedActivity());

    // Checked before and after the service field is set, so getBraintree must read that field on
    // each call rather than keep a value from when the activity was built.
    assertNull(activity.callbacks.getBraintree());
    activity.service = new MpActivity.Service("key");
    assertNotNull(activity.callbacks.getBraintree());

    // A plain Action must leave the activity running, while the PaymentAction below finishes it.
    activity.callbacks.onAction(new Action("back"));
    assertFalse(activity.isFinishing());
    // no payment is taken: the request ends unpaid
    activity.callbacks.onAction(new PaymentAction("pay"));
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
  }
}
