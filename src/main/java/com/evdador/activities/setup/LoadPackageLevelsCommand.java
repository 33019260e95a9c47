/*
 * Sends an authenticated GET for the package levels and handles the reply through this object's
 * own listener methods. execute stores the caller's context and listener, which every later
 * callback depends on, then shows a slider unless silent. onComplete checks that the reply is a
 * non-empty "HttpServiceResult" carried by an HttpCompleteResult. onDataResponse turns the JSON
 * into the levels list and passes it to the model before reporting LOAD_PACKAGE_LEVELS_RESULT. All
 * failures end in onError, which closes the slider, shows the error unless silent, and passes the
 * code to the caller.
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
import com.evdador.model.api.exercise.PackageLevelsResponse;
import com.evdador.model.results.HttpCompleteResult;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.network.HttpService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import roboguice.inject.InjectResource;

/**
 * Loads the exercise package levels into the exercise model.
 */
public class LoadPackageLevelsCommand extends LoadCommand implements OnSimpleCompleteListener {
    /**
     * This code reaches the caller only after the levels have been added to the model.
     */
    public final static String LOAD_PACKAGE_LEVELS_RESULT = "loadPackageLevelsResult";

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
     * Setting this with setSilent before execute hides both the loading slider and the error
     * message.
     */
    private boolean isSilent = false;
    private ProgressDialog dialog;

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        // A failure to create the slider is printed and ignored, and the request still goes out.
        if (!isSilent) {
            try {
                dialog = setupSlider(sliderText, context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The request's only cookie is named "Cookie" and holds the user's authentication string.
        BasicClientCookie cookie = new BasicClientCookie("Cookie", userModel.getAuthenticationCookie());
        List<Cookie> cookies = new ArrayList<Cookie>();
        cookies.add(cookie);

        this.service.sendGetRequest(ApiUrls.PACKAGE_LEVELS_GET, this, cookies);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // Three cases use the fixed code "noResult": a null result, a missing or empty code, and
        // an unexpected code or result type.
        if (result == null) {
            onError("noResult", new Exception());
            return;
        }

        String resultCode = result.getResultCode();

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
            // The slider is dismissed first, so it closes on both the success path and the
            // parse-failure path.
            dismissSlider(dialog);
            Gson gson = new Gson();
            PackageLevelsResponse res = gson.fromJson(result.getResult(), PackageLevelsResponse.class);

            // The reply counts as a success only if it parses to an object with a non-null levels
            // list. Otherwise the HTTP code is passed to onError.
            if (res != null && res.levels != null) {
                exerciseModel.addLevels(res.levels);
                handlers.onComplete(new SimpleCompleteResult(LOAD_PACKAGE_LEVELS_RESULT));
            } else
                onError(result.getResultCode(), new Exception());
        } catch (Exception ex) {
            // Gson parse errors, and exceptions from addLevels or the caller's onComplete, are
            // reported here.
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
