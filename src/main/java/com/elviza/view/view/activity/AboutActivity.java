/*
 * Shows a screen whose single text view holds the app name and the build's version name, filled in
 * once in onCreate.
 */
package com.elviza.view.view.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.elviza.view.BuildConfig;
import com.elviza.view.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends ActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.cl_about_title);

        TextView textView = (TextView) findViewById(R.id.cl_about_text);
        // The app name and the build's version name are passed to the format resource in that
        // order.
        textView.setText(getString(R.string.cl_about_version, getString(R.string.app_name),
                BuildConfig.VERSION_NAME));
    }
}
