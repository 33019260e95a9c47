/*
 * Fetches muscle groups, with their muscles, from the server and stores them in the exercise
 * model. execute may show a progress slider, then sends an authenticated GET with this object as
 * the listener. The HTTP service calls back into onComplete or onError. A valid response is
 * parsed, every group gets its filter switched on, and the caller is told
 * LOAD_MUSCLE_GROUPS_RESULT. Every failure goes through onError, which closes the slider, shows
 * the error text unless silent and passes the code on.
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
import com.evdador.model.api.exercise.MuscleGroup;
import com.evdador.model.api.exercise.MuscleGroupsResponse;
import com.evdador.model.results.HttpCompleteResult;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.network.HttpService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import roboguice.inject.InjectResource;

public class LoadMuscleGroupsCommand extends LoadCommand implements OnSimpleCompleteListener {
    public final static String LOAD_MUSCLE_GROUPS_RESULT = "loadMuscleGroupsResult";

    @InjectResource(R.string.muscle_groups_load_slider_lbl)
    String sliderText;
    @InjectResource(R.string.muscle_groups_load_error)
    String errorText;

    @Inject
    protected HttpService service;
    @Inject
    protected ExerciseModel exerciseModel;
    @Inject
    protected UserModel userModel;

    /**
     * This is the caller's listener, stored by execute, and every callback uses it, so execute
     * must run before any response arrives.
     */
    private OnSimpleCompleteListener handlers;
    private Context context;
    /**
     * When true, neither the slider nor the error message is shown. It must be set with setSilent
     * before execute.
     */
    private boolean isSilent = false;
    /**
     * This stays null in silent mode or when setupSlider throws, and dismissSlider is still called
     * with it.
     */
    private ProgressDialog dialog;

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        // If showing the slider fails, the error is only printed and the request is still sent.
        if (!isSilent) {
            try {
                dialog = setupSlider(sliderText, context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // A single cookie named "Cookie" carries the stored authentication string.
        BasicClientCookie cookie = new BasicClientCookie("Cookie", userModel.getAuthenticationCookie());
        List<Cookie> cookies = new ArrayList<Cookie>();
        cookies.add(cookie);

        this.service.sendGetRequest(ApiUrls.MUSCLE_GROUPS_WITH_MUSCLES_GET, this, cookies);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result == null) {
            onError("noResult", new Exception());
            return;
        }

        String resultCode = result.getResultCode();

        // A null or empty code, like any code other than "HttpServiceResult" or a result that is
        // not an HttpCompleteResult, is reported as "noResult".
        if (resultCode == null || resultCode.length() <= 0) {
            onError("noResult", new Exception());
            return;
        }

        if (resultCode.equals("HttpServiceResult") && result instanceof HttpCompleteResult)
            onGroupsMusclesResponse((HttpCompleteResult)result);
        else
            onError("noResult", new Exception());
    }

    private void onGroupsMusclesResponse(HttpCompleteResult result) {
        try {
            // The slider closes before parsing, so it is already gone if parsing fails.
            dismissSlider(dialog);
            Gson gson = new Gson();
            MuscleGroupsResponse res = gson.fromJson(result.getResult(), MuscleGroupsResponse.class);

            // A body that parses to null, or that has no muscleGroups list, is an error reported
            // with the HTTP result's own code.
            if (res != null && res.muscleGroups != null) {
                for (MuscleGroup muscleGroup : res.muscleGroups)
                    muscleGroup.isFilterActive = true;

                exerciseModel.addMuscleGroups(res.muscleGroups);
                handlers.onComplete(new SimpleCompleteResult(LOAD_MUSCLE_GROUPS_RESULT));
            } else
                onError(result.getResultCode(), new Exception());
        } catch (Exception ex) {
            // This also catches exceptions thrown by the model or by the caller's onComplete.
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
