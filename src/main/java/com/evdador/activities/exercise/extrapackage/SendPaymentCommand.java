/*
 * Buys a store item by SKU. execute starts the purchase flow, and the calling activity must pass
 * its activity results to handleActivityResult so the helper can finish. A successful purchase is
 * appended to the unconfirmed payments stored under ExerciseModel.UNCONFIRMED_PAYMENTS and then
 * confirmed with SendUnconfirmedPayments. This command reports that confirmation's outcome to the
 * caller's listener. A purchase that fails is neither stored nor sent.
 */
package com.evdador.activities.exercise.extrapackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.evdador.activities.setup.SendUnconfirmedPayments;
import com.evdador.model.ExerciseModel;
import com.evdador.model.api.exercise.UnconfirmedPayment;
import com.evdador.model.api.exercise.UnconfirmedPaymentList;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.billing.IabHelper;
import com.evdador.utils.billing.IabResult;
import com.evdador.utils.billing.Purchase;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.local.SharedPreferencesService;

/**
 * Buys a package through the billing helper. A purchase is first added to the stored unconfirmed
 * payments, so it is not lost if confirming fails, and then confirmed with the service by
 * SendUnconfirmedPayments. The caller hears PAYMENT_SEND_COMPLETE, or onError when nothing was
 * paid or the confirmation failed.
 */
public class SendPaymentCommand implements OnSimpleCompleteListener, IabHelper.OnIabPurchaseFinishedListener {
    /**
     * Result code for the caller once the confirmation succeeds.
     */
    public static final String PAYMENT_SEND_COMPLETE = "PaymentSendComplete";
    /**
     * Error code for a purchase that failed or returned no purchase.
     */
    public static final String PAYMENT_ERROR = "PaymentError";

    @Inject
    protected SharedPreferencesService sharedPreferencesService;
    @Inject
    protected SendUnconfirmedPayments sendUnconfirmedPayments;

    /**
     * Created by execute, so it is null until the first purchase starts.
     */
    private IabHelper billingHelper;
    private Context context;
    private OnSimpleCompleteListener handlers;

    public void execute(Activity activity, OnSimpleCompleteListener handlers, String sku) {
        this.context = activity;
        this.handlers = handlers;

        // A new helper is made for each purchase; handleActivityResult reaches only the latest
        // one.
        billingHelper = new IabHelper(activity);
        // The shared request code lets the helper recognise its own result among the activity's
        // results.
        billingHelper.launchPurchaseFlow(activity, sku, SendUnconfirmedPayments.PAYMENT_REQUEST_CODE, this);
    }

    /**
     * Returns true when the result belonged to the purchase flow and was handled by it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False before execute, and when the helper doesn't claim the result, so the caller
        // handles it as usual.
        return billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // The helper's message becomes the exception text for the caller.
        if (result.isFailure() || purchase == null) {
            handlers.onError(PAYMENT_ERROR, new Exception(result.getMessage()));
            return;
        }

        // The purchase is stored before it is sent, so it stays stored even when the confirmation
        // fails.
        storePayment(purchase);
        sendUnconfirmedPayments.execute(context, this);
    }

    /**
     * Appends the purchase to the JSON list that SendUnconfirmedPayments reads.
     */
    private void storePayment(Purchase purchase) {
        Gson gson = new Gson();
        String stored = sharedPreferencesService.loadString(ExerciseModel.UNCONFIRMED_PAYMENTS, context);
        UnconfirmedPaymentList payments = gson.fromJson(stored, UnconfirmedPaymentList.class);
        // loadString returns null when nothing is stored, and Gson then returns null, so the first
        // purchase starts a new list.
        if (payments == null) {
            payments = new UnconfirmedPaymentList();
        }

        payments.add(new UnconfirmedPayment(purchase.getOriginalJson(), purchase.getSignature()));
        // The whole list is rewritten: two stored entries plus this one are saved as three.
        sharedPreferencesService.savePreference(ExerciseModel.UNCONFIRMED_PAYMENTS, gson.toJson(payments), context);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // Whatever result SendUnconfirmedPayments gives is replaced, so callers see the single
        // code PAYMENT_SEND_COMPLETE.
        handlers.onComplete(new SimpleCompleteResult(PAYMENT_SEND_COMPLETE));
    }

    @Override
    public void onError(String resultCode, Exception ex) {
        // Confirmation errors keep SendUnconfirmedPayments' own code, unlike purchase failures,
        // which use PAYMENT_ERROR.
        handlers.onError(resultCode, ex);
    }
}
