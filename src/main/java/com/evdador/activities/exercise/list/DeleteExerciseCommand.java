/*
 * Deletes one workout after the user confirms, then updates the locally held session to match.
 * execute stores the context, the listener and the workout in fields and only shows a dialog; the
 * OK button calls deleteWorkout, which shows a progress slider and sends an HTTP DELETE with the
 * stored cookies and this object as callback. HttpService then reports back through onComplete,
 * which passes a proper HTTP result to onDeleteResponse and anything else to onError. On success
 * the workout is removed from WorkoutSessionModel's current session and the caller's listener gets
 * WORKOUT_DELETED; on any failure the slider is closed, an error is shown and the listener gets
 * onError.
 */
package com.evdador.activities.exercise.list;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.inject.Inject;
import com.evdador.R;
import com.evdador.activities.commands.LoadCommand;
import com.evdador.model.ExerciseModel;
import com.evdador.model.WorkoutSessionModel;
import com.evdador.model.api.ApiUrls;
import com.evdador.model.api.exercise.Workout;
import com.evdador.model.api.exercise.WorkoutSession;
import com.evdador.model.results.HttpCompleteResult;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.network.HttpService;
import com.evdador.utils.parse.CookieUtil;
import com.evdador.utils.parse.DateUtil;

import java.util.List;

import org.apache.http.cookie.Cookie;

import roboguice.inject.InjectResource;

/**
 * Asks for confirmation and deletes a Workout on the back-end.
 * 
 */
public class DeleteExerciseCommand extends LoadCommand implements OnSimpleCompleteListener {
    /**
     * Set by execute and read later by the HTTP callbacks, so execute must run before any response
     * arrives.
     */
    private Context context;
    /**
     * The caller's listener; it receives exactly one onComplete or onError for each confirmed
     * delete.
     */
    private OnSimpleCompleteListener handlers;

    @InjectResource(R.string.delete_title)
    private String title;

    @InjectResource(R.string.delete_message)
    private String message;

    @InjectResource(R.string.ok)
    private String ok;

    @InjectResource(R.string.cancel)
    private String cancel;

    @InjectResource(R.string.delete_slider_text)
    private String sliderText;

    @InjectResource(R.string.delete_error)
    private String errorText;

    @InjectResource(R.string.delete_success)
    private String success;

    @Inject
    private ExerciseModel exerciseModel;

    @Inject
    private DateUtil dateUtil;

    @Inject
    private HttpService service;

    @Inject
    private CookieUtil cookieUtil;

    /**
     * Progress slider created in deleteWorkout; both onDeleteResponse and onError close it, so
     * whichever path ends the request hides it.
     */
    private ProgressDialog dialog;

    @Inject
    private WorkoutSessionModel workoutSessionModel;

    private Workout workout;

    /**
     * Result code handed to the caller's listener after the workout has also been removed from the
     * local session.
     */
    public final static String WORKOUT_DELETED = "deletedWorkout";

    public void execute(Context context, OnSimpleCompleteListener handlers, Workout workout) {

        this.context = context;
        this.handlers = handlers;
        this.workout = workout;
        // Nothing is sent to the server here; the request starts only from the positive button,
        // and Cancel just dismisses the dialog.
        AlertDialog confirmDialog = new AlertDialog.Builder(context).create();

        confirmDialog.setTitle(title);
        confirmDialog.setMessage(message);
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != dialog) {
                    dialog.dismiss();
                }

                // The dialog is dismissed first so the progress slider from deleteWorkout is not
                // shown underneath it.
                deleteWorkout();
            }
        });
        confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        confirmDialog.show();
    }

    /**
     * Runs only from the OK button, after execute has filled context and workout.
     */
    private void deleteWorkout() {
        dialog = setupSlider(sliderText, context);

        // The cookies from cookieUtil go with the request, so the back-end can tie it to the
        // current login.
        List<Cookie> cookies = cookieUtil.createCookieList();

        String workoutId = String.valueOf(workout.id);

        // The URL is WORKOUT_DELETE followed by the id between BRACKET_LEFT and BRACKET_RIGHT; for
        // id 42 the path ends in BRACKET_LEFT + "42" + BRACKET_RIGHT. Passing this as the listener
        // routes the reply into onComplete.
        service.sendDeleteRequest(ApiUrls.WORKOUT_DELETE + ApiUrls.BRACKET_LEFT + workoutId + ApiUrls.BRACKET_RIGHT, this,
                cookies);
    }

    /**
     * Accepts only a result whose code is exactly "HttpServiceResult" and whose type is
     * HttpCompleteResult; a null result, an empty or null code, or any other code goes to onError
     * with "noResult".
     */
    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result != null) {
            String resultCode = result.getResultCode();
            if (resultCode != null && resultCode.length() > 0) {
                // The instanceof check makes the cast below valid even if some other result type
                // carries the same code.
                if (resultCode.equals("HttpServiceResult") && result instanceof HttpCompleteResult) {
                    onDeleteResponse((HttpCompleteResult) result);
                } else {
                    onError("noResult", new Exception());
                }
            } else {
                onError("noResult", new Exception());
            }
        } else {
            onError("noResult", new Exception());
        }
    }

    private void onDeleteResponse(HttpCompleteResult result) {

        // The slider is closed before either branch, so success and failure both remove it.
        dismissSlider(dialog);

        // Only an empty response body counts as success; any non-empty text is treated as a failed
        // delete.
        if (result == null || result.getResult() == null || result.getResult().length() > 0) {
            onError(result.getResultCode(), new Exception());
        } else {
            // The current session is the one ExerciseActivity picked for the shown day, so the
            // deletion is mirrored in the list the user sees.
            WorkoutSession session = workoutSessionModel.getCurrentSession();

            if (session != null && session.workouts != null) {

                boolean wasDeleted = false;

                // Matching is by id. The break right after the removal stops the loop, so the
                // iterator is not advanced again over the changed list.
                for (Workout sessionWorkout : session.workouts) {
                    if (workout.id == sessionWorkout.id) {
                        session.workouts.remove(workout);
                        wasDeleted = true;
                        break;
                    }
                }

                // If the session has no workout with this id, a successful server reply is still
                // reported as an error and no toast is shown.
                if (wasDeleted) {
                    Toast.makeText(context, success, Toast.LENGTH_SHORT).show();
                    handlers.onComplete(new SimpleCompleteResult(WORKOUT_DELETED));
                } else {
                    onError(result.getResultCode(), new Exception());
                }

            } else {
                onError(result.getResultCode(), new Exception());
            }
        }
    }

    /**
     * Shared failure path for bad results, unsuccessful replies and unmatched workouts: it closes
     * the slider, shows errorText and passes the code on to the caller.
     */
    @Override
    public void onError(String resultCode, Exception ex) {
        dismissSlider(dialog);

        showErrorMsg(errorText, ex, context);
        handlers.onError(resultCode, ex);
    }

}
