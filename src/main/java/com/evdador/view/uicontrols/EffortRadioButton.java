/*
 * Radio button that inherits TrainingCalendarButton's red and blue drawable states unchanged and
 * adds only the inflation constructors.
 */
package com.evdador.view.uicontrols;

import android.content.Context;
import android.util.AttributeSet;

public class EffortRadioButton extends TrainingCalendarButton {

    public EffortRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffortRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
