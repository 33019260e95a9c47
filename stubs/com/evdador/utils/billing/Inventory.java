/*
 * Has no getPurchase or hasPurchase, unlike Google's sample Inventory.
 */
package com.evdador.utils.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the in-app billing helper's Inventory (Google Play's in-app billing): the products
 * known to the store. There is no store here, so it is empty.
 */
public class Inventory {

    private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

    /**
     * Null for an unknown sku.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    @Override
    public String toString() {
        return "Inventory: " + skuMap;
    }
}
