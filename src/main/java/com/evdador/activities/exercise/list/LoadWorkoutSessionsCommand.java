/*
 * Fetches the workout sessions for the week around a given time, unless that time already falls
 * inside the date range that WorkoutSessionModel has loaded, in which case it reports
 * NO_WORKOUT_SESSIONS without a request. Otherwise execute shows a progress dialog and builds a
 * filtered GET URL, which also records startTime and endTime. It then sends the request with the
 * session cookies and names itself as the listener. onComplete checks the reply, and
 * onSessionsResponse parses it, widens the model's loaded range, adds the sessions and reports
 * NEW_WORKOUT_SESSIONS. Failures go through onError to the caller's handlers.
 */
package com.evdador.activities.exercise.list;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.evdador.R;
import com.evdador.activities.commands.LoadCommand;
import com.evdador.model.UserModel;
import com.evdador.model.WorkoutSessionModel;
import com.evdador.model.api.ApiUrls;
import com.evdador.model.api.exercise.WorkoutSessionsResponse;
import com.evdador.model.results.HttpCompleteResult;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.network.HttpService;
import com.evdador.utils.parse.CookieUtil;
import com.evdador.utils.parse.DateUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.cookie.Cookie;

import roboguice.inject.InjectResource;

public class LoadWorkoutSessionsCommand extends LoadCommand implements OnSimpleCompleteListener {

    /**
     * Result codes passed to the caller's onComplete: one after sessions were fetched and stored,
     * one when the requested time was already covered.
     */
    public static final String NEW_WORKOUT_SESSIONS = "newWorkoutSessions";
    public static final String NO_WORKOUT_SESSIONS = "noWorkoutSessions";
    @InjectResource(R.string.workout_sessions_load_error_lbl)
    private String errorText;
    @InjectResource(R.string.workout_sessions_load_slider_lbl)
    private String sliderText;
    @Inject
    private HttpService service;
    private Context context;
    private OnSimpleCompleteListener handlers;
    @Inject
    private CookieUtil cookieUtil;
    private ProgressDialog dialog;
    @Inject
    private WorkoutSessionModel workoutSessionModel;
    @Inject
    private DateUtil dateUtil;
    /**
     * The requested time, read by both date generators and stored as the model's current date when
     * the load ends.
     */
    private long currentTime;

    @Inject
    private UserModel userModel;

    /**
     * Bounds of the last request, set by generateStartDate and generateEndDate while the URL is
     * built and read back by onSessionsResponse to widen the loaded range, so a second execute
     * before the reply overwrites them.
     */
    private long startTime;
    private long endTime;
    private boolean withPreviousWeek = false;

    /**
     * withPreviousWeek stays set on this instance after this call, because the three-argument
     * execute never resets it.
     */
    public void execute(Context context, OnSimpleCompleteListener handlers, long loadTime, boolean withPreviousWeek) {
        this.withPreviousWeek = withPreviousWeek;
        execute(context, handlers, loadTime);
    }

    public void execute(Context context, OnSimpleCompleteListener handlers, long loadTime) {
        this.context = context;
        this.handlers = handlers;

        currentTime = loadTime;

        // Both bounds are inclusive; in this branch the handlers are called before execute returns
        // and no dialog is shown.
        if ((currentTime >= workoutSessionModel.getStartLoadedSessionDate()) && (currentTime <= workoutSessionModel.getEndLoadedSessionDate())) {
            workoutSessionModel.setCurrentLoadedSessionDate(currentTime);

            handlers.onComplete(new SimpleCompleteResult(NO_WORKOUT_SESSIONS));
        } else {

            // The dialog is kept in a field so that onSessionsResponse or onError can dismiss it
            // when the reply arrives.
            dialog = setupSlider(sliderText, context);
            List<Cookie> cookies = cookieUtil.createCookieList();

            // createUrl has to run before the request is sent, because it is what sets startTime
            // and endTime for the response handler.
            String url = createUrl();
            service.sendGetRequest(url, this, cookies);

        }
    }

    private String createUrl() {
        StringBuilder url = new StringBuilder(ApiUrls.WORKOUT_SESSIONS_GET);
        // The query is URL-encoded, with + for a space and %27 for an apostrophe, so the server
        // receives DateTime ge datetime'start' and DateTime le datetime'end'.
        url.append("?$filter=DateTime+ge+datetime%27").append(generateStartDate())
                .append("%27+and+DateTime+le+datetime%27")
                .append(generateEndDate()).append("%27");

        url.append(ApiUrls.WORKOUT_SESSIONS_EXPAND);
        return url.toString();
    }

