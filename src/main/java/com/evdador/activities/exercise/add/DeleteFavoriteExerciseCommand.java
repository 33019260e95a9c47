/*
 * Removes an exercise from the user's favorites on the server and then mirrors the change locally.
 * execute puts the exercise id into the URL template and sends a POST with an empty body.
 * onComplete checks the callback, and onFavoriteResponse clears the favorite flag in ExerciseModel
 * before reporting FAVORITE_EXERCISE_DELETED. No progress slider is set up here, so the dialog
 * field is never assigned.
 */
package com.evdador.activities.exercise.add;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.inject.Inject;
import com.evdador.activities.commands.LoadCommand;
import com.evdador.model.ExerciseModel;
import com.evdador.model.api.ApiUrls;
import com.evdador.model.results.HttpCompleteResult;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.network.HttpService;
import com.evdador.utils.parse.CookieUtil;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class DeleteFavoriteExerciseCommand extends LoadCommand implements OnSimpleCompleteListener{
    
    @Inject
    protected CookieUtil cookieUtil;
    
    @Inject
    protected HttpService service;
    
    @Inject
    protected ExerciseModel exerciseModel;
    
    private OnSimpleCompleteListener handlers;
    public static final String FAVORITE_EXERCISE_DELETED = "FavoriteExerciseDeleted";
    
    private Context context;
    private ProgressDialog dialog;
    /**
     * Kept from execute so the response handler knows which exercise to update.
     */
    private int id;

	public void execute(Context context,
			OnSimpleCompleteListener handlers, int id) {
        this.context = context;
        this.handlers = handlers;
        this.id = id;
        
        List<Cookie> cookies = cookieUtil.createCookieList();
        String request = ApiUrls.DELETE_FAVORITE_EXERCISE_POST;
        // Every occurrence of the placeholder is replaced; with id 17, the placeholder becomes
        // "17".
        request = request.replace(ApiUrls.EXERCISE_ID_PARAM, "" + id);
		// The body is empty because the id travels in the URL.
		service.sendPostRequest(request, this, "", cookies);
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
            	// The response body is never read: any HttpServiceResult counts as success.
            	if(resultCode.equals("HttpServiceResult") && result instanceof HttpCompleteResult) {
	            	onFavoriteResponse((HttpCompleteResult)result);
	            } else {
	            	onError("noResult", new Exception());
	            }
            }
		}
	}

	private void onFavoriteResponse(HttpCompleteResult result) {
		// false clears the favorite flag locally, so the model matches the server without
		// refetching.
		exerciseModel.updateFavoriteExercise(id, false);
		dismissSlider(dialog);
    	handlers.onComplete(new SimpleCompleteResult(FAVORITE_EXERCISE_DELETED));
	}

	@Override
	public void onError(String resultCode, Exception ex) {
		// Unlike the add commands, no error message is shown here; the failure is only passed on
		// to the caller.
		dismissSlider(dialog);
		handlers.onError(resultCode, ex);
		
	}
}
