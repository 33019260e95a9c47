/*
 * Makes sans-serif the default typeface for the whole process by replacing the platform's default
 * Typeface through reflection.
 */
package com.evdador.utils.design;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Makes the platform's sans-serif family the app's default font.
 */
public class FontUtil {

    private static final String FONT_FAMILY = "sans-serif";
    private static final String DEFAULT_FONT_FIELD = "DEFAULT";

    /**
     * Replaces Typeface.DEFAULT by reflection. Where the platform does not allow it, the error is
     * logged and the platform default stays.
     */
    public void setDefaultFont(Context context) {
        try {
            // DEFAULT is a static final field of Typeface, so it can only be replaced through
            // reflection.
            Field field = Typeface.class.getDeclaredField(DEFAULT_FONT_FIELD);
            field.setAccessible(true);
            // The receiver is null because the field is static; views created afterwards that fall
            // back to DEFAULT get the new face.
            field.set(null, Typeface.create(FONT_FAMILY, Typeface.NORMAL));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
