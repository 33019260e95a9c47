package com.evdador.utils.billing;

/**
 * Stand-in for the in-app billing helper's Purchase (Google Play's in-app billing): the bought sku
 * with the receipt (original JSON) and its signature.
 */
public class Purchase {

    private final String sku;
    private final String originalJson;
    private final String signature;

    /**
     * Takes the sku directly, whereas Google's sample Purchase parses it from the JSON.
     */
    public Purchase(String sku, String originalJson, String signature) {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
