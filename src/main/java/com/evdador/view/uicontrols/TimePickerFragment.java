/*
 * Dialog fragment wrapping a TimePickerDialog. setupParams stores the listener and the start time,
 * and onCreateDialog builds the picker from them.
 */
package com.evdador.view.uicontrols;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows a 24-hour time picker opened at the given time; the chosen time goes to the listener.
 * setupParams must be called before the fragment is shown.
 */
public class TimePickerFragment extends DialogFragment {

    private TimePickerDialog.OnTimeSetListener listener;
    /**
     * Zero until setupParams is called, which opens the picker at 00:00.
     */
    private int hour;
    private int minute;

    public void setupParams(TimePickerDialog.OnTimeSetListener listener, int hour, int minute) {
        this.listener = listener;
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The final true selects the 24-hour view, whatever the device setting.
        return new TimePickerDialog(getActivity(), listener, hour, minute, true);
    }
}
