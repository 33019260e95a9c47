/*
 * Confirms purchases that were saved locally but never confirmed by the server. Each server reply
 * is used to mark that package's exercises as bought. execute reads the pending list from the
 * "UnconfirmedPayments" preference. It reports completion at once when the list is empty, and
 * otherwise shows a slider unless silent and sends the first confirmation. The commands form a
 * loop: sendPaymentConfirmation sends a request for the last payment, and onDataResponse updates
 * the model, removes that payment and either sends the next one or finishes in onEndList. The
 * payments list is the state this loop shares, and preferences are written only in onEndList.
 */
package com.evdador.activities.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.evdador.R;
import com.evdador.activities.commands.LoadCommand;
import com.evdador.model.ExerciseModel;
import com.evdador.model.UserModel;
import com.evdador.model.api.ApiUrls;
import com.evdador.model.api.exercise.Exercise;
import com.evdador.model.api.exercise.ExtraPackage;
import com.evdador.model.api.exercise.PackageSupplier;
import com.evdador.model.api.exercise.PackagesResponse;
import com.evdador.model.api.exercise.UnconfirmedPayment;
import com.evdador.model.api.exercise.UnconfirmedPaymentList;
import com.evdador.model.results.HttpCompleteResult;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.local.SharedPreferencesService;
import com.evdador.utils.network.HttpService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import roboguice.inject.InjectResource;

/**
 * With stored payments [A, B, C], C is confirmed first, then B, then A, and onEndList then clears
 * the stored list.
 */
public class SendUnconfirmedPayments extends LoadCommand implements OnSimpleCompleteListener {
    public static final String UNCONFIRMED_PAYMENT_SEND_COMPLETE = "UnconfirmedPaymentSendComplete";
    public static final String UNCONFIRMED_PAYMENT_SEND_ERROR = "UnconfirmedPaymentSendError";
    public static final int PAYMENT_REQUEST_CODE = 10001;

    @Inject
    protected HttpService service;
    @Inject
    protected UserModel userModel;
    @Inject
    protected ExerciseModel exerciseModel;
    @Inject
    protected SharedPreferencesService sharedPreferencesService;

    @InjectResource(R.string.package_confirmed)
    protected String confirmSuccess;
    @InjectResource(R.string.package_confirm_slider)
    protected String sliderText;

    private OnSimpleCompleteListener handlers;
    private Context context;
    private boolean isSilent = false;
    private ProgressDialog dialog;
    /**
     * This is loaded by execute and shrunk by one after each successful reply. An empty list ends
     * the loop.
     */
    private List<UnconfirmedPayment> payments;

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        // Must run after context is set, because loading reads preferences through it.
        loadUnConfirmedPayments();

        // If the list is null or empty, no request is sent and the caller receives
        // UNCONFIRMED_PAYMENT_SEND_COMPLETE directly.
        if (payments == null || payments.isEmpty()) {
            handlers.onComplete(new SimpleCompleteResult(UNCONFIRMED_PAYMENT_SEND_COMPLETE));
            return;
        }

        if (!isSilent) dialog = setupSlider(sliderText, context);
        sendPaymentConfirmation();
    }

    // Payments are confirmed one at a time, starting from the end of the list
    private void sendPaymentConfirmation() {

        // The last element is the one onDataResponse later drops with remove(size - 1).
        UnconfirmedPayment payment = payments.get(payments.size() - 1);

        BasicClientCookie cookie = new BasicClientCookie("Cookie", userModel.getAuthenticationCookie());
        List<Cookie> cookies = new ArrayList<Cookie>();
        cookies.add(cookie);

        String url = ApiUrls.CONFIRM_PAYMENT_GET;
        // The receipt and signature are URI-encoded before they replace their placeholders in the
        // URL template.
        url = url.replace(ApiUrls.RECEIPT_PARAM, Uri.encode(payment.getReceipt()));
        url = url.replace(ApiUrls.SIGNATURE_PARAM, Uri.encode(payment.getSignature()));

        this.service.sendGetRequest(url, this, cookies);
    }

    private void loadUnConfirmedPayments() {
        try {

            String str = sharedPreferencesService.loadString("UnconfirmedPayments", context);

            Gson gson = new Gson();
            // The stored JSON is parsed as an UnconfirmedPaymentList, which is assigned to a List
            // of payments.
            payments = gson.fromJson(str, UnconfirmedPaymentList.class);

        } catch (Exception e) {
            // execute then finds no payments and tells the caller once.
            payments = null;
        }
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // When the result or its code is null, this returns without calling the caller's listener.
        if (result == null) return;

        String resultCode = result.getResultCode();

        if (resultCode == null) return;

        if (resultCode.equals("HttpServiceResult") && result instanceof HttpCompleteResult)
            onDataResponse((HttpCompleteResult)result);
        else
            onError("noResult", new Exception());
    }

    private void onDataResponse(HttpCompleteResult result) {
        try {
            Gson gson = new Gson();
            PackagesResponse res = (PackagesResponse) gson.fromJson(result.getResult(), PackagesResponse.class);

            // A reply with no packages list goes to onError, and the current payment stays in the
            // list.
            if (res != null && res.packages != null) {
                for (ExtraPackage it : res.packages) {
                    if (it.exercises != null && !it.exercises.isEmpty()) {
                        for (Exercise ex : it.exercises) {
                            if (ex != null) {
                                ex.isBought = true;
                                ex.packageName = it.title;
                                // If no supplier with this package's supplier id is found, the
                                // exercise's supplier name is an empty string.
                                PackageSupplier supplier = exerciseModel.getSupplierById(it.supplierId);
                                ex.packageSupplier = supplier != null ? supplier.title : "";
                                // Unlike the packages load, this passes the response's exercise
                                // instance to addExercise, not a clone.
                                exerciseModel.addExercise(ex);
                            }
                        }
                        // If the model already holds a package with this id, its exercise list is
                        // replaced by the one in the reply.
                        ExtraPackage pack = exerciseModel.getPackageById(it.id);
                        if (pack != null)
                            pack.exercises = it.exercises;
                    }
                }
            } else {
                onError(result.getResultCode(), new Exception());
                return;
            }

            // Only after a successful reply is the confirmed payment removed.
            payments.remove(payments.size() - 1);

            if (payments.isEmpty()) {
                onEndList();
                return;
            }

            sendPaymentConfirmation();

        } catch (Exception ex) {
            // On an exception, the caller is told UNCONFIRMED_PAYMENT_SEND_COMPLETE, not an error.
            // Because preferences have not been written yet, the stored list keeps every payment
            // it had before this run.
            dismissSlider(dialog);
            handlers.onComplete(new SimpleCompleteResult(UNCONFIRMED_PAYMENT_SEND_COMPLETE));
        }
    }

    private void onEndList() {
        // Writing an empty JSON array empties the stored list, so the next execute sends nothing.
        String str = "[]";
        sharedPreferencesService.savePreference("UnconfirmedPayments", str, context);

        dismissSlider(dialog);
        Toast.makeText(context, confirmSuccess, Toast.LENGTH_LONG).show();
        handlers.onComplete(new SimpleCompleteResult(UNCONFIRMED_PAYMENT_SEND_COMPLETE));
    }

    @Override
    public void onError(String resultCode, Exception ex) {
        // Unlike the load commands, this shows no error message whether or not it is silent, and
        // only forwards the code.
        dismissSlider(dialog);
        handlers.onError(resultCode, ex);
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
    }
}
