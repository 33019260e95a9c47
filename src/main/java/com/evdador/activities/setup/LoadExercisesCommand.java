/*
 * Loads the exercise list with muscle data from the server, marks each returned exercise as
 * standard, adds them to ExerciseModel and reports LOAD_EXERCISES_RESULT to the handlers given to
 * execute. Unless silent, execute first shows a progress dialog, which every ending dismisses;
 * errors also show a message when not silent before going to the handlers. onComplete also treats
 * LoadFreeExercisesCommand's completion code as success, dismissing the dialog and reporting the
 * same result.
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

public class LoadExercisesCommand extends LoadCommand implements OnSimpleCompleteListener {

    public static final String LOAD_EXERCISES_RESULT = "loadExercisesResult";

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
    @Inject
    protected LoadFreeExercisesCommand loadFreeExercises;

    private ProgressDialog dialog;

    private OnSimpleCompleteListener handlers;
    private Context context;

    /**
     * Read both in execute and in onError, so it must be set before execute; changing it while a
     * request is pending only changes whether an error message appears.
     */
    private boolean isSilent = false;

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        if(!isSilent) {
            // If the dialog cannot be created the failure is printed and the request is still
            // sent.
            try {
                this.dialog = this.setupSlider(this.sliderText,this.context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The stored authentication value travels as a single cookie named Cookie.
        BasicClientCookie cookie = new BasicClientCookie("Cookie", this.userModel.getAuthenticationCookie());
        List<Cookie> cookies = new ArrayList<Cookie>();
        cookies.add(cookie);

        this.service.sendGetRequest(ApiUrls.FREE_EXERCISES_GET_WITH_MUSCLES, this, cookies);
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

        // Two codes count as progress: an HTTP response is parsed, and the free-exercises
        // completion code counts as success at once; null, empty or other codes become noResult
        // errors.
        if (resultCode.equals("HttpServiceResult") && result instanceof HttpCompleteResult) {
            this.onExerciseResponse((HttpCompleteResult) result);
        } else if (resultCode.equals(LoadFreeExercisesCommand.LOAD_FREE_EXERCISES_RESULT)) {
            dismissSlider(this.dialog);
            this.handlers.onComplete(new SimpleCompleteResult(LOAD_EXERCISES_RESULT));
        } else {
            this.onError("noResult", new Exception());
        }
    }

    private void onExerciseResponse(HttpCompleteResult result) {
        try {

            Gson gson = new Gson();
            ExercisesResponse exercisesResponse = gson.fromJson(result.getResult(), ExercisesResponse.class);
            // A body that parses to null, or that has no exercises list, is reported with the HTTP
            // result code.
            if (exercisesResponse == null || exercisesResponse.exercises == null) {
                this.onError(result.getResultCode(), new Exception());
                return;
            }

            // Every entry is marked standard; a null entry throws a NullPointerException, caught
            // below, which fails the whole load.
            for(Exercise exercise : exercisesResponse.exercises)
                exercise.isStandard = true;

            // Exercises are added before the handlers hear of success, so a step started from that
            // callback finds them in the model.
            this.exerciseModel.addExercises(exercisesResponse.exercises);
            dismissSlider(this.dialog);
            this.handlers.onComplete(new SimpleCompleteResult(LOAD_EXERCISES_RESULT));

        } catch (Exception ex) {
            // Gson syntax errors and model errors reach onError with the HTTP result code.
            this.onError(result.getResultCode(), ex);
        }
    }

    @Override
    public void onError(String resultCode, Exception ex) {
        // The dialog goes first so the error message appears without it, and the handlers are told
        // last.
        dismissSlider(this.dialog);
        if(!isSilent)
            showErrorMsg(this.errorText,ex,this.context);
        this.handlers.onError(resultCode, ex);
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
    }
}
