/*
 * Supplies a view pager with one full-screen page per drawable resource id in the list, building
 * each page with FullScreenImageFragment.newInstance and the activity and listener it was given. A
 * null list counts as empty, and a position at or past the list's size yields null instead of a
 * page.
 */
package com.evdador.activities.instruction;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evdador.utils.interfaces.OnSimpleCompleteListener;

import java.util.List;

public class FullScreenImageAdapter extends FragmentStatePagerAdapter {

    private Activity activity;
    /**
     * The caller's list is kept as given, not copied; its size at call time sets the page count.
     */
    private List<Integer> values;
    private OnSimpleCompleteListener handlers;

    public FullScreenImageAdapter(FragmentManager fragmentManager, Activity activity, OnSimpleCompleteListener handlers,
                                  List<Integer> values) {
        super(fragmentManager);
        this.activity = activity;
        this.values = values;
        this.handlers = handlers;
    }

    @Override
    public int getCount() {
        return this.values == null ? 0 : this.values.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.values != null && this.values.size() > position ?
                FullScreenImageFragment.newInstance(this.activity, this.handlers, this.values.get(position)) : null;
    }
}
