/*
 * Opens the latest logs screen from the current cache's menu and checks that the three logs appear
 * newest first. Each row shows the user, a locale-formatted date and a WebView holding the log
 * type in bold followed by the text. Background work runs inline, and the list is laid out tall
 * enough for every row to be bound.
 */
package com.elviza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elviza.view.view.activity.CacheActivity;
import com.elviza.view.view.activity.LatestLogsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.DateFormat;
import java.util.GregorianCalendar;

/** The latest logs of the current cache, from the replacement cloud server (stubs/server). */
public class LatestLogsActivityTest extends AppTest {

    /**
     * Reads a row's text field. The cast fails if the id is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void latestLogsFromTheCacheMenuNewestFirst() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // its answer still comes through the main looper
        // The cache added by link becomes the current one, which the menu action uses.
        addByLink("id=GC1A001&name=Brink");
        CacheActivity cache = start(CacheActivity.class);
        shadowOf(cache).clickMenuItem(R.id.action_latest_logs);
        // Starts the screen with the exact intent CacheActivity queued, so the cache it names is
        // carried over.
        LatestLogsActivity logs = start(LatestLogsActivity.class, shadowOf(cache).getNextStartedActivity());

        RecyclerView list = (RecyclerView) logs.findViewById(R.id.list);
        // The 5000-pixel height lets all three rows be laid out. findViewHolderForAdapterPosition
        // returns null for rows that are not bound.
        layOut(list, 480, 5000);
        assertEquals(3, list.getAdapter().getItemCount());
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("alice", text(newest, R.id.log_user));
        // 2015-05-20 09:05 +02:00, the offset's hours added as LogView reads /Date(ms+0200)/
        assertEquals(DateFormat.getDateInstance().format(new GregorianCalendar(2015, 4, 20).getTime()),
                text(newest, R.id.log_date));
        String content = shadowOf((WebView) newest.findViewById(R.id.log_content)).getLastLoadDataWithBaseURL().data;
        // The log type comes first in bold and the message last, with the rest of the HTML in
        // between.
        assertTrue(content.startsWith("<b>Found it</b>") && content.endsWith("<p>Nice spot, TFTC.</p>"));
        // Older logs follow in order: bob, then carol.
        assertEquals("bob", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.log_user));
        assertEquals("carol", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.log_user));
    }
}
