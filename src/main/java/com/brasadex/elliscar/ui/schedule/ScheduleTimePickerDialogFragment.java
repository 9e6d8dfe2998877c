/*
 * Shows a time picker preset to the current hour and minute, using the device's 12- or 24-hour
 * setting. It passes the chosen time to a listener together with this dialog's tag and the
 * position given in setTimePickerListener.
 */
package com.brasadex.elliscar.ui.schedule;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class ScheduleTimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG = "ScheduleTimePickerDialogFragment";

    /**
     * The tag and position let one listener tell several pickers apart, along with the row each
     * was opened for.
     */
    interface TimePickerListener {
        void onTimeSetClick(String tag, int position, int hour, int mins);
    }

    private TimePickerListener timePickerListener;
    private int position;
    void setTimePickerListener(TimePickerListener timePickerListener, int position) {
        this.timePickerListener = timePickerListener;
        this.position = position;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int mins = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hours, mins,
                DateFormat.is24HourFormat(getActivity()));
    }

    /**
     * With no listener set, the chosen time is dropped.
     */
    @Override public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (timePickerListener != null) {
            timePickerListener.onTimeSetClick(getTag(), position, hourOfDay, minute);
        }
    }
}
