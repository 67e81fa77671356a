/*
 * Shows a time picker preset to a stored Calendar and reports the chosen time through a callback.
 * onTimeSet writes hour and minute into that same Calendar object, leaving its date fields alone,
 * and passes it to the callback that setCallback supplied.
 */
package com.elviza.view.view.fragment.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.elviza.view.R;
import com.elviza.view.view.activity.TimeChosenCallback;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    
    private Calendar myCalendar = Calendar.getInstance();
    private TimeChosenCallback timeChosenCallback;

    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the stored calendar's time as the default values for the picker
        final Calendar c = myCalendar;
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Only the display follows the device's 24-hour setting; the hour read and written is
        // always HOUR_OF_DAY, 0 to 23, e.g. 3 PM is 15.
        return new TimePickerDialog(getActivity(), R.style.DialogTheme, this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }
    
    public void setCallback(TimeChosenCallback timeChosenCallback) {
        this.timeChosenCallback = timeChosenCallback;
    }
    
    public void setCalendar(Calendar c) {
        this.myCalendar = c;
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        myCalendar.set(Calendar.MINUTE, minute);
        // There is no default callback, so setCallback must be called before a time is confirmed.
        timeChosenCallback.onTimeChosen(myCalendar);
    }
}
