package com.elviza.view.view.activity;

import java.util.Calendar;

/**
 * Receives the time chosen in a TimePickerFragment.
 */
public interface TimeChosenCallback {
    void onTimeChosen(Calendar calendar);
}
