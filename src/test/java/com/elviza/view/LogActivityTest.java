/*
 * Tests posting a visit log from LogActivity to the test server, which records every posted JSON
 * object. A test media store provider stands in for the camera: it gives each scanned path an
 * id-based image URI and opens that path again from the id. Each test signs in, fills the form,
 * optionally attaches a photo taken or picked through the chooser, submits, and then checks the
 * last posted log. It also covers the login prompt, an unreachable server and an unreadable photo.
 * Clicks are followed by idle so that work posted to the main thread runs before the assertions.
 */
package com.elviza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elviza.view.model.Model;
import com.elviza.view.view.activity.CacheActivity;
import com.elviza.view.view.activity.LogActivity;
import com.nispok.snackbar.SnackbarManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/** Logging a visit through the replacement cloud server (stubs/server). */
public class LogActivityTest extends AppTest {

    /** The device's media store, as far as handing a file to the camera asks it: scanning gives the file an address. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * A scanned path's index in this list is the id in the URI handed out for it, so the order
         * of calls to call() decides which file each URI opens.
         */
        private final List<String> paths = new ArrayList<>();

        /**
         * Records the path and answers with EXTERNAL_CONTENT_URI plus its index. The first scan
         * gets id 0 and the second gets id 1, because size() - 1 is taken after the add.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            paths.add(path);
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM,
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size() - 1));
            return scanned;
        }

        /**
         * Reverses the id from call() back into a file path. An id that was never handed out makes
         * get throw IndexOutOfBoundsException.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(paths.get((int) ContentUris.parseId(uri))),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        /**
         * Reports every URI as a JPEG, whatever bytes the file holds, so the unreadable-photo test
         * still reaches the decoder.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Before
    public void currentCacheAndBackgroundWorkInPlace() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // its answer still comes through the main looper
        // The cache added by link becomes the current cache whose gc code the posted logs carry.
        addByLink("id=GC1A002&name=Waag");
    }

    /** Clicks as a user does: what the click queued on the main thread runs too. */
    private static void click(View view) {
        // Without idle, anything the click posted to the main looper, such as dialogs or the
        // server's answer, would not run before the test looks.
        view.performClick();
        idle();
    }

    private static void clickDialogButton(int which) {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(which));
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Returns the most recent post. On an empty list, get(-1) throws.
     */
    private static JSONObject lastPostedLog() {
        List<JSONObject> logs = SERVER.postedLogs();
        return logs.get(logs.size() - 1);
    }

