/*
 * Fetches the favorite exercises list with the authentication cookie, hands it to
 * ExerciseModel.updateFavoriteExercises and then reports LOAD_FAVORITE_EXERCISES_RESULT to the
 * handlers given to execute. execute shows a progress dialog unless silent and sends the GET with
 * this object as the callback; onComplete accepts only an HTTP result and passes it on for
 * parsing. The dialog is dismissed as soon as a response arrives, before parsing, and again on
 * every error; errors also show a message when not silent, then go to the handlers.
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
import com.evdador.model.api.exercise.FavoriteExercisesResponse;
import com.evdador.model.results.HttpCompleteResult;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.network.HttpService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import roboguice.inject.InjectResource;

public class LoadFavoriteExercisesCommand extends LoadCommand implements OnSimpleCompleteListener {

    public static final String LOAD_FAVORITE_EXERCISES_RESULT = "loadFavoriteExercisesResult";

    @InjectResource(R.string.favorite_exercises_load_error)
    String errorText;
    @InjectResource(R.string.favorite_exercises_load_slider_lbl)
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

    /**
     * Defaults to false, so a dialog and error messages appear unless setSilent(true) is called
     * before execute.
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

        this.service.sendGetRequest(ApiUrls.FAVORITE_EXERCISES_GET, this, cookies);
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
            this.onFavoriteExercisesResponse((HttpCompleteResult) result);
        } else {
            this.onError("noResult", new Exception());
        }
    }

    private void onFavoriteExercisesResponse(HttpCompleteResult result) {
        try {

            // Dismissing before parsing means the dialog is gone even if parsing fails; onError
            // then dismisses once more.
            dismissSlider(this.dialog);

            Gson gson = new Gson();
            FavoriteExercisesResponse favoriteExercisesResponse = gson.fromJson(result.getResult(), FavoriteExercisesResponse.class);
            // A body that parses to null, or that lacks the favoriteExercises list, is reported
            // with the HTTP result code.
            if (favoriteExercisesResponse == null || favoriteExercisesResponse.favoriteExercises == null) {
                this.onError(result.getResultCode(), new Exception());
                return;
            }

            // The model is updated before the handlers hear of success, so the caller sees the new
            // favorites when notified.
            this.exerciseModel.updateFavoriteExercises(favoriteExercisesResponse.favoriteExercises);

            this.handlers.onComplete(new SimpleCompleteResult(LOAD_FAVORITE_EXERCISES_RESULT));

        } catch (Exception ex) {
            // Gson syntax errors and exceptions from the model reach onError with the HTTP result
            // code.
            this.onError(result.getResultCode(), ex);
        }
    }

    @Override
    public void onError(String resultCode, Exception ex) {
        // The handlers hear of the error after the dialog and message are dealt with.
        dismissSlider(this.dialog);
        if(!isSilent)
            showErrorMsg(this.errorText,ex,this.context);
        this.handlers.onError(resultCode, ex);
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
    }
}
