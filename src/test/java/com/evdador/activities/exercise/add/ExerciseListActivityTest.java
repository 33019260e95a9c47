/*
 * Tests the exercise list screen: search, the three tabs with their counters, the filter panel,
 * sort order for a nameless exercise, and favourites kept in step with the server read through
 * Screens.call. setUp logs in and opens the list. shown() settles the filter's thread and renders
 * the list plus counters as one string, and favourites() reads the stored favourite ids. The tests
 * rely on the exercises and favourites that Screens.serve() provides.
 */
package com.evdador.activities.exercise.add;

import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evdador.R;
import com.evdador.Screens;
import com.evdador.model.ExerciseModel;
import com.evdador.model.UserModel;
import com.evdador.model.api.exercise.Exercise;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExerciseListActivityTest {

    /**
     * The full standard list, in the comma-and-space form that shown() builds.
     */
    private static final String STANDARD = "Bench press, Football, Lat pulldown, Leg press, Push-up, Rope skipping, "
            + "Sit-up, Spinning, Treadmill running, ";

    private ExerciseListActivity list;

    @Before
    public void setUp() {
        Screens.serve();
        Screens.logIn("anna@example.com", "secret");
        list = Screens.open(ExerciseListActivity.class);
    }

    /** Job 12: search, the three tabs with their counters, and the filter panel. */
    @Test
    public void searchTabsAndFilterPanelNarrowTheList() {
        // With no search or filter, the three counters show no text, so the string ends at the
        // bar.
        assertEquals(STANDARD + "|", shown());
        SearchView search = (SearchView) MenuItemCompat.getActionView(list.menu.findItem(R.id.action_search));
        // Passing false sets the query without submitting it; the list still narrows as the text
        // changes.
        search.setQuery("en", false);
        // The query "en" leaves one standard row, and each tab counter shows one match.
        assertEquals("Bench press, | 1 1 1", shown());
        click(R.id.bought_filter);
        // Switching tabs keeps the query; the bought tab lists its own single match.
        assertEquals("Back extension, | 1 1 1", shown());
        click(R.id.favorites_filter);
        assertEquals("Bench press, | 1 1 1", shown());
        click(R.id.standard_filter);
        search.setQuery("", false);
        assertEquals(STANDARD + "|", shown());

        click(R.id.filter_open);
        click(R.id.strength_check);
        click(R.id.filter_close);
        // With strength off, four exercises remain; the standard counter shows 4 and the other two
        // counters are empty.
        assertEquals("Football, Rope skipping, Spinning, Treadmill running, | 4", shown());
        click(R.id.filter_open);
        click(R.id.machine_check);
        // The figure's hit test samples drawn pixels, which Robolectric does not draw: the touch's
        // effect on the model stands in for it.
        RoboGuice.getInjector(list).getInstance(ExerciseModel.class).setMuscleGroupById(6, false);
        click(R.id.filter_close);
        assertEquals("Rope skipping, | 1", shown());
        // After the model change and closing the panel, the small figure's filter_legs box reads
        // unchecked.
        assertFalse(((CheckBox) list.findViewById(R.id.kvinna_filter_small).findViewById(R.id.filter_legs)).isChecked());
    }

    /** An exercise without a name sorts after the named ones, in the list and its filter. */
    @Test
    public void namelessExerciseSortsLast() {
        Exercise nameless = new Exercise();
        nameless.exerciseType = 6;
        ExerciseModel model = RoboGuice.getInjector(list).getInstance(ExerciseModel.class);
        List<Exercise> exercises = new ArrayList<>(model.getExercises());
        // Inserting at index 0 shows that the screen sorts the list rather than keeping the
        // model's order.
        exercises.add(0, nameless);
        model.addExercises(exercises);
        // The screen is reopened so it loads the list that was just replaced in the model.
        list = Screens.open(ExerciseListActivity.class);
        // A null engName is appended as "null" by shown(), and it comes after every named
        // exercise.
        assertEquals(STANDARD + "null, |", shown());
    }

    /** Job 13: the list's star adds a favourite, the add screen's removes one; the stand-in follows. */
    @Test
    public void favouritesFollowTheChecks() throws IOException {
        // Clicking the star inside the row marks Leg press as a favourite, so the favourites tab
        // then lists both.
        row("Leg press").findViewById(R.id.favorite_check).performClick();
        click(R.id.favorites_filter);
        assertEquals("Bench press, Leg press, |", shown());
        assertEquals("[1, 2]", favourites());

        row("Bench press").performClick();
        AddExerciseActivity add = (AddExerciseActivity) Screens.next();
        CheckBox star = (CheckBox) add.findViewById(R.id.favorite_check);
        assertTrue(star.isChecked());
        // Unchecking the star on the add screen removes Bench press from the favourites, leaving
        // one stored id.
        star.performClick();
        Screens.idle();
        assertEquals("[2]", favourites());
    }

    private View row(String name) {
        // Only rows already laid out are children; a name not on screen fails with that name as
        // the message.
        ListView rows = (ListView) list.findViewById(R.id.exercises);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.exercise_lbl)).getText().toString().equals(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    private void click(int id) {
        list.findViewById(id).performClick();
        Screens.idle();
    }

    /** The listed names, then the shown counters (after the filter's own thread is done). */
    private String shown() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only background loopers are idled here; main-thread work then runs in
            // Screens.idle().
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        Screens.idle();
        StringBuilder out = new StringBuilder();
        ListView rows = (ListView) list.findViewById(R.id.exercises);
        // getCount and getItemAtPosition read the adapter's data, so rows off screen are included.
        for (int i = 0; i < rows.getCount(); i++) {
            out.append(((Exercise) rows.getItemAtPosition(i)).engName).append(", ");
        }
        out.append("|");
        for (int id : new int[] {R.id.standard_counter, R.id.bought_counter, R.id.favorites_counter}) {
            // Screens.texts collects the counter's text into the builder, so an empty counter adds
            // only a space.
            out.append(' ').append(Screens.texts(list.findViewById(id), new StringBuilder()));
        }
        // Runs of whitespace collapse to one space and the ends are trimmed. For example, "Bench
        // press, |" plus " 1" three times gives "Bench press, | 1 1 1".
        return out.toString().replaceAll("\\s+", " ").trim();
    }

    private String favourites() throws IOException {
        String cookie = RoboGuice.getInjector(list).getInstance(UserModel.class).getAuthenticationCookie();
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(Screens.call("GET", "FavoriteExercises", null, cookie))
                .getAsJsonObject().getAsJsonArray("value")) {
            // Each entry in the reply's "value" array contributes its Id, giving a string such as
            // "[1, 2]".
            ids.add(e.getAsJsonObject().get("Id").getAsInt());
        }
        return ids.toString();
    }
}
