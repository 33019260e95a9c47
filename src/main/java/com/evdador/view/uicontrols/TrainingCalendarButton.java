/*
 * Radio button with two custom drawable states, red and blue, which a state-list drawable can
 * select with the app's state_red and state_blue attributes. The initial flags come from boolean
 * res-auto layout attributes. onCreateDrawableState merges the flags into the state set, and the
 * setters trigger a rebuild of that set when a flag changes.
 */
package com.evdador.view.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.evdador.R;

public class TrainingCalendarButton extends RadioButton {
    private static final String RES_AUTO_NAMESPACE =
            "http://schemas.android.com/apk/res-auto";
    private static final String BUTTON_RED = "state_red";
    private static final String BUTTON_BLUE = "state_blue";
    /**
     * If an attribute is missing or no attribute set is given, the flag stays false.
     */
    private static final boolean DEFAULT_VALUE = false;
    private static final int[] STATE_RED = {R.attr.state_red};
    private static final int[] STATE_BLUE = {R.attr.state_blue};

    private boolean isRed;
    private boolean isBlue;

    public TrainingCalendarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDrawable(context, attrs);
    }

    public TrainingCalendarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupDrawable(context, attrs);
    }

    private void setupDrawable(final Context context,
                               final AttributeSet attrs) {
        if (attrs != null) {
            isRed = attrs.getAttributeBooleanValue(RES_AUTO_NAMESPACE,
                                                   BUTTON_RED,
                                                   DEFAULT_VALUE);
            isBlue = attrs.getAttributeBooleanValue(RES_AUTO_NAMESPACE,
                                                    BUTTON_BLUE,
                                                    DEFAULT_VALUE);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asking for two extra slots makes room for both custom states, since mergeDrawableStates
        // writes into unused slots of this array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (isRed) {
            mergeDrawableStates(drawableState, STATE_RED);
        }
        if (isBlue) {
            mergeDrawableStates(drawableState, STATE_BLUE);
        }
        return drawableState;
    }

    /**
     * Only a real change calls refreshDrawableState, which runs onCreateDrawableState again so the
     * drawables pick up the new state.
     */
    public void setRed(boolean value) {
        if (isRed != value) {
            isRed = value;
            refreshDrawableState();
        }
    }

    public void setBlue(boolean value) {
        if (isBlue != value) {
            isBlue = value;
            refreshDrawableState();
        }
    }
}
