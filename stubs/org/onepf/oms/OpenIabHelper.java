// Stand-in for OpenIAB's org.onepf.oms.OpenIabHelper (the in-app billing library): there is no
// store here, so it answers unpaid. Setup succeeds, the inventory holds no purchase and a purchase
// flow ends with a failed result and no Purchase; where the store would show its purchase screen,
// a toast tells the player that nothing was bought.
//
// The listeners are called on the caller's thread: posted to its Looper (the main thread for the
// activities), or at once when the thread has none. After dispose() nothing more is called.
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;

public class OpenIabHelper {

    private boolean disposed = false;

    public OpenIabHelper(Context context, Options options) {
    }

    public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
        deliver(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final IabHelper.QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        deliver(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refreshed."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
        Toast.makeText(act, "No store: " + sku + " not bought.", Toast.LENGTH_LONG).show();
        deliver(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(IabResult.UNPAID, "No store: " + sku + " not bought."), null);
            }
        });
    }

    /** No store screen is ever started, so no activity result is the helper's own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void deliver(final Runnable call) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            call.run();
            return;
        }
        new Handler(looper).post(new Runnable() {
            public void run() {
                if (!disposed) {
                    call.run();
                }
            }
        });
    }

    /** The store options; the stand-in has one store answer, so it keeps none of them. */
    public static class Options {

        public static class Builder {

            public Builder setStoreSearchStrategy(int strategy) {
                return this;
            }

            public Builder setVerifyMode(int mode) {
                return this;
            }

            public Builder addStoreKeys(Map<String, String> keys) {
                return this;
            }

            public Builder addAvailableStoreNames(String... names) {
                return this;
            }

            public Options build() {
                return new Options();
            }
        }
    }
}
