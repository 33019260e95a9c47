/*
 * Creates a workout session on the server for a given date and makes it the model's current
 * session. execute shows a progress slider, builds the request cookies, formats and
 * percent-encodes the date, and sends a GET; the HTTP service then calls back onComplete on this
 * same object. A good response is parsed into a WorkoutSession, stored in WorkoutSessionModel and
 * reported to the caller's listener as NEW_WORKOUT_SESSION. Every failure goes through onError.
 * execute must run before any callback, because the context, listener and dialog are only set
 * there.
 */
package com.evdador.activities.exercise.add;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.evdador.R;
import com.evdador.activities.commands.LoadCommand;
import com.evdador.model.WorkoutSessionModel;
import com.evdador.model.api.ApiUrls;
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

public class AddSessionCommand extends LoadCommand implements OnSimpleCompleteListener{
	@InjectResource(R.string.session_add_error)
    private String errorText;
    
    @InjectResource(R.string.session_add_slider_text)
    private String sliderText;
    
    @Inject
    private CookieUtil cookieUtil;
    
    @Inject
    private HttpService service;
    
    @Inject
    private WorkoutSessionModel workoutSessionModel;
    
    @Inject
    private DateUtil dateUtil;
    
    private OnSimpleCompleteListener handlers;
    /**
     * Result code sent to the caller on success; AddWorkoutCommand matches on it to continue its
     * own post once a session exists.
     */
    public static final String NEW_WORKOUT_SESSION = "newWorkoutSession";
    
    private Context context;
    private ProgressDialog dialog;
    
	public void execute(Context context,
			OnSimpleCompleteListener handlers, long date) {
		// Context and listener are kept for the asynchronous callbacks, which reuse them in
		// onError and onNewSessionResponse.
		this.context = context;
        this.handlers = handlers;
		
		dialog = setupSlider(sliderText, context);
		
		List<Cookie> cookies = cookieUtil.createCookieList();
		String parsedDate = dateUtil.parseSimpleTimeDate(date);
		// Uri.encode percent-escapes any characters of the formatted date that are not allowed in
		// a query string.
		parsedDate = Uri.encode(parsedDate);
		// %27 is the percent-encoded single quote, so the server receives the date wrapped in
		// quotes.
		service.sendGetRequest(ApiUrls.ADD_WORKOUT_SESSION_GET + "?date=%27" + parsedDate + "%27", this, cookies);
	}

	@Override
	public void onComplete(SimpleCompleteResult result) {
		// A null result, an empty code and an unexpected code are all reported the same way, as
		// "noResult".
		if (result == null) {
			onError("noResult", new Exception());
		}
		else {
			String resultCode = result.getResultCode();
			

            if ((resultCode == null) || (resultCode.length() <= 0)) {
            	onError("noResult", new Exception());
            }
            else {
            	// Only the "HttpServiceResult" code carried by an HttpCompleteResult holds a
            	// response body worth parsing.
            	if(resultCode.equals("HttpServiceResult") && result instanceof HttpCompleteResult) {
	            	onNewSessionResponse((HttpCompleteResult)result);
	            } else {
	            	onError("noResult", new Exception());
	            }
            }
		}
		
	}

	private void onNewSessionResponse(HttpCompleteResult result) {
        try {
            Gson gson = new Gson();
            WorkoutSession response = gson.fromJson(result.getResult(), WorkoutSession.class);
            
            // A null parse, for example from an empty body, counts as a failure and keeps the
            // response's own result code.
            if(response == null) {
            	onError(result.getResultCode(), new Exception());
            } else {
            	// The session is both added and made current, so a later getCurrentSession call
            	// returns it.
            	workoutSessionModel.addSession(response);
            	workoutSessionModel.setCurrentSession(response);
            	// The slider is dismissed before the listener runs, so the listener never sees it
            	// still showing.
            	dismissSlider(dialog);
            	handlers.onComplete(new SimpleCompleteResult(NEW_WORKOUT_SESSION));
            }
            
        }
        catch (Exception ex) {
        	// Catches JSON syntax errors and failures inside the model calls, and reports them
        	// with the response's result code instead of "noResult".
        	onError(result.getResultCode(), ex);
        }
	}

	@Override
	public void onError(String resultCode, Exception ex) {
		// Shared by every failure path: it hides the slider, shows the error text and passes the
		// code and exception on to the caller.
		dismissSlider(dialog);
        showErrorMsg(errorText, ex, context);
		handlers.onError(resultCode, ex);
		
	}
}
