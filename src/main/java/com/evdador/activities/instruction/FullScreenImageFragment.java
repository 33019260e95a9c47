/*
 * Inflates a layout holding a GIF view and loads into it the drawable resource whose id
 * newInstance stored in the fragment arguments, starting the animation as it is set. The factory
 * keeps only the resource id; the parent activity and listener it receives are not stored. Of the
 * listener callbacks, onComplete has no effect and onError only logs.
 */
package com.evdador.activities.instruction;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdador.R;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import roboguice.fragment.RoboFragment;

/**
 * Page that plays one drawable resource as an animated GIF. The resource id is kept in the
 * arguments, so a page that the fragment manager recreates shows it too.
 */
public class FullScreenImageFragment extends RoboFragment implements OnSimpleCompleteListener {

    private GifImageView imgDisplay;
    /**
     * Arguments key under which newInstance writes the resource id and loadView reads it back.
     */
    private static final String RESOURCE_ID = "resourceId";

    public static FullScreenImageFragment newInstance(Activity parent,
                                               OnSimpleCompleteListener handlers, int resourceId) {
        FullScreenImageFragment fragment = new FullScreenImageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(RESOURCE_ID, resourceId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fullscreen_photo_item, container, false);
        if (rootView != null) {
            this.imgDisplay = (GifImageView) rootView.findViewById(R.id.imgDisplay);
        }
        // loadView runs even if inflation gave no root view; the view it receives is then whatever
        // imgDisplay already held.
        loadView(imgDisplay);
        return rootView;
    }

    private void loadView(GifImageView imgDisplay) {
        // Any failure, such as a resource the GIF decoder cannot read or a null view, is caught
        // and printed, leaving the page without an image rather than ending the activity.
        try {
            GifDrawable gifFromResource = new GifDrawable(getResources(), getArguments().getInt(RESOURCE_ID));
            gifFromResource.start();
            imgDisplay.setImageDrawable(gifFromResource);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onComplete(SimpleCompleteResult result) {
        // The method returns on every path, so a completion result has no effect on the page.
        if (result == null || result.getResultCode() != null) {
            return;
        }
    }

    @Override
    public void onError(String resultCode, Exception ex) {
        Log.e("", "onError: " + ex);
    }
}