    // Monday of the week containing currentTime; one week earlier when withPreviousWeek is set.
    private String generateStartDate() {

        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(currentTime);

        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        int offset;
        if (dayOfWeek == Calendar.SUNDAY) {
            offset = -6;
        } else {
            // Calendar numbers Sunday as 1 through Saturday as 7, so a Wednesday (4) gives 2 - 4 =
            // -2 days back to Monday, and Sunday takes the -6 branch instead.
            offset = Calendar.MONDAY - dayOfWeek;
        }
        if (withPreviousWeek) {
            offset = offset - 7;
            if (offset > 10) {
                offset = offset - 7;

            }
        }

        // Adding days keeps the time of day from currentTime and rolls over month and year
        // boundaries.
        cal.add(Calendar.DATE, offset);
        // A week after the loaded range is fetched from the day after its end, so the weeks
        // between are fetched too.
        final long loadEndTime = workoutSessionModel.getEndLoadedSessionDate();
        if (loadEndTime != WorkoutSessionModel.DEFAULT_DATE_TIME && cal.getTimeInMillis() > loadEndTime) {
            cal.setTimeInMillis(loadEndTime);
            cal.add(Calendar.DATE, DateUtil.SPARE_DAY);
        }
        // Kept in the field, and not only formatted, because onSessionsResponse compares it with
        // the model's loaded start.
        startTime = cal.getTimeInMillis();
        return dateUtil.parseBasicDate(startTime);
    }

    // Sunday ending the week containing currentTime.
    private String generateEndDate() {

        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(currentTime);

        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        int offset;
        if (dayOfWeek == Calendar.SUNDAY) {
            offset = 0;
        } else {
            // Saturday (7) gives 7 - 7 + 1 = 1 day forward and Wednesday (4) gives 4, both landing
            // on the following Sunday.
            offset = Calendar.SATURDAY - dayOfWeek + 1;
        }
        cal.add(Calendar.DATE, offset);
        // Likewise a week before the loaded range is fetched up to the day before its start.
        final long loadStartTime = workoutSessionModel.getStartLoadedSessionDate();
        if (loadStartTime != WorkoutSessionModel.DEFAULT_DATE_TIME && cal.getTimeInMillis() < loadStartTime) {
            cal.setTimeInMillis(loadStartTime);
            cal.add(Calendar.DATE, -DateUtil.SPARE_DAY);
        }
        // Kept for onSessionsResponse to compare with the model's loaded end.
        endTime = cal.getTimeInMillis();
        return dateUtil.parseBasicDate(endTime);
    }

    /**
     * Only a result whose code is HttpServiceResult and which is an HttpCompleteResult is treated
     * as a reply; a null result, an empty code or any other code ends in onError with noResult.
     */
    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result == null) {
            onError("noResult", new Exception());
        } else {
            final String resultCode = result.getResultCode();
            if (resultCode == null || resultCode.isEmpty()) {
                onError("noResult", new Exception());
            } else if (resultCode.equals("HttpServiceResult") && result instanceof HttpCompleteResult) {
                onSessionsResponse((HttpCompleteResult) result);
            } else {
                onError("noResult", new Exception());
            }
        }
    }

    private void onSessionsResponse(HttpCompleteResult result) {
        try {
            Gson gson = new Gson();
            // Malformed JSON makes Gson throw, which the catch below turns into onError with the
            // reply's result code.
            WorkoutSessionsResponse sessions = gson.fromJson(result.getResult(), WorkoutSessionsResponse.class);
            if (sessions == null || sessions.workoutSessions == null) {
                onError(result.getResultCode(), new Exception());
            } else {
                // The current date is updated only after a reply has parsed, so a failed load
                // leaves the model's dates as they were.
                workoutSessionModel.setCurrentLoadedSessionDate(currentTime);

                final long loadStartTime = workoutSessionModel.getStartLoadedSessionDate();
                // The range only grows, and DEFAULT_DATE_TIME means nothing is loaded yet. A request
                // reaches back or forward to the loaded range (createUrl), so the range has no gap.
                if ((loadStartTime > startTime) || (loadStartTime == WorkoutSessionModel.DEFAULT_DATE_TIME)) {
                    workoutSessionModel.setStartLoadedSessionDate(startTime);
                }
                final long loadEndTime = workoutSessionModel.getEndLoadedSessionDate();
                if ((loadEndTime < endTime) || (loadEndTime == WorkoutSessionModel.DEFAULT_DATE_TIME)) {
                    workoutSessionModel.setEndLoadedSessionDate(endTime);
                }

                // Sessions are added after the range is widened, and the dialog is dismissed
                // before the caller is told.
                workoutSessionModel.addSessions(sessions.workoutSessions);
                dismissSlider(dialog);
                handlers.onComplete(new SimpleCompleteResult(NEW_WORKOUT_SESSIONS));
            }
        } catch (Exception ex) {
            // Any exception in the try block, including one thrown by the caller's onComplete,
            // ends here.
            onError(result.getResultCode(), ex);
        }

    }

    @Override
    public void onError(String resultCode, Exception ex) {
        // Also reached from onComplete for replies that are not usable, so the dialog is dismissed
        // and the message shown on every failure path.
        dismissSlider(dialog);
        showErrorMsg(errorText, ex, context);
        handlers.onError(resultCode, ex);
    }
}
