/*
 * Sends an edited workout to the server as a PUT request. execute shows a progress dialog and
 * copies chosen fields into a new Workout. It serializes that copy with Gson, builds the URL from
 * the session id and the workout id, and sends the body with the session cookies, naming itself as
 * the listener. Any reply with the HttpServiceResult code is taken as success: the dialog is
 * dismissed and NEW_WORKOUT is reported. Every failure dismisses the dialog, shows the error text
 * and is passed on to the caller's onError.
 */
package com.evdador.activities.exercise.overview;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.evdador.R;
import com.evdador.activities.commands.LoadCommand;
import com.evdador.model.ExerciseModel;
import com.evdador.model.WorkoutSessionModel;
import com.evdador.model.api.ApiUrls;
import com.evdador.model.api.exercise.Workout;
import com.evdador.model.results.HttpCompleteResult;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.network.HttpService;
import com.evdador.utils.parse.CookieUtil;
import com.evdador.utils.parse.DateUtil;

import java.util.List;

import org.apache.http.cookie.Cookie;

import roboguice.inject.InjectResource;

public class UpdateWorkoutCommand extends LoadCommand implements OnSimpleCompleteListener {
    /**
     * Result code that ExerciseOverviewActivity waits for before it closes.
     */
    public static final String NEW_WORKOUT = "newWorkout";
    @InjectResource(R.string.workout_updating_error)
    private String errorText;
    @InjectResource(R.string.workout_updating_slider_text)
    private String sliderText;
    @Inject
    private HttpService service;
    private Context context;
    private OnSimpleCompleteListener handlers;
    @Inject
    private CookieUtil cookieUtil;
    private ProgressDialog dialog;

    @Inject
    private ExerciseModel exerciseModel;
    @Inject
    private DateUtil dateUtil;
    @Inject
    private WorkoutSessionModel workoutSessionModel;

    public void execute(Context context, OnSimpleCompleteListener handlers, Workout workout) {
        this.context = context;
        this.handlers = handlers;
        dialog = setupSlider(sliderText, context);
        List<Cookie> cookies = cookieUtil.createCookieList();
        // Only the fields listed here go into the body, so the nested exercise is not copied. The
        // sets are shared by reference.
        Workout data = new Workout();
        data.id = workout.id;
        data.date = workout.date;
        data.notes = workout.notes;
        data.exerciseId = workout.exerciseId;
        data.durationInMinutes = workout.durationInMinutes;
        data.performedLevel = workout.performedLevel;
        data.plannedPerformanceLevel = workout.plannedPerformanceLevel;
        data.sortOrder = workout.sortOrder;
        data.workoutSessionId = workout.workoutSessionId;
        data.sets = workout.sets;

        // When serialization fails, serializeData has already called onError, and no request is
        // sent.
        String content = serializeData(data);
        if (content != null) {
            // The URL is the sessions path, the session id in brackets, the update path, then the
            // workout id in brackets.
            StringBuilder urlBuilder = new StringBuilder(ApiUrls.WORKOUT_SESSIONS_GET);
            urlBuilder.append(ApiUrls.BRACKET_LEFT);
            urlBuilder.append(workout.workoutSessionId);
            urlBuilder.append(ApiUrls.BRACKET_RIGHT);

            urlBuilder.append(ApiUrls.UPDATE_WORKOUT_PUT);
            urlBuilder.append(ApiUrls.BRACKET_LEFT);
            urlBuilder.append(workout.id);
            urlBuilder.append(ApiUrls.BRACKET_RIGHT);
            // The full URL and the JSON body are written to the info log under the tag
            // trainingapp.
            Log.i("trainingapp", urlBuilder.toString() + " " + content);
            service.sendPutRequest(urlBuilder.toString(), this, content, cookies);
        }
    }


    private String serializeData(Workout workout) {
        String result = null;
        try {
            Gson gson = new Gson();
            result = gson.toJson(workout);
        } catch (Exception ex) {
            onError("noResult", ex);
        }
        return result;
    }


    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result == null) {
            onError("noResult", new Exception());
        } else {
            final String resultCode = result.getResultCode();
            // A null or empty code, or any code other than HttpServiceResult, is reported as
            // noResult.
            if (resultCode == null || resultCode.length() <= 0) {
                onError("noResult", new Exception());
            } else if (resultCode.equals("HttpServiceResult") && result instanceof HttpCompleteResult) {
                onNewWorkoutResponse((HttpCompleteResult) result);
            } else {
                onError("noResult", new Exception());
            }
        }

    }

    /**
     * The reply body is not read; a reply with the HttpServiceResult code counts as a successful
     * update.
     */
    private void onNewWorkoutResponse(HttpCompleteResult result) {


        dismissSlider(dialog);
        handlers.onComplete(new SimpleCompleteResult(NEW_WORKOUT));


    }


    @Override
    public void onError(String resultCode, Exception ex) {
        // Also reached from serializeData, where the dialog set up at the start of execute is
        // already showing.
        dismissSlider(dialog);
        showErrorMsg(errorText, ex, context);
        handlers.onError(resultCode, ex);
    }
}