    @Test
    public void logFromTheCacheMenuIsPostedAndNotedThenTheScreenCloses() throws Exception {
        signIn("geocaching.com", "alice");
        CacheActivity cache = start(CacheActivity.class);
        shadowOf(cache).clickMenuItem(R.id.action_log);
        Intent logVisit = shadowOf(cache).getNextStartedActivity();
        LogActivity log = start(LogActivity.class, logVisit);

        ((Spinner) log.findViewById(R.id.c_l_type_spin)).setSelection(2);
        ((TextView) log.findViewById(R.id.c_l_content)).setText("Stage 2 done");
        // A single toggle turns favourite on, which posts as "1".
        click(log.findViewById(R.id.c_l_favorites_onoff));
        click(log.findViewById(R.id.c_l_date));
        DialogFragment date = (DialogFragment) log.getSupportFragmentManager().findFragmentByTag("datePicker");
        ((DatePickerDialog) date.getDialog()).updateDate(2015, Calendar.JUNE, 1);
        click(((AlertDialog) date.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // After the date is confirmed, the fragment under the same tag holds the time picker.
        DialogFragment time = (DialogFragment) log.getSupportFragmentManager().findFragmentByTag("datePicker");
        ((TimePickerDialog) time.getDialog()).updateTime(14, 30);
        click(((AlertDialog) time.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Calendar chosen = Calendar.getInstance();
        // Seconds and milliseconds of now are not cleared, but the comparison below works in whole
        // minutes, so they drop out.
        chosen.set(2015, Calendar.JUNE, 1, 14, 30);
        assertTrue(((TextView) log.findViewById(R.id.c_l_date)).getText().toString().contains("2015"));

        click(log.findViewById(R.id.c_l_submitbutton));
        JSONObject posted = lastPostedLog();
        assertEquals("GC1A002", posted.getString("gccode"));
        assertEquals("alice", posted.getString("user"));
        assertEquals("Write note", posted.getString("action"));
        assertEquals("Stage 2 done", posted.getString("message"));
        assertEquals("1", posted.getString("favorite"));
        assertEquals("0", posted.getString("photoattached"));
        // Both sides are reduced to minutes since the epoch: milliseconds over 60000, and utctime
        // over 60 since it is in seconds.
        assertEquals(chosen.getTimeInMillis() / 60000, posted.getLong("utctime") / 60);
        // Sending the log also writes a dated note on the current cache.
        assertTrue(Model.getModel().get_curCacheInfo().get_notes().startsWith("Log sent on: "));
        assertTrue(log.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(log).getResultCode());

        // Hands the log screen's OK back to the cache screen, which answers with the success
        // snackbar.
        shadowOf(cache).receiveResult(logVisit, Activity.RESULT_OK, null);
        idle();
        assertEquals(cache.getString(R.string.log_successful), SnackbarManager.getCurrentSnackbar().getText().toString());
    }

    @Test
    public void photoTakenOrPickedShowsItsThumbnailDiscardAsksFirstAndItIsSent() throws Exception {
        signIn("geocaching.com", "alice");
        // Registered under the real media authority, so the app's content resolver calls for the
        // camera file land in MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        LogActivity log = start(LogActivity.class);
        View photo = log.findViewById(R.id.c_l_photo_container);

        click(log.findViewById(R.id.c_l_addphoto));
        Intent chooser = shadowOf(log).getNextStartedActivity();
        // The chooser wraps a gallery pick for any image and offers the camera as its first extra
        // choice.
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri taken = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes an 800 by 600 JPEG through the provider, as the camera would write to the URI it
        // was given.
        try (OutputStream out = log.getContentResolver().openOutputStream(taken)) { // the camera takes the photo
            ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // With null data, the screen has to read the photo from the URI it gave the camera.
        shadowOf(log).receiveResult(chooser, Activity.RESULT_OK, null); // the camera answers without data
        assertTrue(photo.isShown());
        assertFalse(log.findViewById(R.id.c_l_addphoto).isShown());
        assertNotNull(((ImageView) log.findViewById(R.id.c_l_photo)).getDrawable());

        click(log.findViewById(R.id.c_l_removephoto));
        assertEquals(log.getString(R.string.c_l_discard_photo_dialog_content), dialogMessage());
        // Cancelling the discard dialog keeps the photo in place.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(photo.isShown());
        click(log.findViewById(R.id.c_l_removephoto));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(photo.isShown());

        click(log.findViewById(R.id.c_l_addphoto));
        chooser = shadowOf(log).getNextStartedActivity();
        LogActivity turned = recreate(log); // turned while the camera is open: the new screen has no photo file
        // Calls onActivityResult directly, because the recreated screen never started the chooser
        // itself. With no photo file known to it, the add button stays visible.
        ReflectionHelpers.callInstanceMethod(turned, "onActivityResult", ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
        assertTrue(turned.findViewById(R.id.c_l_addphoto).isShown());

        log = start(LogActivity.class);
        photo = log.findViewById(R.id.c_l_photo_container);
        click(log.findViewById(R.id.c_l_addphoto));
        chooser = shadowOf(log).getNextStartedActivity();
        // This time the photo arrives as a picked URI; the provider still maps it to the first
        // file written.
        shadowOf(log).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(taken)); // picked
        assertTrue(photo.isShown());
        ((TextView) log.findViewById(R.id.c_l_photo_title)).setText("The view");
        click(log.findViewById(R.id.c_l_submitbutton));
        JSONObject posted = lastPostedLog();
        assertEquals("1", posted.getString("photoattached"));
        assertEquals("The view", posted.getString("phototitle"));
        // The photo travels inside the post as base64 text.
        assertFalse(posted.getString("base64").isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: unreadable data gives no bitmap
    public void photoThatCannotBeReadIsLeftOutAndTheLogIsSent() throws Exception {
        signIn("geocaching.com", "alice");
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        LogActivity log = start(LogActivity.class);
        click(log.findViewById(R.id.c_l_addphoto));
        Intent chooser = shadowOf(log).getNextStartedActivity();
        Uri taken = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0])
                .getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = log.getContentResolver().openOutputStream(taken)) {
            // Text bytes under an image type: decoding gives no bitmap.
            out.write("not a picture".getBytes());
        }
        shadowOf(log).receiveResult(chooser, Activity.RESULT_OK, null);
        // Count taken before submitting, so that exactly one new post can be checked.
        int posted = SERVER.postedLogs().size();
        click(log.findViewById(R.id.c_l_submitbutton));
        assertEquals(posted + 1, SERVER.postedLogs().size());
        // The post goes out without the photo rather than failing.
        assertFalse(lastPostedLog().has("base64"));
    }

    @Test
    public void withoutSignInTheLoginDialogAndWhenTheServerIsUnreachableTheCommunicationDialog() throws Exception {
        LogActivity log = start(LogActivity.class);
        int posted = SERVER.postedLogs().size();
        // With nobody signed in, submitting shows the login prompt and posts nothing.
        click(log.findViewById(R.id.c_l_submitbutton));
        assertEquals(log.getString(R.string.c_l_Login_alert_text), dialogMessage());
        // The neutral button closes the prompt so the screen can be used again.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);

        signIn("geocaching.com", "alice");
        SERVER.setReachable(false);
        // The finally block restores the server even if the click throws, so later tests find it
        // reachable.
        try {
            click(log.findViewById(R.id.c_l_submitbutton));
        } finally {
            SERVER.setReachable(true);
        }
        assertEquals(log.getString(R.string.AL_communication_alert_text), dialogMessage());
        // On a communication error the screen stays open with the text kept, and the post count is
        // unchanged.
        assertFalse(log.isFinishing());
        assertEquals(posted, SERVER.postedLogs().size());
    }
}
