/*
 * Checks that the about screen shows the app name and the build's version name on two lines in one
 * text view.
 */
package com.elviza.view;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.elviza.view.view.activity.AboutActivity;

import org.junit.Test;

public class AboutActivityTest extends AppTest {

    @Test
    public void showsNameAndVersion() {
        AboutActivity activity = start(AboutActivity.class);
        assertEquals("ElviZa\nVersion " + BuildConfig.VERSION_NAME,
                ((TextView) activity.findViewById(R.id.cl_about_text)).getText().toString());
    }
}
