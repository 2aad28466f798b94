// Stand-in for OpenIAB's org.onepf.oms.SkuManager (maps an app SKU to each store's SKU). The
// billing stand-in (OpenIabHelper) has no store, so the mapping is not kept.
package org.onepf.oms;

public class SkuManager {

    private static final SkuManager instance = new SkuManager();

    public static SkuManager getInstance() {
        return instance;
    }

    public SkuManager mapSku(String sku, String storeName, String storeSku) {
        return this;
    }
}
