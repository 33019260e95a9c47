/*
 * Loads the package suppliers from the server into the exercise model. The supplier list is later
 * looked up by id when exercises are named, as in the packages load. execute saves the context and
 * listener, shows a slider unless silent, and sends a GET with the authentication cookie.
 * onComplete sends only an HttpCompleteResult with the "HttpServiceResult" code on to
 * onDataResponse. That method parses the suppliers, stores them, and reports
 * LOAD_PACKAGE_SUPPLIERS_RESULT. Every error path runs through onError.
 */
package com.evdador.activities.setup;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.evdador.R;
import com.evdador.activities.commands.LoadCommand;
import com.evdador.model.ExerciseModel;
import com.evdador.model.UserModel;
import com.evdador.model.api.ApiUrls;
import com.evdador.model.api.exercise.PackageSuppliersResponse;
import com.evdador.model.results.HttpCompleteResult;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.network.HttpService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import roboguice.inject.InjectResource;

public class LoadPackageSuppliersCommand extends LoadCommand implements OnSimpleCompleteListener {
    /**
     * This is the completion code the caller receives once the suppliers are in the model.
     */
    public final static String LOAD_PACKAGE_SUPPLIERS_RESULT = "loadPackageSuppliersResult";

    /**
     * The slider and error texts are the same strings the package loads use.
     */
    @InjectResource(R.string.packages_load_slider_lbl)
    String sliderText;
    @InjectResource(R.string.packages_load_error)
    String errorText;

    @Inject
    protected HttpService service;
    @Inject
    protected ExerciseModel exerciseModel;
    @Inject
    protected UserModel userModel;

    private OnSimpleCompleteListener handlers;
    private Context context;
    /**
     * When true, setupSlider and showErrorMsg are skipped. Only a call to setSilent before execute
     * changes this.
     */
    private boolean isSilent = false;
    private ProgressDialog dialog;

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        // If the slider fails, the exception is printed and the load continues without a slider.
        if (!isSilent) {
            try {
                dialog = setupSlider(sliderText, context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The authentication string is sent as the value of one cookie named "Cookie".
        BasicClientCookie cookie = new BasicClientCookie("Cookie", userModel.getAuthenticationCookie());
        List<Cookie> cookies = new ArrayList<Cookie>();
        cookies.add(cookie);

        this.service.sendGetRequest(ApiUrls.PACKAGE_SUPPLIERS_GET, this, cookies);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result == null) {
            onError("noResult", new Exception());
            return;
        }

        String resultCode = result.getResultCode();

        // An empty code is treated the same as a null one and reported as "noResult".
        if (resultCode == null || resultCode.length() <= 0) {
            onError("noResult", new Exception());
            return;
        }

        if (resultCode.equals("HttpServiceResult") && result instanceof HttpCompleteResult)
            onDataResponse((HttpCompleteResult)result);
        else
            onError("noResult", new Exception());
    }

    private void onDataResponse(HttpCompleteResult result) {
        try {
            // Closing the slider before parsing means no later path leaves it open.
            dismissSlider(dialog);
            Gson gson = new Gson();
            PackageSuppliersResponse res = gson.fromJson(result.getResult(), PackageSuppliersResponse.class);

            // A reply with no body or no suppliers list goes to onError with the HTTP result code.
            if (res != null && res.suppliers != null) {
                exerciseModel.addSuppliers(res.suppliers);
                handlers.onComplete(new SimpleCompleteResult(LOAD_PACKAGE_SUPPLIERS_RESULT));
            } else
                onError(result.getResultCode(), new Exception());
        } catch (Exception ex) {
            // Exceptions from parsing, addSuppliers, or the caller's listener all end here.
            onError(result.getResultCode(), ex);
        }
    }

    @Override
    public void onError(String resultCode, Exception ex) {
        dismissSlider(dialog);
        if (!isSilent) showErrorMsg(errorText, ex, context);
        handlers.onError(resultCode, ex);
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
    }
}
