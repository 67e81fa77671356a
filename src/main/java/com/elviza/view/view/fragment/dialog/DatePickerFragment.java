/*
 * Shows a date picker preset to a stored Calendar and reports the chosen date through a callback.
 * Callers set the calendar and the callback before showing the dialog. onDateSet writes year,
 * month and day into that same Calendar object and passes it on, so a caller-supplied Calendar
 * changes in place while its time fields stay as they were.
 */
package com.elviza.view.view.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.elviza.view.R;
import com.elviza.view.view.activity.DateChosenCallback;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private Calendar myCalendar = Calendar.getInstance();
    private DateChosenCallback dateChosenCallback;
    
    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the stored calendar's date as the default date in the picker
        final Calendar c = myCalendar;
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog takes, so no conversion
        // is needed in either direction.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), R.style.DialogTheme, this, year, month, day);
    }
    
    public void setCallback(DateChosenCallback dateChosenCallback) {
        this.dateChosenCallback = dateChosenCallback;
    }
    
    public void setCalendar(Calendar c) {
        this.myCalendar = c;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, month);
        myCalendar.set(Calendar.DAY_OF_MONTH, day);
        
        // There is no default callback, so setCallback must be called before the user confirms a
        // date.
        dateChosenCallback.onDateChosen(myCalendar);
    }
}
