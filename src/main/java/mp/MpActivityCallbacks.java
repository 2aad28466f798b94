/*
 * Forwards payment view callbacks to the owning MpActivity, reading and driving its controller,
 * request, dialog and service fields directly. onAction starts a payment for payment actions and
 * performs any other action. onEvent maps fixed "fortumo:" URLs to dialogs, a restart or
 * finishing, and opens http and https links in a viewer. getBraintree builds an encryption helper
 * from the service's key.
 */
package mp;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.braintreegateway.encryption.Braintree;

import mp.lib.Logging;
import mp.lib.PaymentViewListener;

class MpActivityCallbacks implements PaymentViewListener {

  final MpActivity activity;

  MpActivityCallbacks(MpActivity activity) {
    this.activity = activity;
  }

  @Override public void onAction(mp.lib.model.Action action) {
    Logging.logger.debug("Action: " + action.getName());
    // Payment actions show dialog 0 while the payment runs; any other action first discards dialog
    // 1.
    if (action instanceof mp.lib.model.PaymentAction) {
      activity.showDialog(0);
      activity.controller.startPayment((mp.lib.model.PaymentAction) action, activity.request, activity.requestCallback);
    } else {
      activity.removeDialog(1);
      activity.controller.perform(action);
    }
  }

  @Override public void onEvent(String url) {
    Logging.logger.debug("Event: " + url);

    // URLs are compared case-insensitively; a URL that matches none of these and is not http or
    // https is ignored.
    if (url.equalsIgnoreCase("fortumo:dialog/terms")) {
      Dialog terms = activity.createDialog(-1);
      terms.setOnKeyListener(MpActivity.dialogKeyListener);
      terms.show();
    } else if (url.equalsIgnoreCase("fortumo:dialog/help")) {
      activity.showDialog(4);
    } else if (url.equalsIgnoreCase("fortumo:dialog/action")) {
      // The dialog is removed before it is shown so that dialog 1 is built again rather than
      // reused.
      activity.removeDialog(1);
      activity.showDialog(1);
    } else if (url.equalsIgnoreCase("fortumo:dialog/restart")) {
      activity.removeDialog(1);
      activity.restart();
    } else if (url.equalsIgnoreCase("fortumo:finish")) {
      activity.finishWith(activity.request);
    } else if (url.equalsIgnoreCase("fortumo:dialog/state")) {
      activity.showDialog(16);
    } else if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0) {
      try {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      } catch (Exception e) {
        Logging.logger.error("Bad url", e);
      }
    }
  }

  @Override public Braintree getBraintree() {
    // Returns null when there is no service, when there is no key, or when the key makes Braintree
    // throw, so callers must handle null.
    if (activity.service == null || activity.service.getBraintreeKey() == null) {
      // no service
      return null;
    }

    try {
      return new Braintree(activity.service.getBraintreeKey());
    } catch (Exception e) {
      Logging.logger.error("Bad key", e);
      return null;
    }
  }
}
