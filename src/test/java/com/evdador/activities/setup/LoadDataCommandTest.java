/*
 * Runs LoadDataCommand against the served backend and checks the ExerciseModel it fills, both when
 * the whole chain succeeds and when one step fails. The command, the model and UserModel come from
 * one application injector. So the cookie set in setUp is what the requests carry, and the model
 * asserted on is the one written. Every callback is appended to heard, so the tests also prove
 * that exactly one result arrives.
 */
package com.evdador.activities.setup;

import android.app.Application;

import com.evdador.Screens;
import com.evdador.model.ExerciseModel;
import com.evdador.model.UserModel;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadDataCommandTest implements OnSimpleCompleteListener {

    /**
     * Holds every callback in order. A list rather than a single value makes a second, unexpected
     * callback show up in the assertion.
     */
    private final List<String> heard = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private ExerciseModel model;
    private UserModel user;
    private LoadDataCommand load;

    @Before
    public void setUp() throws Exception {
        Screens.serve();
        model = RoboGuice.getInjector(app).getInstance(ExerciseModel.class);
        user = RoboGuice.getInjector(app).getInstance(UserModel.class);
        user.setAuthenticationCookie(Screens.cookie("anna@example.com", "secret"));
        load = RoboGuice.getInjector(app).getInstance(LoadDataCommand.class);
        // Silent mode is on for both tests; neither test asserts its effect.
        load.setSilent(true);
    }

    /** Each step finds what the earlier ones loaded: suppliers for packages, exercises for favourites. */
    @Test
    public void loadsEveryModelInOrder() {
        load.execute(app, this);
        Screens.idle();
        // Exactly one complete code and no error.
        assertEquals("[" + LoadDataCommand.DATA_LOAD_COMPLETE + "]", heard.toString());
        assertEquals(11, model.getExercises().size());
        assertTrue(model.getExerciseById(10).isBought);
        // The supplier title on exercise 10 and the package name on exercise 11 depend on
        // suppliers and packages being loaded before they are linked to exercises.
        assertEquals("Core Coach AB", model.getExerciseById(10).packageSupplier);
        assertEquals("Core basics", model.getExerciseById(11).packageName);
        assertEquals(3, model.getPackageById(2).count);
        assertEquals("Intermediate", model.getLevelById(2).title);
        assertEquals(5, model.getMuscleGroupById(6).muscles.size());
        // The favourite flag lands on exercise 1, so favourites were applied after the exercise
        // list existed.
        assertTrue(model.getExerciseById(1).isFavorite);
    }

    /** A step that fails (the login expired after exercises were asked for) ends the chain. */
    @Test
    public void stopsAtTheFirstError() {
        load.execute(app, this);
        // The cookie changes after execute but before idle. The first request has already gone out
        // with the valid cookie, and only later ones carry the expired value.
        user.setAuthenticationCookie("login=expired");
        Screens.idle();
        assertEquals("[error]", heard.toString());
        // A full load gives 11 exercises but this run gives 9, so the two extra arrive in a later
        // step that never ran.
        assertEquals(9, model.getExercises().size());
        assertFalse(model.getExerciseById(1).isFavorite);
        // Muscle groups and packages were never set, so their getters throw NullPointerException
        // rather than return an empty list.
        assertThrows(NullPointerException.class, model::getMuscleGroups);
        assertThrows(NullPointerException.class, model::getPackages);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        heard.add(result.getResultCode());
    }

    @Override
    public void onError(String resultCode, Exception ex) {
        heard.add("error");
    }
}
