/*
 * Launches StartActivity against a freshly started DataService and follows the screens the app
 * starts. It then prints the final screen's class name, its pager's page count if it has one, and
 * its visible texts.
 */
package com.evdador;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.evdador.activities.setup.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the launcher of a fresh install under Robolectric, against the DataService
 * stand-in. Prints the screen it lands on and its texts. Not a test (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void start() {
        // serve must run before StartActivity, so the app reads the local server's address.
        System.out.println("DataService stand-in: " + Screens.serve().getBaseUrl());
        Activity screen = Screens.follow(Screens.open(StartActivity.class));
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        ViewPager pager = screen.findViewById(R.id.pager);
        // The count is printed only for screens with a pager that has an adapter.
        if (pager != null && pager.getAdapter() != null) {
            System.out.println("Pages: " + pager.getAdapter().getCount());
        }
        System.out.print(Screens.texts(screen));
    }
}
