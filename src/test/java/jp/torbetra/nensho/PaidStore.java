package jp.torbetra.nensho;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Set;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Tests only: the paid answers of the billing stand-in, as a shadow that a test names in its @Config.
 * While bought is null the stand-in answers (unpaid); while it holds a set, a purchase flow ends with
 * a Purchase of the asked SKU, which joins the set, and the inventory holds a Purchase for each SKU in it.
 */
@Implements(OpenIabHelper.class)
public class PaidStore {
	static Set<String> bought;

	@RealObject OpenIabHelper helper;

	@Implementation
	protected void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final IabHelper.QueryInventoryFinishedListener listener) {
		if (bought == null) {
			reflector(Store.class, helper).queryInventoryAsync(querySkuDetails, moreSkus, listener);
			return;
		}
		final Inventory inventory = new Inventory();
		for (String sku : bought) inventory.addPurchase(new Purchase(sku, ""));
		new Handler(Looper.myLooper()).post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refreshed."), inventory);
			}
		});
	}

	@Implementation
	protected void launchPurchaseFlow(Activity act, String sku, int requestCode, final IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
		if (bought == null) {
			reflector(Store.class, helper).launchPurchaseFlow(act, sku, requestCode, listener, extraData);
			return;
		}
		bought.add(sku);
		final Purchase purchase = new Purchase(sku, extraData);
		new Handler(Looper.myLooper()).post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Purchase successful."), purchase);
			}
		});
	}

	@ForType(OpenIabHelper.class)
	interface Store {
		@Direct void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, IabHelper.QueryInventoryFinishedListener listener);

		@Direct void launchPurchaseFlow(Activity act, String sku, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String extraData);
	}
}
