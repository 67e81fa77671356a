package com.elviza.view.view.activity;

import java.util.Calendar;

/**
 * Receives the date chosen in a DatePickerFragment.
 */
public interface DateChosenCallback {
    void onDateChosen(Calendar calendar);
}
