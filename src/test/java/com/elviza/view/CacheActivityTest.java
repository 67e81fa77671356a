package com.elviza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.elviza.view.model.Model;
import com.elviza.view.view.activity.CacheActivity;

import org.junit.Test;

public class CacheActivityTest extends AppTest {

    @Test
    public void opens() throws Exception {
        org.robolectric.RuntimeEnvironment.getApplication();
        assertTrue(Model.getModel().handleOpenURL(Uri.parse("elviza://add/cache?id=GC111&name=Alpha&description=Hello&hint=Under")));
        CacheActivity activity = start(CacheActivity.class);
        assertEquals("Alpha", activity.getSupportActionBar().getTitle());
    }
}
