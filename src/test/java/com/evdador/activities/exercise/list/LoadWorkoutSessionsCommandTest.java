/*
 * Drives LoadWorkoutSessionsCommand through one shared WorkoutSessionModel and checks that the
 * model's loaded range grows only when a requested time falls outside it. Four calls run in order,
 * and each relies on the range the earlier ones left behind. The first loads a week, the second
 * stays inside it, the third moves the end and the fourth, with details, moves the start. After
 * each call Screens.idle() runs before the result code and the range bounds are read.
 */
package com.evdador.activities.exercise.list;

import android.app.Activity;

import com.evdador.Screens;
import com.evdador.model.UserModel;
import com.evdador.model.WorkoutSessionModel;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoadWorkoutSessionsCommandTest implements OnSimpleCompleteListener {

    /**
     * Result code of the latest callback. onError stores the literal "error", so a failure can
     * never match an expected code.
     */
    private String heard;

    /** A week is fetched once; days inside the loaded range are answered without a request. */
    @Test
    public void loadsOnlyOutsideTheLoadedRange() throws Exception {
        Screens.serve();
        Activity screen = Robolectric.setupActivity(Activity.class);
        String cookie = Screens.cookie("anna@example.com", "secret");
        // The cookie, the model and the command come from one application injector. So the
        // command's requests carry this cookie, and the model asserted below is the one it fills.
        RoboGuice.getInjector(screen.getApplication()).getInstance(UserModel.class).setAuthenticationCookie(cookie);
        WorkoutSessionModel model = RoboGuice.getInjector(screen.getApplication()).getInstance(WorkoutSessionModel.class);
        LoadWorkoutSessionsCommand load = RoboGuice.getInjector(screen.getApplication()).getInstance(LoadWorkoutSessionsCommand.class);

        // Day 8 gives a range from day 6 to day 12, both at 15:00, a seven-day span that starts
        // two days earlier.
        load.execute(screen, this, at(4, 8, 15));
        Screens.idle();
        assertEquals(LoadWorkoutSessionsCommand.NEW_WORKOUT_SESSIONS, heard);
        assertEquals(at(4, 6, 15), model.getStartLoadedSessionDate());
        assertEquals(at(4, 12, 15), model.getEndLoadedSessionDate());

        // Day 12 at 10:00 is before the range end at day 12, 15:00, so nothing is fetched. The
        // current loaded date still moves to the asked time.
        load.execute(screen, this, at(4, 12, 10));
        Screens.idle();
        assertEquals(LoadWorkoutSessionsCommand.NO_WORKOUT_SESSIONS, heard);
        assertEquals(at(4, 12, 10), model.getCurrentLoadedSessionDate());

        // Day 15 lies past the end, so the next week is loaded and merged. The start stays at day
        // 6 and the end moves to day 19.
        load.execute(screen, this, at(4, 15, 15));
        Screens.idle();
        assertEquals(LoadWorkoutSessionsCommand.NEW_WORKOUT_SESSIONS, heard);
        assertEquals(at(4, 6, 15), model.getStartLoadedSessionDate());
        assertEquals(at(4, 19, 15), model.getEndLoadedSessionDate());

        // With details the week before is fetched too, and so are the weeks up to the range.
        Screens.call("GET", "CreateWorkoutSession?date=%272024-05-01%2012:00:00%27", null, cookie);
        // Day 24 of month 3 is before the start, and the extra argument is true. The start moves
        // to day 15, a week before the week holding day 24, and the weeks between it and day 6 of
        // month 4 are loaded too.
        load.execute(screen, this, at(3, 24, 15), true);
        Screens.idle();
        assertEquals(LoadWorkoutSessionsCommand.NEW_WORKOUT_SESSIONS, heard);
        assertEquals(at(3, 15, 15), model.getStartLoadedSessionDate());
        assertEquals(at(4, 19, 15), model.getEndLoadedSessionDate());
        // The session created on the server just above lies in those in-between weeks. Its
        // presence shows that they were requested.
        assertEquals("2024-05-01T12:00:00", model.getSessions().get(0).dateTime);
    }

    /** Local time in 2024; months are zero-based. */
    private static long at(int month, int day, int hour) {
        return new GregorianCalendar(2024, month, day, hour, 0).getTimeInMillis();
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        heard = result.getResultCode();
    }

    @Override
    public void onError(String resultCode, Exception ex) {
        heard = "error";
    }
}
