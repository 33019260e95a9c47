/*
 * Marks an exercise as a favourite on the server. It posts an empty body with the session cookies
 * to the favourite URL, with the exercise id filled in. The id and caller's handlers are kept in
 * fields until the HTTP callback. A result with code "HttpServiceResult" that is an
 * HttpCompleteResult sets the exercise's favourite flag in ExerciseModel and reports
 * FAVORITE_EXERCISE_ADDED. Every other outcome reaches the caller's onError with "noResult" or the
 * service's own code.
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

public class AddFavoriteExerciseCommand extends LoadCommand implements OnSimpleCompleteListener {

    /**
     * Result code sent to the caller on success; AddExerciseActivity.onComplete has no branch for
     * it.
     */
    public static final String FAVORITE_EXERCISE_ADDED = "FavoriteExerciseAdded";

    private int id;
    private Context context;
    private OnSimpleCompleteListener handlers;
    private ProgressDialog dialog;

    @Inject
    protected CookieUtil cookieUtil;

    @Inject
    protected HttpService service;

    @Inject
    protected ExerciseModel exerciseModel;

    public void execute(Context context, OnSimpleCompleteListener handlers, int exerciseId){
        this.context = context;
        this.handlers = handlers;
        this.id = exerciseId;

        List<Cookie> cookies = cookieUtil.createCookieList();

        String request = ApiUrls.ADD_FAVORITE_EXERCISE_POST;

        // The id placeholder in the URL template is replaced with the decimal id, so exercise 42
        // becomes "42".
        request = request.replace(ApiUrls.EXERCISE_ID_PARAM, exerciseId+"");

        service.sendPostRequest(request, this, "", cookies);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // A null result, a null or empty code, and an unexpected code or result type are all
        // treated alike as "noResult".
        if(result == null){
            onError("noResult", new Exception());
            return;
        }

        String resultCode = result.getResultCode();
        if(resultCode == null || resultCode.isEmpty()){
            onError("noResult", new Exception());
            return;
        }

        if(resultCode.equals("HttpServiceResult")
                && result instanceof HttpCompleteResult){
            onFavoriteResponse((HttpCompleteResult)result);

        } else {
            onError("noResult", new Exception());
        }

    }

    private void onFavoriteResponse(HttpCompleteResult result) {
        // The model is updated before the listener is told, so a caller that re-reads isFavorite
        // sees true. AddExerciseActivity.onCheck relies on this flag to choose delete on the next
        // click.
        exerciseModel.updateFavoriteExercise(id, true);

        dismissSlider(dialog);
        handlers.onComplete(new SimpleCompleteResult(FAVORITE_EXERCISE_ADDED));

    }

    @Override
    public void onError(String resultCode, Exception e) {
        dismissSlider(dialog);
        // Service errors are forwarded with their own result code and exception.
        handlers.onError(resultCode, e);
    }
}
