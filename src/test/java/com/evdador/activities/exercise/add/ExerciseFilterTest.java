/*
 * Checks how the filter panel's check boxes interact on the exercise list. It covers which
 * categories each box drops, how strength needs some equipment checked, and that at least one box
 * always stays on. Every click is followed by filtered(), which runs the list filter's background
 * thread and then the main thread, so shown() reads the adapter only after results are delivered.
 * shown() joins the listed names with commas, so expected strings end in a comma.
 */
package com.evdador.activities.exercise.add;

import android.widget.CheckBox;
import android.widget.ListAdapter;

import com.evdador.R;
import com.evdador.Screens;
import com.evdador.model.api.exercise.Exercise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExerciseFilterTest {

    private ExerciseListActivity screen;

    @Before
    public void setUp() {
        Screens.serve();
        Screens.logIn("anna@example.com", "secret");
        screen = Screens.open(ExerciseListActivity.class);
        // The list is built by a filter run when the screen opens, so that run must settle before
        // the first click.
        filtered();
    }

    /** Program boxes drop their categories; strength ones need their equipment too; one stays on. */
    @Test
    public void panelCategoryAndEquipmentRules() {
        click(R.id.filter_open);
        click(R.id.free_weight_check);
        click(R.id.cs_check);
        click(R.id.filter_close);
        String shown = shown();
        // With free weights and one program box cleared, only these strength and bodyweight
        // exercises remain, and none of the others.
        assertTrue(shown, shown.contains("Lat pulldown,Leg press,Push-up,Sit-up,"));
        assertFalse(shown, shown.contains("Bench") || shown.contains("Spinning") || shown.contains("Football"));

        click(R.id.filter_open);
        click(R.id.strength_check);
        click(R.id.filter_close);
        // Turning strength off removes every name containing "press", and turning it back on must
        // restore exactly the earlier list.
        assertFalse(shown().contains("press"));
        click(R.id.filter_open);
        click(R.id.strength_check);
        click(R.id.filter_close);
        assertEquals(shown, shown());

        click(R.id.filter_open);
        click(R.id.strength_check);
        click(R.id.cardio_check);
        // Cardio is the last category box left, so clicking it does not clear it: one category
        // always stays on.
        assertTrue(((CheckBox) screen.findViewById(R.id.cardio_check)).isChecked());

        // Strength off with bodyweight its only equipment: cardio gets both of its own back.
        click(R.id.strength_check);
        click(R.id.machine_check);
        click(R.id.strength_check);
        click(R.id.filter_close);
        assertEquals("Rope skipping,Treadmill running,", shown());
        // Free weights, cleared at the start, is checked again by that rule.
        assertTrue(((CheckBox) screen.findViewById(R.id.free_weight_check)).isChecked());
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        filtered();
    }

    /** The names listed, in order. */
    private String shown() {
        ListAdapter adapter = screen.listExercises.getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // engName is read straight from each adapter item, so the order is the adapter's,
            // including rows not laid out.
            names.append(((Exercise) adapter.getItem(i)).engName).append(',');
        }
        return names.toString();
    }

    /** Lets the list filter's own thread finish, then delivers its results. */
    private static void filtered() {
        // Idles every looper, the main one included, since the filter posts its results back from
        // its own thread.
        for (android.os.Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        Screens.idle();
    }
}
