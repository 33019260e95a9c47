/*
 * Checks the package list's search and sort rules under English and Swedish locales, using three
 * fixed packages put into the injected ExerciseModel. setUp clears levels and suppliers and loads
 * the packages before any screen opens, so the screen reads only these. tearDown restores the
 * default locale captured when the test instance was made. shown() types a query, lets the filter
 * finish and lists the titles in the language the test chose.
 */
package com.evdador.activities.exercise.extrapackage;

import android.support.v7.widget.SearchView;
import android.widget.ListAdapter;

import com.evdador.R;
import com.evdador.Screens;
import com.evdador.model.ExerciseModel;
import com.evdador.model.api.exercise.ExtraPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PackageFilterTest {

    /**
     * JUnit makes a new instance for each test, so this holds the locale from before that test
     * changed it.
     */
    private final Locale locale = Locale.getDefault();
    private ExerciseModel model;
    private PackagesActivity screen;

    @Before
    public void setUp() {
        Screens.serve();
        model = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ExerciseModel.class);
        model.addLevels(new ArrayList<>());
        model.addSuppliers(new ArrayList<>());
        model.addPackages(Arrays.asList(pack("basic Yoga", "Yoga grund"), pack("Yoga Flow", "Flödesyoga"),
                pack("Advanced Core", "Bål avancerad")));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** Every word of the query must be in the title, any case; matches sort by title, any case. */
    @Test
    public void keepsTitlesWithEveryWordSorted() {
        screen = Screens.open(PackagesActivity.class);
        // An empty query keeps every package, sorted ignoring case: "Advanced" comes before
        // "basic", which comes before "Yoga".
        assertEquals("[Advanced Core, basic Yoga, Yoga Flow]", shown(""));
        assertEquals("[basic Yoga, Yoga Flow]", shown("yoga"));
        // Every word must match: "yoga" fits two titles, but "BAS" fits only one of them.
        assertEquals("[basic Yoga]", shown("yoga BAS"));
        List<ExtraPackage> packages = model.getPackages();
        packages.add(0, pack(null, null));
        model.addPackages(packages);
        // A package with a null title stays listed for an empty query and sorts after all titled
        // ones.
        assertEquals("[Advanced Core, basic Yoga, Yoga Flow, null]", shown(""));
        // "x" is in no title, so nothing matches even though "flow" does.
        assertEquals("[]", shown("flow x"));
        // Words match anywhere inside a title, so "low" finds "Flow".
        assertEquals("[Yoga Flow]", shown("low"));
    }

    /** In Swedish the Swedish titles are searched and sorted. */
    @Test
    public void swedishSearchesAndSortsSwedishTitles() {
        // The locale is set before the screen opens, so the screen builds its list under Swedish.
        Locale.setDefault(new Locale("sv", "SE"));
        screen = Screens.open(PackagesActivity.class);
        assertEquals("[Bål avancerad, Flödesyoga, Yoga grund]", shown(""));
        assertEquals("[Flödesyoga, Yoga grund]", shown("YOGA"));
        assertEquals("[Yoga grund]", shown("yoga GRUND"));
    }

    /** Types the query into the search box and returns the titles listed, in order. */
    private String shown(String query) {
        ((SearchView) screen.menu.findItem(R.id.action_search).getActionView()).setQuery(query, false);
        PackagesActivityTest.filtered();
        ListAdapter adapter = screen.listPackages.getAdapter();
        List<String> titles = new ArrayList<>();
        // This is a reference comparison: after setDefault with a new Locale object, the default
        // differs from the saved one, so Swedish titles are read.
        boolean swedish = locale != Locale.getDefault();
        for (int i = 0; i < adapter.getCount(); i++) {
            ExtraPackage p = (ExtraPackage) adapter.getItem(i);
            titles.add(swedish ? p.svTitle : p.title);
        }
        return titles.toString();
    }

    private static ExtraPackage pack(String title, String svTitle) {
        ExtraPackage p = new ExtraPackage();
        // Ids come from the title's hash so each package differs; a null title gets 0.
        p.id = title == null ? 0 : title.hashCode();
        p.title = title;
        p.svTitle = svTitle;
        p.levelId = 0;
        p.supplierId = 0;
        return p;
    }
}
