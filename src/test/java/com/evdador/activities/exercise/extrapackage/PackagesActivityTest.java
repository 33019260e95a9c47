/*
 * Tests the package list screen: loading and searching the list, opening an overview, closing on
 * an early back press, and keeping a recycled row's thumbnail matched to its package. The tests
 * log in and open the screen through Screens or Robolectric directly. They use filtered() to run
 * the list filter's background thread before reading the adapter. filtered() has package
 * visibility and also serves PackageFilterTest.
 */
package com.evdador.activities.exercise.extrapackage;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evdador.R;
import com.evdador.Screens;
import com.evdador.model.ExerciseModel;
import com.evdador.model.api.exercise.ExtraPackage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackagesActivityTest {

    @Before
    public void setUp() {
        Screens.serve();
    }

    /** Job 16: the list shows both packages, typing filters it, a row opens its overview. */
    @Test
    public void browsesSearchesAndOpensPackage() {
        Screens.logIn("anna@example.com", "secret");
        PackagesActivity screen = Screens.open(PackagesActivity.class);
        ListView list = screen.listPackages;
        filtered();
        assertEquals(2, list.getAdapter().getCount());

        SearchView search = (SearchView) screen.menu.findItem(R.id.action_search).getActionView();
        // Word order and case do not matter: "ARMS str" still finds the one package whose title
        // holds both words.
        search.setQuery("ARMS str", false);
        filtered();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Strong arms", ((ExtraPackage) list.getAdapter().getItem(0)).title);

        // A null view at position 0 is enough for the list's item-click handling to open the first
        // package.
        list.performItemClick(null, 0, 0);
        PackageOverviewActivity overview = (PackageOverviewActivity) Screens.next();
        String texts = Screens.texts(overview);
        // Each value must appear somewhere in the overview's collected texts, and the failure
        // message shows all of those texts.
        for (String shown : new String[] {"Strong arms", "Intermediate", "Evdador Training", "29.0", "3\n"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // The avatar is set as a background drawn from a loaded bitmap.
        assertTrue(overview.findViewById(R.id.avatar_img).getBackground() instanceof BitmapDrawable);
    }

    /** Back before the options menu exists closes the screen. */
    @Test
    public void backBeforeMenuCloses() {
        Screens.logIn("anna@example.com", "secret");
        // The activity is built through Robolectric's create, start and resume calls directly,
        // without Screens.open.
        PackagesActivity screen = Robolectric.buildActivity(PackagesActivity.class).create().start().resume().get();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** A row reused before its thumbnail arrives shows its new package's, whichever load ends last. */
    @Test
    public void recycledRowShowsItsOwnThumbnail() {
        Screens.logIn("anna@example.com", "secret");
        PackagesActivity screen = Screens.open(PackagesActivity.class);
        List<ExtraPackage> packages = new ArrayList<>();
        for (String name : new String[] {"core_basics", "strong_arms"}) {
            ExtraPackage p = new ExtraPackage();
            p.title = name;
            p.levelId = 0;
            p.supplierId = 0;
            // Each thumbnail URL is built from the server base held in a system property plus the
            // package name.
            p.avatarThumb = System.getProperty("evdador.server") + "/Assets/packages/" + name + "_thumb.png?row";
            packages.add(p);
        }
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is captured in the list instead of being run, so the test controls when
        // each load finishes.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        PackageListAdapter adapter = new PackageListAdapter(screen, packages);
        // Row 0 is created, then the same view is reused for package 1, as a list does when
        // scrolling.
        View row = adapter.getView(0, null, screen.listPackages);
        adapter.getView(1, row, screen.listPackages);
        // Reversed, package 1's load runs first and package 0's runs last, which is the case where
        // a late load could overwrite the row.
        Collections.reverse(loads);
        for (Runnable load : loads) {
            load.run();
            Screens.idle();
        }
        Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.avatar_img)).getDrawable()).getBitmap();
        // assertSame requires the exact bitmap the model holds for package 1's URL, not merely an
        // equal one.
        assertSame(RoboGuice.getInjector(screen).getInstance(ExerciseModel.class).getBitmap(packages.get(1).avatarThumb), shown);
    }

    /** Lets the list filter's own thread finish, then delivers its results. */
    static void filtered() {
        // Idles every looper, the main one included, so the filter's results are both computed and
        // delivered.
        for (android.os.Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        Screens.idle();
    }
}
