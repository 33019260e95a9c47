/*
 * Posts a new workout to the server, first creating a workout session when the model has none.
 * execute stores the workout and shows a slider. If there is no current session, it runs
 * AddSessionCommand with this object as the listener; that command's NEW_WORKOUT_SESSION
 * completion resumes in onNewWorkoutSession. sendWorkout stamps the date and session id onto the
 * workout, builds the session's URL and posts the workout as JSON. The POST reply is parsed,
 * linked to its exercise, appended to the session and made the current workout before NEW_WORKOUT
 * goes to the caller.
 */
package com.evdador.activities.exercise.add;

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
import com.evdador.model.api.exercise.WorkoutSession;
import com.evdador.model.results.HttpCompleteResult;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.network.HttpService;
import com.evdador.utils.parse.CookieUtil;
import com.evdador.utils.parse.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

import roboguice.inject.InjectResource;

public class AddWorkoutCommand extends LoadCommand implements OnSimpleCompleteListener{
	@InjectResource(R.string.workout_add_error)
    private String errorText;
    
    @InjectResource(R.string.workout_add_slider_text)
    private String sliderText;
    
    @Inject
    private CookieUtil cookieUtil;
    
    @Inject
    private HttpService service;
    
    @Inject
    private WorkoutSessionModel workoutSessionModel;
    
    @Inject
    private AddSessionCommand addSession;
    
    @Inject
    private DateUtil dateUtil;
    
    @Inject
    private ExerciseModel exerciseModel;
    
    private OnSimpleCompleteListener handlers;
    public static final String NEW_WORKOUT = "newWorkout";
    
    private Context context;
    private ProgressDialog dialog;
    /**
     * Held from execute until sendWorkout, which may run only after the session request completes;
     * sendWorkout writes the date and session id into it.
     */
    private Workout workout;

	public void execute(Context context,
			OnSimpleCompleteListener handlers, Workout workout) {
		
		this.context = context;
        this.handlers = handlers;
		this.workout = workout;
		
		dialog = setupSlider(sliderText, context);

		WorkoutSession session = workoutSessionModel.getCurrentSession();
		
		// Without a current session there is nothing to post against, so a session is first
		// created for the currently loaded date.
		if(session == null) {
			addSession.execute(context, this, workoutSessionModel.getCurrentLoadedSessionDate());
		} else {
			sendWorkout(session);
		}
	}
	
	private void sendWorkout(WorkoutSession session) {
		// The date comes from the model's loaded session date, not from the workout, so the
		// workout always carries the session's day.
		String date = dateUtil.parseTimeDate(workoutSessionModel.getCurrentLoadedSessionDate());
		workout.date = date;
		workout.workoutSessionId = session.id;
		
		List<Cookie> cookies = cookieUtil.createCookieList();
		// For session id 42 the URL becomes ADD_WORKOUT_POST, then BRACKET_LEFT, 42,
		// BRACKET_RIGHT, and finally "/Workouts".
		StringBuilder newUrl = new StringBuilder(ApiUrls.ADD_WORKOUT_POST);
		newUrl.append(ApiUrls.BRACKET_LEFT);
		newUrl.append(session.id);
		newUrl.append(ApiUrls.BRACKET_RIGHT);
		newUrl.append("/");
		newUrl.append("Workouts");
		String data = serializeData();
		
		// A null payload means serializeData has already reported the error through onError, so no
		// request is sent.
		if(data != null) {
			service.sendPostRequest(newUrl.toString(), this, data, cookies);
		}
	}
	
	/**
	 * Serializes the workout, including the date and session id just set; on an exception it
	 * reports through onError and returns null.
	 */
	private String serializeData() {
		String result = null;
		
        try {
            Gson gson = new Gson();
            result = gson.toJson(workout);
            Log.e("AddWorkoutCommand", result);
        }
        catch (Exception ex) {
        	onError("noResult", ex);
        }
        
        return result;
	}

	@Override
	public void onComplete(SimpleCompleteResult result) {
		if (result == null) {
			onError("noResult", new Exception());
		}
		else {
			String resultCode = result.getResultCode();
			

            if ((resultCode == null) || (resultCode.isEmpty())) {
            	onError("noResult", new Exception());
            }
            else {
            	// Arrives from AddSessionCommand, which has already set the new session as current
            	// in the model.
            	if(resultCode.equals(AddSessionCommand.NEW_WORKOUT_SESSION)) {
            		onNewWorkoutSession();
            		
	            } else if(resultCode.equals("HttpServiceResult") && result instanceof HttpCompleteResult) {
	            	onNewWorkoutResponse((HttpCompleteResult)result);
	            } else {
	            	onError("noResult", new Exception());
	            }
            }
		}
	}

	private void onNewWorkoutResponse(HttpCompleteResult result) {
        Gson gson = new Gson();
        Workout response = gson.fromJson(result.getResult(), Workout.class);
        
        if(response == null) {
        	onError(result.getResultCode(), new Exception());
        } else {
        	// Links the full exercise from the local model, found by the exerciseId in the reply.
        	response.exercise = exerciseModel.getExerciseById(response.exerciseId);
        	WorkoutSession session = workoutSessionModel.getCurrentSession();
        	// If no session is current, the workout is not appended to any list but is still made
        	// the current workout.
        	if(session != null) {
	        	// The session's workout list may be null, so it is created before the first add.
	        	if(session.workouts == null) {
	        		session.workouts = new ArrayList<Workout>();
	        	}
	        	
	        	session.workouts.add(response);
        	}
        	workoutSessionModel.setCurrentWorkout(response);
        	dismissSlider(dialog);
        	handlers.onComplete(new SimpleCompleteResult(NEW_WORKOUT));
        }
	}

	private void onNewWorkoutSession() {
		WorkoutSession session = workoutSessionModel.getCurrentSession();
		
		if(session == null) {
			// Guards against a success code arriving while the model still has no current session.
			onError("noResult", new Exception());
		} else {
			sendWorkout(session);
		}
	}

	@Override
	public void onError(String resultCode, Exception ex) {
		// Also receives the session command's failures, since this object is that command's
		// listener.
		dismissSlider(dialog);
        showErrorMsg(errorText, ex, context);
		handlers.onError(resultCode, ex);
		
	}
}
