package com.evdador.utils.billing;

/**
 * Stand-in for the in-app billing helper's SkuDetails (Google Play's in-app billing): a product's
 * details. The stand-in's Inventory is empty, so none is ever made.
 */
public class SkuDetails {

    private String price;

    public String getPrice() {
        // Always null, as nothing here sets price; the helper's SkuDetails reads it from the
        // product's JSON.
        return price;
    }
}
