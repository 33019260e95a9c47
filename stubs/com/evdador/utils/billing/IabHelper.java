/*
 * Unlike Google's sample IabHelper, it needs no public key or startSetup before launchPurchaseFlow
 * and calls the listener synchronously; the static test purchase is shared by all instances and is
 * cleared by the next flow.
 */
package com.evdador.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the in-app billing helper IabHelper (Google Play's in-app billing), which cannot be
 * had here. It answers unpaid: a purchase flow ends at once with a failure and no purchase. Only a
 * test's own call to setTestPurchase makes one flow answer paid.
 */
public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;

    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static Purchase testPurchase;

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * There is no billing service to bind to, so the context is not kept.
     */
    public IabHelper(Context context) {
    }

    /**
     * Calls the listener at once. With a failure and a null purchase, unless a test purchase for
     * this sku was set: then with a success and that purchase. A set purchase serves one flow only.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        Purchase purchase = testPurchase;
        testPurchase = null;
        if (purchase != null && sku.equals(purchase.getSku())) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."),
                    purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing is not available: nothing was bought."), null);
        }
    }

    /**
     * There is no purchase screen, so no flow ever waits for a result: returns false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * For tests only: the purchase the next purchase flow answers with.
     */
    public static void setTestPurchase(Purchase purchase) {
        testPurchase = purchase;
    }
}
