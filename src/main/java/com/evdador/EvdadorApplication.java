/*
 * Initialises the shared image loader once per process, with its default configuration, before any
 * screen can ask it for an image.
 */
package com.evdador;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Every start of the app goes through here, so the image loader that the lists and the add screen
 * call displayImage on is set up once per process.
 */
public class EvdadorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The default configuration gets the application context, so it is not tied to any one
        // screen.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
