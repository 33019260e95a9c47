package com.evdador.activities.exercise.extrapackage;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.evdador.R;
import com.evdador.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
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
        search.setQuery("ARMS str", false);
        filtered();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Strong arms", ((com.evdador.model.api.exercise.ExtraPackage) list.getAdapter().getItem(0)).title);

        list.performItemClick(null, 0, 0);
        PackageOverviewActivity overview = (PackageOverviewActivity) Screens.next();
        String texts = Screens.texts(overview);
        for (String shown : new String[] {"Strong arms", "Intermediate", "Evdador Training", "29.0", "3\n"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        assertTrue(overview.findViewById(R.id.avatar_img).getBackground() instanceof BitmapDrawable);
    }

    /** Lets the list filter's own thread finish, then delivers its results. */
    static void filtered() {
        for (android.os.Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        Screens.idle();
    }
}
