// Stand-in for OpenIAB's org.onepf.oms.appstore.googleUtils.Purchase: a purchase the store
// reports. The billing stand-in (org.onepf.oms.OpenIabHelper) is always unpaid and makes none.
package org.onepf.oms.appstore.googleUtils;

public class Purchase {

    /** Purchase state of a bought item. */
    public static final int PURCHASED = 0;

    private final String sku;
    private final String developer_payload;

    public Purchase(String sku, String developer_payload) {
        this.sku = sku;
        this.developer_payload = developer_payload;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return PURCHASED;
    }

    public String getDeveloperPayload() {
        return developer_payload;
    }

    public String getOriginalJson() {
        return "{\"productId\":\"" + sku + "\",\"purchaseState\":" + PURCHASED + "}";
    }

    @Override
    public String toString() {
        return "Purchase(" + sku + ")";
    }
}
