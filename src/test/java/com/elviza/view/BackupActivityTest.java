/*
 * Drives the backup screen end to end. With no app able to handle mailto the send button starts
 * nothing; once a mail app is registered, sending builds a mail whose recipient, subject, readable
 * copy and four links are checked. The first link is then opened after the cache is deleted, to
 * show that it restores the cache and its notes. A second backup screen shows that the address was
 * remembered.
 */
package com.elviza.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;

import com.elviza.view.model.Model;
import com.elviza.view.view.activity.BackupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class BackupActivityTest extends AppTest {

    @Test
    public void mailsRestoreLinksAndReadableCopyAndRemembersAddress() throws Exception {
        // The query is URL-encoded: "+" becomes a space and %26 an ampersand, so the name arrives
        // as "Alpha & Co", as the subject check below expects.
        addByLink("id=GC111&name=Alpha+%26+Co"
                + "&description=Under+the+bridge&hint=Left&log=Wet&parking=52.5;6.5&size=2&difficulty=1.5&terrain=4.0");
        BackupActivity noMailApp = start(BackupActivity.class);
        noMailApp.findViewById(R.id.backup_send).performClick();
        assertNull(shadowOf(noMailApp).getNextStartedActivity()); // an error instead

        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Registering a resolver for ACTION_SENDTO with a mailto: URI makes the package manager
        // report a mail app, so the same click now starts an intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);

        // Built directly rather than through start(), so the test itself runs pause, stop and
        // destroy before the second screen is opened to check the remembered address.
        ActivityController<BackupActivity> controller = Robolectric.buildActivity(BackupActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.backup_email)).setText("me@example.com");
        controller.get().findViewById(R.id.backup_send).performClick();
        Intent mail = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause().stop().destroy();

        assertArrayEquals(new String[]{"me@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("ElviZa backup of: GC111 (Alpha & Co)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Spanned body = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
        // Compares as plain text: the cache's HTML is rendered with Html.fromHtml and trimmed, and
        // that text must appear somewhere in the mail body.
        assertTrue(body.toString().contains(Html.fromHtml(Model.getModel().get_curCacheInfo().getHTMLOfCache()).toString().trim()));
        URLSpan[] links = body.getSpans(0, body.length(), URLSpan.class);
        assertEquals(4, links.length); // Android link, the copy's two service links, iPhone link
        // Spans come back in body order, so index 3 is the last link and must carry the cache id
        // as its first query parameter.
        assertTrue(links[3].getURL().startsWith("elviza://add/cache?id=GC111&"));

        // the Android link brings the cache back after it was deleted
        Model.getModel().delete_cache(Model.getModel().get_curCache());
        // Opening the first link must re-add the deleted cache and make it current again, so the
        // notes can be read from get_curCacheInfo.
        assertTrue(Model.getModel().handleOpenURL(Uri.parse(links[0].getURL())));
        assertEquals("Alpha & Co", Model.getModel().getCache("GC111").get_name());
        assertEquals("Wet", Model.getModel().get_curCacheInfo().get_notes());
        // everything the link carries came back
        assertEquals(links[0].getURL(), Model.getModel().get_curCacheInfo().getURLAddCacheString("android"));

        // the address is remembered for the next backup
        BackupActivity again = start(BackupActivity.class);
        assertEquals("me@example.com", ((EditText) again.findViewById(R.id.backup_email)).getText().toString());
    }
}
