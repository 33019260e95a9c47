/*
 * Checks CardioCalculator's results against sessions built in memory and added to the injected
 * WorkoutSessionModel. add() stamps a session and its workouts a given time before now, and
 * exercise() and workout() build only the fields the calculator reads. All times are measured from
 * one now captured per test instance. nearlyDay places a session on the previous calendar day
 * while still under 24 hours ago, which tells day-boundary rules apart from elapsed-time rules.
 */
package com.evdador.utils.muscle;

import com.evdador.R;
import com.evdador.Screens;
import com.evdador.model.WorkoutSessionModel;
import com.evdador.model.api.exercise.Exercise;
import com.evdador.model.api.exercise.ExerciseMuscle;
import com.evdador.model.api.exercise.Workout;
import com.evdador.model.api.exercise.WorkoutSession;
import com.evdador.utils.parse.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CardioCalculatorTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Taken once per instance, so every offset in a test is measured from the same instant.
     */
    private final long now = System.currentTimeMillis();
    /** Midway from a day ago to today's start: a day boundary lies between, but not a whole day. */
    private long nearlyDay;
    private WorkoutSessionModel sessions;
    private CardioCalculator calculator;

    @Before
    public void setUp() {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        long todayStart = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE)).getTimeInMillis();
        // Worked example: at 10:00, now minus today's start is 10 hours, so nearlyDay is (24 + 10)
        // / 2 = 17 hours, seven hours before midnight.
        nearlyDay = (DAY + now - todayStart) / 2;
        Screens.serve();
        sessions = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(WorkoutSessionModel.class);
        calculator = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(CardioCalculator.class);
    }

    /** The last cardio workout of the last 2 days sets the angle; a day's rest takes a third off. */
    @Test
    public void cardioAngleAndCoolDown() {
        // The same exercise a day ago at level 4 and now at level 2. The test expects the latest
        // one to set the angle.
        add(DAY, workout(exercise(95, 6, 10), 4, 40));
        add(0, workout(exercise(95, 6, 10), 2, 30));
        assertEquals(60, calculator.getCardioAngle());
        // There is no rest day between today's workout and now, so the cool-down stays at 100.
        assertEquals(100, calculator.getCardioCoolDown(), 0.01);

        sessions.clearModel();
        // Three days ago is outside the two-day window and has no effect.
        add(3 * DAY, workout(exercise(95, 6, 10), 4, 40));
        add(nearlyDay, workout(exercise(70, 5, 20), 1, 20));
        // The session nearlyDay ago sets the angle. It lies across one day boundary, so the
        // cool-down loses a third, from 100 to 66.67.
        assertEquals(40, calculator.getCardioAngle());
        assertEquals(66.67, calculator.getCardioCoolDown(), 0.01);
    }

    @Test
    public void borgFactorByLevelAndDuration() {
        // Each row is level, minutes and the expected factor. Each level adds 0.2, and reaching 30
        // or 45 minutes adds 0.2 per step over 20, so level 1 gives 0.2, 0.4 and 0.6. Nine minutes
        // at level 4, or level 5 at any length, gives 0.
        double[][] cases = {{4, 9, 0}, {0, 30, .2}, {0, 45, .4}, {1, 20, .2}, {1, 30, .4}, {1, 45, .6},
                {2, 20, .4}, {2, 30, .6}, {2, 45, .8}, {3, 34, .8}, {4, 35, 1}, {5, 60, 0}};
        for (double[] c : cases) {
            assertEquals(Arrays.toString(c), c[2], calculator.getBorgFactor((int) c[0], c[1]), 1e-9);
        }
    }

    /** Strain stacks per muscle up to 100 (50 for muscles doing 50% or less), less 10% a day; null workouts are skipped. */
    @Test
    public void muscleStrainStacksCapsAndCoolsDown() {
        Exercise bench = exercise(10, 2, 80, 3, 100, 6, 60, 2, 40);
        // Two bench workouts now. Muscle 3 gets 80 each, 160 capped at 100. Muscle 6 gets 80 × 60%
        // = 48 each, 96 in total. Muscle 2 gets 32 each, 64, capped at 50 because it works at only
        // 40%.
        add(0, workout(bench, 4, 10), workout(bench, 4, 10));
        // Two day boundaries back, so 10 points come off per day. Muscle 13 gives 90 − 20 = 70,
        // and muscle 14 gives 90 × 40% − 20 = 16.
        add(DAY + nearlyDay, workout(exercise(10, 1, 90, 13, 100, 14, 40), 4, 10));
        // Ten days of cool-down take this workout's strain to nothing. Muscle 5 has no entry, and
        // muscle 2 gains nothing from it.
        add(10 * DAY, workout(exercise(10, 2, 60, 5, 100), 4, 10));
        WorkoutSession withNull = new WorkoutSession();
        withNull.dateTime = new DateUtil().parseTimeDate(now);
        // A session holding a null workout must be skipped without an exception.
        withNull.workouts = Arrays.asList((Workout) null);
        sessions.addSession(withNull);
        Map<Integer, Double> strain = calculator.calculateMuscleStrain(CardioCalculator.STRENGTH_COOLDOWN_TIME_IN_MINUTES);
        assertEquals(100, strain.get(3), 0.01);
        assertEquals(96, strain.get(6), 0.01);
        assertEquals(50, strain.get(2), 0.01);
        assertEquals(70, strain.get(13), 0.01);
        assertEquals(16, strain.get(14), 0.01);
        assertFalse(strain.containsKey(5));
    }

    /** A session this week counts once: cardio over 10 minutes, or two strength workouts done. */
    @Test
    public void badgeCountsQualifyingSessionsThisWeek() {
        Exercise treadmill = exercise(95, 6, 10);
        Exercise bench = exercise(10, 2, 80);
        // With no sessions the default badge is returned.
        assertEquals(CardioCalculator.DEFAULT_BADGE_RESOURCE_ID, calculator.calculateBadgeResource());
        // Today, one session with cardio over 10 minutes and one with two strength workouts above
        // level 0 qualify. Exactly 10 cardio minutes with one strength workout does not, and a
        // level-0 strength workout does not count as done. The session 8 days ago is outside this
        // week, which leaves 2.
        add(0, workout(treadmill, 2, 11));
        add(0, workout(treadmill, 2, 10), workout(bench, 2, 0));
        add(0, workout(bench, 2, 0), workout(bench, 1, 0));
        add(0, workout(bench, 0, 0), workout(bench, 1, 0));
        add(8 * DAY, workout(bench, 2, 0), workout(bench, 1, 0));
        assertEquals(R.drawable.workout_freq_2, calculator.calculateBadgeResource());
        for (int i = 0; i < 7; i++) {
            add(0, workout(treadmill, 2, 11));
        }
        // Seven more qualifying sessions make nine, yet the badge stops at workout_freq_7.
        assertEquals(R.drawable.workout_freq_7, calculator.calculateBadgeResource());
    }

    /** cardio and strength factors, type, then muscle id / percentage pairs. */
    private static Exercise exercise(int cardio, int type, int strength, int... muscles) {
        Exercise e = new Exercise();
        e.cardioFactor = cardio;
        e.exerciseType = type;
        // The type doubles as the category id, so both fields agree.
        e.categoryId = type;
        e.strengthFactor = strength;
        e.exerciseMuscles = new ArrayList<>();
        for (int i = 0; i < muscles.length; i += 2) {
            ExerciseMuscle m = new ExerciseMuscle();
            m.muscleId = muscles[i];
            m.percentage = muscles[i + 1];
            e.exerciseMuscles.add(m);
        }
        return e;
    }

    private static Workout workout(Exercise exercise, int level, int minutes) {
        Workout w = new Workout();
        w.exercise = exercise;
        w.performedLevel = level;
        w.durationInMinutes = minutes;
        return w;
    }

    /** A session (and its workouts) the given time ago. */
    private void add(long ago, Workout... workouts) {
        WorkoutSession s = new WorkoutSession();
        s.dateTime = new DateUtil().parseTimeDate(now - ago);
        for (Workout w : workouts) {
            // Each workout carries its session's time, so every date the calculator reads points
            // to the same moment.
            w.date = s.dateTime;
        }
        s.workouts = Arrays.asList(workouts);
        sessions.addSession(s);
    }
}
