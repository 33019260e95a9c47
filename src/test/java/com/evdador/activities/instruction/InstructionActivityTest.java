/*
 * Checks the ways InstructionActivity leaves its slide show: swiping past the last of four pages,
 * pressing back, and surviving a recreation. Whether closing also opens LoginActivity depends on
 * the FIRST_INIT_PARAM extra that open() sets. Swipes use the pager's fake drag, then the main
 * looper is advanced so the page change settles before the current item is read.
 */
package com.evdador.activities.instruction;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.evdador.R;
import com.evdador.Screens;
import com.evdador.activities.authentication.LoginActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstructionActivityTest {

    @Before
    public void setUp() {
        Screens.serve();
    }

    /**
     * Starts the screen with FIRST_INIT_PARAM set to firstRun. The flag decides whether closing
     * leads on to login.
     */
    private static InstructionActivity open(boolean firstRun) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstructionActivity.class);
        return Screens.open(InstructionActivity.class, intent.putExtra(InstructionActivity.FIRST_INIT_PARAM, firstRun));
    }

    /** A finger's swipe, then the display's frames until the pager settles. */
    private static void swipeLeft(ViewPager pager) {
        pager.beginFakeDrag();
        // Drags left by 60% of the pager's width, enough for the pager to settle on the next page
        // as the test expects.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        // Three rounds of computeScroll, each followed by a second of main-looper time, let the
        // settle animation run before the caller reads the current item.
        for (int frame = 0; frame < 3; frame++) {
            pager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void swipingPastLastSlideClosesAndOpensLogin() {
        InstructionActivity slides = open(true);
        ViewPager pager = slides.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(slides.findViewById(R.id.circle_indicator) instanceof CirclePageIndicator);
        // Pages 0 to 3 must each be current in turn while the screen stays open. Only the swipe
        // from page 3, past the last slide, closes it.
        for (int page = 0; page < 4; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertFalse(slides.isFinishing());
            swipeLeft(pager);
        }
        assertTrue(slides.isFinishing());
        assertTrue(Screens.next() instanceof LoginActivity);
    }

    /** A page that the fragment manager makes anew, as after a rotation, still shows its slide. */
    @Test
    public void recreatedPageShowsItsSlide() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstructionActivity.class);
        // No FIRST_INIT_PARAM is put on this intent; only the image after recreation is checked.
        ActivityController<InstructionActivity> slides = Robolectric.buildActivity(InstructionActivity.class, intent).setup();
        slides.recreate();
        // A non-null drawable means the page rebuilt after recreate found its slide image again.
        assertNotNull(((ImageView) slides.get().findViewById(R.id.imgDisplay)).getDrawable());
    }

    @Test
    public void backClosesAndOpensLoginOnlyOnFirstRun() {
        InstructionActivity slides = open(true);
        slides.onBackPressed();
        assertTrue(slides.isFinishing());
        assertTrue(Screens.next() instanceof LoginActivity);

        // With firstRun false, back still closes the screen. Screens.next() returns null because
        // no further activity was started.
        slides = open(false);
        slides.onBackPressed();
        assertTrue(slides.isFinishing());
        assertNull(Screens.next());
    }
}
