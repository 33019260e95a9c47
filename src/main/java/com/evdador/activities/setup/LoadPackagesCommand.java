/*
 * Loads the purchased packages and their exercises, then chains a second load of the exercises
 * available in packages before reporting to the caller. execute shows a slider unless silent and
 * sends an authenticated GET with this object as the listener. onDataResponse marks each exercise
 * as bought and copies in the package title and supplier name. It adds a clone of each exercise,
 * then the packages, to the model, and starts LoadAvailableExercisesInPackagesCommand with this as
 * its listener. onComplete then serves two stages: the HTTP reply, and the chained command's
 * LOAD_PACKAGES_AVAILABLE_RESULT, which closes the slider and reports LOAD_PACKAGES_RESULT. Errors
 * from either stage go through onError.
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
import com.evdador.model.api.exercise.Exercise;
import com.evdador.model.api.exercise.ExtraPackage;
import com.evdador.model.api.exercise.PackageSupplier;
import com.evdador.model.api.exercise.PackagesResponse;
import com.evdador.model.results.HttpCompleteResult;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.network.HttpService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import roboguice.inject.InjectResource;

public class LoadPackagesCommand extends LoadCommand implements OnSimpleCompleteListener {
    /**
     * The caller receives this only after both the packages request and the chained
     * available-exercises load have finished.
     */
    public final static String LOAD_PACKAGES_RESULT = "loadPackagesResult";

    @InjectResource(R.string.packages_load_slider_lbl)
    String sliderText;
    @InjectResource(R.string.packages_load_error)
    String errorText;

    @Inject
    protected HttpService service;
    @Inject
    protected UserModel userModel;
    /**
     * This command's own onComplete and onError handle the chained command's callbacks.
     */
    @Inject
    protected LoadAvailableExercisesInPackagesCommand loadAvailableExercisesInPackages;
    @Inject
    protected ExerciseModel exerciseModel;

    private OnSimpleCompleteListener handlers;
    private Context context;
    /**
     * Setting this true hides the slider and the error message. It does not change how the chained
     * command is run.
     */
    private boolean isSilent = false;
    private ProgressDialog dialog;

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        // If the slider cannot be created, the exception is printed and the request still goes
        // ahead.
        if (!isSilent) {
            try {
                dialog = setupSlider(sliderText, context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        BasicClientCookie cookie = new BasicClientCookie("Cookie", userModel.getAuthenticationCookie());
        List<Cookie> cookies = new ArrayList<Cookie>();
        cookies.add(cookie);

        this.service.sendGetRequest(ApiUrls.PACKAGES_GET, this, cookies);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result == null) {
            onError("noResult", new Exception());
            return;
        }

        String resultCode = result.getResultCode();

        if (resultCode == null || resultCode.length() <= 0) {
            onError("noResult", new Exception());
            return;
        }

        // The HTTP reply starts the second stage. The chained command's completion code finishes
        // the whole load, and any other code fails.
        if (resultCode.equals("HttpServiceResult") && result instanceof HttpCompleteResult)
            onDataResponse((HttpCompleteResult)result);
        else if (resultCode.equals(LoadAvailableExercisesInPackagesCommand.LOAD_PACKAGES_AVAILABLE_RESULT)) {
            // The slider stays open across both requests and closes only here or in onError.
            dismissSlider(dialog);
            handlers.onComplete(new SimpleCompleteResult(LOAD_PACKAGES_RESULT));
        } else
            onError("noResult", new Exception());
    }

    private void onDataResponse(HttpCompleteResult result) {
        try {
            Gson gson = new Gson();
            PackagesResponse res = gson.fromJson(result.getResult(), PackagesResponse.class);

            // A body that parses to null, or that has no packages list, is an error reported with
            // the HTTP result code.
            if (res != null && res.packages != null) {
                for (ExtraPackage extraPackage : res.packages) {
                    // Packages with a null or empty exercise list add no exercises but are still
                    // stored by addPackages.
                    if (extraPackage.exercises != null && !extraPackage.exercises.isEmpty()) {
                        for (Exercise exercise : extraPackage.exercises) {
                            // Null entries in an exercise list are skipped.
                            if (exercise != null) {
                                exercise.isBought = true;
                                exercise.packageName = extraPackage.title;

                                // The supplier is looked up by the package's SupplierId. If no supplier is
                                // found, for example when suppliers are not loaded yet, the name
                                // is an empty string.
                                PackageSupplier supplier = exerciseModel.getSupplierById(extraPackage.supplierId);
                                exercise.packageSupplier = supplier != null ? supplier.title : "";

                                // The model receives exercise.clone(), while the original instance stays
                                // in the package list passed to addPackages below.
                                exerciseModel.addExercise(exercise.clone());
                            }
                        }
                    }
                }

                exerciseModel.addPackages(res.packages);

                // The chained load runs only after the exercises and packages are in the model,
                // and its result comes back to onComplete.
                loadAvailableExercisesInPackages.execute(context, this);
            } else
                onError(result.getResultCode(), new Exception());
        } catch (Exception ex) {
            // Gson errors and any exception from the model or the chained execute are reported
            // with the HTTP code.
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
