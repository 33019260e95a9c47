/*
 * Fetches the free exercise list with the authentication cookie and marks the matching exercises
 * already in ExerciseModel as standard, adding none, then reports LOAD_FREE_EXERCISES_RESULT to
 * the handlers given to execute. execute sends the GET with this object as the callback;
 * onComplete passes an HTTP result to onExerciseResponse and turns anything else into a noResult
 * error. It has no silent flag and shows no progress dialog or error message itself; onError
 * dismisses the dialog field and forwards to the handlers. Exercises must be loaded into the model
 * first for any flag to be set.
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
import com.evdador.model.api.exercise.ExercisesResponse;
import com.evdador.model.results.HttpCompleteResult;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.network.HttpService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import roboguice.inject.InjectResource;

public class LoadFreeExercisesCommand extends LoadCommand implements OnSimpleCompleteListener {

    public static final String LOAD_FREE_EXERCISES_RESULT = "loadFreeExercisesResult";

    @InjectResource(R.string.exercises_load_error)
    String errorText;
    @InjectResource(R.string.exercises_load_slider_lbl)
    String sliderText;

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

        this.service.sendGetRequest(ApiUrls.FREE_EXERCISES_GET, this, cookies);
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

        // Only a result whose code is HttpServiceResult and that is an HttpCompleteResult is
        // parsed; a null result, an empty code or any other code becomes a noResult error.
        if (resultCode.equals("HttpServiceResult") && result instanceof HttpCompleteResult) {
            this.onExerciseResponse((HttpCompleteResult) result);
        } else {
            this.onError("noResult", new Exception());
        }
    }

    private void onExerciseResponse(HttpCompleteResult result) {
        try {

            // Dismissing before parsing means the dialog is gone even if parsing fails.
            dismissSlider(this.dialog);

            Gson gson = new Gson();
            ExercisesResponse exercisesResponse = gson.fromJson(result.getResult(), ExercisesResponse.class);
            // A body that parses to null, or that has no exercises list, is reported with the HTTP
            // result code.
            if (exercisesResponse == null || exercisesResponse.exercises == null) {
                this.onError(result.getResultCode(), new Exception());
                return;
            }

            // The flag is set on the model's exercise, and ids the model does not know are ignored.
            for(Exercise freeExercise : exercisesResponse.exercises) {
                // Example: a response listing ids 3 and 7 when the model holds 3 and 4 marks
                // exercise 3 standard, skips id 7, and leaves exercise 4 with whatever flag it
                // already had.
                if(freeExercise != null) {
                    Exercise modelExercise = this.exerciseModel.getExerciseById(freeExercise.id);
                    if(modelExercise != null)
                        modelExercise.isStandard = true;
                }
            }

            // Handlers hear of success only after every matching exercise has been flagged.
            this.handlers.onComplete(new SimpleCompleteResult(LOAD_FREE_EXERCISES_RESULT));

        } catch (Exception ex) {
            // Gson syntax errors and model errors reach onError with the HTTP result code.
            this.onError(result.getResultCode(), ex);
        }
    }

    @Override
    public void onError(String resultCode, Exception ex) {
        // Unlike the other load commands with a silent flag, no message is shown here; reporting
        // is left to the handlers.
        dismissSlider(this.dialog);
        this.handlers.onError(resultCode, ex);
    }
}
