// Stand-in for OpenIAB's org.onepf.oms.OpenIabHelper (the in-app billing library): there is no
// store here, so it answers unpaid. Setup succeeds, the inventory holds no purchase and a purchase
// flow ends with a failed result and no Purchase; where the store would show its purchase screen,
// a toast tells the player that nothing was bought.
//
// g_test_purchases is the one switch to paid, and only tests set it; nothing in the main code
// (src/main) sets it. While it is null (as shipped) every answer is unpaid. A test that sets it to
// a set (e.g. new HashSet<String>()) makes a purchase flow end with a Purchase of the asked SKU,
// which is added to the set; the inventory then holds a Purchase for each SKU in the set. The test
// sets it back to null when done.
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
import java.util.Set;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class OpenIabHelper {

    /** Tests only: null = unpaid (as shipped); a set = paid, holding the SKUs bought so far. */
    public static Set<String> g_test_purchases = null;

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
        Set<String> bought = g_test_purchases;
        if (bought != null) {
            for (String sku : bought) {
                inventory.addPurchase(new Purchase(sku, ""));
            }
        }
        deliver(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refreshed."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
        Set<String> bought = g_test_purchases;
        if (bought == null) {
            Toast.makeText(act, "No store: " + sku + " not bought.", Toast.LENGTH_LONG).show();
            deliver(new Runnable() {
                public void run() {
                    listener.onIabPurchaseFinished(new IabResult(IabResult.UNPAID, "No store: " + sku + " not bought."), null);
                }
            });
            return;
        }
        bought.add(sku);
        final Purchase purchase = new Purchase(sku, extraData);
        deliver(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Purchase successful."), purchase);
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
