/*
 * Fetches, with the user's authentication cookie, how many exercises are available in each package
 * and writes each count onto the matching package held by ExerciseModel. execute sends the GET
 * request with this object as the callback; onComplete checks the result and passes an HTTP result
 * to onDataResponse, which parses the JSON with Gson and reports LOAD_PACKAGES_AVAILABLE_RESULT to
 * the handlers given to execute. Every failure goes through onError, which dismisses the progress
 * dialog field and forwards to the same handlers.
 */
package com.evdador.activities.setup;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.evdador.activities.commands.LoadCommand;
import com.evdador.model.ExerciseModel;
import com.evdador.model.UserModel;
import com.evdador.model.api.ApiUrls;
import com.evdador.model.api.exercise.AvailableExercisesInPackage;
import com.evdador.model.api.exercise.AvailablePackagesResponse;
import com.evdador.model.api.exercise.ExtraPackage;
import com.evdador.model.results.HttpCompleteResult;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.network.HttpService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class LoadAvailableExercisesInPackagesCommand extends LoadCommand implements OnSimpleCompleteListener {

    /**
     * Result code the caller's handlers receive once the counts have been applied.
     */
    public static final String LOAD_PACKAGES_AVAILABLE_RESULT = "loadPackagesAvailableResult";

    @Inject
    protected HttpService service;
    @Inject
    protected UserModel userModel;
    @Inject
    protected ExerciseModel exerciseModel;

    private ProgressDialog dialog;

    private OnSimpleCompleteListener handlers;
    private Context context;

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        // The stored authentication value travels as a single cookie named Cookie.
        BasicClientCookie cookie = new BasicClientCookie("Cookie", this.userModel.getAuthenticationCookie());
        List<Cookie> cookies = new ArrayList<Cookie>();
        cookies.add(cookie);

        this.service.sendGetRequest(ApiUrls.PACKAGES_AVAILABLE_GET, this, cookies);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result == null) {
            this.onError("noResult", new Exception());
            return;
        }

        String resultCode = result.getResultCode();
        if (resultCode == null || resultCode.length() <= 0) {
            this.onError("noResult", new Exception());
            return;
        }

        // Only a result whose code is HttpServiceResult and that is an HttpCompleteResult carries
        // a response body; a null result, an empty code or any other code becomes a noResult
        // error.
        if (resultCode.equals("HttpServiceResult") && result instanceof HttpCompleteResult) {
            this.onDataResponse((HttpCompleteResult) result);
        } else {
            this.onError("noResult", new Exception());
        }
    }

    private void onDataResponse(HttpCompleteResult result) {
        try {

            dismissSlider(this.dialog);

            Gson gson = new Gson();
            AvailablePackagesResponse availablePackagesResponse = gson.fromJson(result.getResult(), AvailablePackagesResponse.class);
            // A body that parses to null, or that lacks the availableExercisesInPackages list, is
            // reported with the HTTP result code.
            if (availablePackagesResponse == null || availablePackagesResponse.availableExercisesInPackages == null) {
                this.onError(result.getResultCode(), new Exception());
                return;
            }

            // Null entries and ids with no matching package are skipped, and packages missing from
            // the response keep their previous count. Example: entries id 5 with count 12 and id 9
            // with count 3, when only package 5 is known, set package 5 to 12 and ignore id 9.
            for(AvailableExercisesInPackage src : availablePackagesResponse.availableExercisesInPackages) {
                if(src != null) {
                    ExtraPackage dst = this.exerciseModel.getPackageById(src.id);
                    if(dst != null)
                        dst.count = src.count;
                }
            }

            this.handlers.onComplete(new SimpleCompleteResult(LOAD_PACKAGES_AVAILABLE_RESULT));

        } catch (Exception ex) {
            // Gson syntax errors and model errors both end here and reach the handlers with the
            // HTTP result code.
            this.onError(result.getResultCode(), ex);
        }
    }

    @Override
    public void onError(String resultCode, Exception ex) {
        // handlers is set by execute, so execute must run before any callback arrives.
        dismissSlider(this.dialog);
        this.handlers.onError(resultCode, ex);
    }
}
