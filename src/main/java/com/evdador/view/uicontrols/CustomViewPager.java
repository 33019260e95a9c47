/*
 * ViewPager with no added behaviour. The two constructors cover creation in code and inflation
 * from XML, which needs the AttributeSet constructor.
 */
package com.evdador.view.uicontrols;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the instruction slides, declared by its class name in the layout.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
