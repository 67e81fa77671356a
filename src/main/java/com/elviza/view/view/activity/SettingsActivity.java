package com.elviza.view.view.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.elviza.view.R;
import com.elviza.view.model.Model;

/**
 * Preference screen for the distance unit and the GPS-off warning, kept in the default shared
 * preferences where Model and LocationProvider read them.
 */
public class SettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cl_settings_title);
        addPreferencesFromResource(R.xml.settings);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Model caches the unit, so it must read the new value again.
        if ("measurement_unit_new".equals(key)) {
            Model.getModel().invalidate_default_measuringUnit();
        }
    }
}
