// Stand-in for OpenIAB's org.onepf.oms.appstore.googleUtils.Inventory: the purchases the billing
// stand-in (org.onepf.oms.OpenIabHelper) reports. It has no store, so it knows no SKU details.
package org.onepf.oms.appstore.googleUtils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
