/*
 * Checks that WebServerActivity's server answers with the current cache's HTML while the activity
 * lives, and that it stops after the activity is destroyed. After addByLink, Robolectric sets the
 * activity up and the port is read from the address text. The root page is then fetched, and
 * finally the activity is torn down and polled until connections fail.
 */
package com.elviza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.TextView;

import com.elviza.view.model.Model;
import com.elviza.view.view.activity.WebServerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class WebServerActivityTest extends AppTest {

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void servesTheCacheWhileOpen() throws Exception {
        addByLink("id=GC111&name=Alpha");
        ActivityController<WebServerActivity> controller = Robolectric.buildActivity(WebServerActivity.class).setup();
        String shown = ((TextView) controller.get().findViewById(R.id.cl_webserver_address)).getText().toString();
        // the address to open in a browser; here the test's own machine is the device
        int port = Uri.parse(shown.substring(shown.indexOf("http://")).trim()).getPort();

        String page = get("http://127.0.0.1:" + port + "/");
        assertTrue(page.contains(Model.getModel().get_curCacheInfo().getHTMLOfCache()));

        controller.pause().stop().destroy();
        // stopped with the screen (the socket may take a moment to close)
        for (int i = 0; ; i++) {
            // A refused or dropped connection makes get throw IOException, which is the sign that
            // the server has stopped.
            try {
                get("http://127.0.0.1:" + port + "/");
            } catch (IOException closed) {
                break;
            }
            // The test fails if a 21st attempt still gets an answer, after twenty 50 ms pauses
            // (about one second).
            assertTrue("still serving", i < 20);
            Thread.sleep(50);
        }
    }
}
