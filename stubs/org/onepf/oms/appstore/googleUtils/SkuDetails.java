// Stand-in for OpenIAB's org.onepf.oms.appstore.googleUtils.SkuDetails: a store's price of a SKU.
// The billing stand-in (org.onepf.oms.OpenIabHelper) has no store, so its Inventory returns none.
package org.onepf.oms.appstore.googleUtils;

public class SkuDetails {

    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
