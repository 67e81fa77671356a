/*
 * Runs the photos tab of CacheActivity and the full-screen PhotoActivity against an in-memory
 * media store provider registered under MediaStore.AUTHORITY. MediaScannerConnection is shadowed
 * so the framework's own scanFile runs and reaches that provider. setUpCache must run first in
 * each test: it builds cache GC1234 with parking, one stage and a final, and creates the provider
 * that photoInStore fills. The camera test writes a JPEG to the URI the activity hands the camera,
 * then checks the geotag, the scan and the grid. The other tests seed stored photos and check
 * grouping, the full-screen view and the no-camera message.
 */
package com.elviza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviza.view.model.Model;
import com.elviza.view.model.MyLocation;
import com.elviza.view.view.activity.CacheActivity;
import com.elviza.view.view.activity.PhotoActivity;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Native graphics mode makes Bitmap encode and decode real JPEG data, so written files are real
 * images and decoded ones keep their true 40 by 30 size.
 */
@Config(shadows = CachePhotosTest.DeviceMediaScanner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CachePhotosTest extends AppTest {

    /** The device's media store: the images its scanner indexed, with the position read from their EXIF. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) gives an in-memory database, so the index starts empty
         * whenever setUpCache creates the provider.
         */
        private SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // One row per file path, holding the position the file was indexed at.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, latitude REAL, longitude REAL)");
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The app's projection, selection and order go straight to this table, so they must
            // name these columns.
            return db.query("images", projection, selection, args, null, null, order);
        }

        /** "scan_file", as MediaStore.scanFile asks it: indexes the file, or indexes it again. */
        @Override public Bundle call(String method, String path, Bundle extras) {
            // A missing file gets an empty Bundle with no EXTRA_STREAM entry; the second capture
            // in the camera test relies on this.
            if (!new File(path).exists()) {
                return new Bundle(); // nothing to index: no address
            }
            try {
                float[] latLong = new float[2];
                // getLatLong returns false and leaves the array at 0, 0 when the file has no GPS
                // tags, so an untagged photo is indexed at that position.
                new ExifInterface(path).getLatLong(latLong);
                Bundle result = new Bundle();
                result.putParcelable(Intent.EXTRA_STREAM, add(path, latLong[0], latLong[1]));
                return result;
            } catch (IOException e) {
                // call cannot declare IOException, so a file that exists but cannot be read fails
                // the test with an unchecked exception.
                throw new IllegalStateException(e);
            }
        }

        Uri add(String path, double latitude, double longitude) {
            ContentValues values = new ContentValues();
            values.put("_data", path);
            values.put("latitude", latitude);
            values.put("longitude", longitude);
            // The update runs first and the insert only when no row matched. Indexing the same
            // path again therefore changes its row instead of adding a second one, and the row
            // keeps its _id.
            if (db.update("images", values, "_data = ?", new String[] {path}) == 0) {
                db.insert("images", null, values);
            }
            // The returned URI carries the row's _id, which openFile turns back into the path.
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    DatabaseUtils.longForQuery(db, "SELECT _id FROM images WHERE _data = ?", new String[] {path}));
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The last path segment of the URI is the _id that add returned; that row names the
            // file to open in the requested mode.
            try (Cursor c = db.query("images", new String[] {"_data"}, "_id = ?",
                    new String[] {uri.getLastPathSegment()}, null, null, null)) {
                c.moveToFirst();
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
            }
        }

        @Override public String getType(Uri uri) {
            // Every file in this store is served as a JPEG.
            return "image/jpeg";
        }

        /**
         * Rows enter only through call and add; insert, delete and update change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Robolectric's scanner drops the scan; the framework's asks the media store above. */
    @Implements(MediaScannerConnection.class)
    public static class DeviceMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Forwards to the real static method through the reflector, so the framework's scan
            // runs in place of Robolectric's.
            reflector(Framework.class).scanFile(context, paths, types, callback);
        }

        @ForType(MediaScannerConnection.class)
        interface Framework {
            /**
             * Static because scanFile is static. Direct calls the real body instead of this
             * shadow, which would otherwise call itself.
             */
            @Static @Direct
            void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener callback);
        }
    }

    /**
     * Created by setUpCache; photoInStore writes rows into it directly.
     */
    private MediaStoreProvider mediaStore;

    /** A cache GC1234 with its parking, a stage 111 m north of it and the final 222 m north. */
    private void setUpCache() {
        // Registering under MediaStore.AUTHORITY routes the app's media store queries and the
        // framework's scan calls to this provider.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Model m = Model.getModel();
        m.add_cache();
        m.set_cache_gcCode("GC1234");
        // A thousandth of a degree of latitude is about 111 m. With parking at -33.856, stage 1 at
        // -33.855 and the final at -33.854 on one meridian, the stage lies 111 m and the final 222
        // m north of the parking.
        m.set_cache_parking(-33.856, -70.65);
        m.add_waypoint();
        m.set_waypoint_name("Stage 1");
        setCurWaypointLocation(-33.855, -70.65);
        // Index -1 selects the waypoint that takes the next location, the final named in the
        // comment above.
        m.set_curWaypoint(-1);
        setCurWaypointLocation(-33.854, -70.65);
    }

    private static void setCurWaypointLocation(double latitude, double longitude) {
        MyLocation location = new MyLocation(latitude, longitude);
        // Waypoint positions are stored as formula strings, here the WGS84 text of a fixed
        // location.
        Model.getModel().set_waypoint_formulalatitude(location.stringLatitudeWGS84());
        Model.getModel().set_waypoint_formulalongitude(location.stringLongitudeWGS84());
    }

    private static void writeJpeg(OutputStream out) throws IOException {
        // Closing the stream, including one opened by a content resolver, finishes the file before
        // anything reads it.
        try (OutputStream o = out) {
            // A blank 40 by 30 image; the full-screen test checks these dimensions after rotation.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    private static File photoDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/ElviZa");
    }

    private void photoInStore(String name, double latitude, double longitude) throws IOException {
        File photo = new File(photoDir(), name);
        // mkdirs must come before the stream, since FileOutputStream does not create missing
        // directories.
        photoDir().mkdirs();
        writeJpeg(new FileOutputStream(photo));
        // The JPEG carries no GPS tags, so its position exists only in the store row.
        mediaStore.add(photo.getPath(), latitude, longitude);
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times, 10 ms apart, for about 5 s in all. Each round runs the main
        // looper so that results posted from background work are delivered. The final assertion
        // fails the test when time runs out.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }

    private static RecyclerView photoList(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    /** What the grid shows, in order: header texts, and "photo" for a thumbnail with an image. */
    private static List<String> shown(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        // Each position must already be laid out, as findViewHolderForAdapterPosition only returns
        // holders the list has bound.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            ImageView image = (ImageView) item.findViewById(R.id.image);
            // Header items are TextViews and the rest are thumbnails; a thumbnail counts as
            // "empty" while no image is set on it.
            shown.add(item instanceof TextView ? ((TextView) item).getText().toString()
                    : image.getDrawable() != null ? "photo" : "empty");
        }
        return shown;
    }

    private static void showPhotosTab(Activity activity) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
        idle();
    }

    @Test
    public void takenPhotoIsGeotaggedScannedAndShown() throws Exception {
        setUpCache();
        ActivityController<CacheActivity> controller = Robolectric.buildActivity(CacheActivity.class).setup();
        CacheActivity activity = controller.get();
        showPhotosTab(activity);
        PackageManager pm = activity.getPackageManager();
        // The camera feature plus one activity answering ACTION_IMAGE_CAPTURE in the default
        // category lets the intent resolve; withoutCameraTheTabSaysSo sets up neither.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.camera", "com.camera.Capture");
        shadowOf(pm).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(camera, capturing);
        // A GPS fix about 1 m south and 2 m west of the parking, delivered by the idle below; the
        // photo's EXIF must later carry these values.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.85601);
        fix.setLongitude(-70.65002);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();

        activity.findViewById(R.id.fab_photo).performClick();
        // the camera app, in front of the stopped activity, writes the photo where it is asked to
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test plays the camera, writing a JPEG through the content resolver to the output URI
        // the activity put in the intent.
        writeJpeg(activity.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        File[] photos = photoDir().listFiles();
        assertEquals(1, photos.length);
        // The file is named after the cache code with an 8-digit date and a 6-digit time.
        assertTrue(photos[0].getName(), photos[0].getName().matches("GC1234_\\d{8}_\\d{6}\\.jpg"));
        controller.pause().stop();
        idle();
        controller.restart();   // back: the tab reloads its photos, then the result comes
        // Waits for that reload, with two items in the grid, so the result is handled only after
        // it.
        waitUntil(() -> photoList(activity).getAdapter().getItemCount() == 2);
        // The result arrives before resume. The progress view then stays visible until the photo
        // is handled, and EXIF and grid are checked only once it hides.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        controller.resume();
        View progress = activity.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());

        waitUntil(() -> progress.getVisibility() == View.GONE);
        float[] tagged = new float[2];
        // getLatLong returns true only when GPS tags were written, and they match the fix to
        // within 1e-5 degrees.
        assertTrue(new ExifInterface(photos[0].getPath()).getLatLong(tagged));
        assertEquals(-33.85601, tagged[0], 1e-5);
        assertEquals(-70.65002, tagged[1], 1e-5);
        // Lying about 2 m from the parking, the new photo is grouped under it. Only groups that
        // have photos get a header, so Stage 1 and Cache show none here.
        assertEquals(Arrays.asList("Parking", "photo"), shown(photoList(activity)));

        // a camera that reports success but leaves no photo: the scanner finds nothing to index
        activity.findViewById(R.id.fab_photo).performClick();
        Intent failed = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, failed.getAction());
        // Deletes any file other than the first photo, so whatever the second capture wrote is
        // gone before the scan; a failed delete fails the test.
        for (File photo : photoDir().listFiles()) {
            assertTrue(photo.equals(photos[0]) || photo.delete());
        }
        controller.pause().stop();
        controller.restart();
        shadowOf(activity).receiveResult(failed, Activity.RESULT_OK, null);
        controller.resume();
        // Progress shows and ends even when the scan indexes nothing, and the grid stays as it
        // was.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Parking", "photo"), shown(photoList(activity)));
        controller.pause().stop().destroy();
    }

    /** The photos tab of GC1234 with six photos in the media store, one of them of another cache. */
    private CacheActivity openTabWithStoredPhotos() throws Exception {
        setUpCache();
        photoInStore("GC1234_1.jpg", -33.85601, -70.65);   // 1 m from the parking
        photoInStore("GC1234_2.jpg", -33.8549, -70.65);    // 11 m from stage 1
        photoInStore("GC12345_3.jpg", -33.856, -70.65);    // another cache's
        photoInStore("GC1234_4.jpg", -33.8555, -70.65);    // 55 m from parking and stage 1
        photoInStore("GC1234_5.jpg", -33.85405, -70.65);   // 5 m from the final
        photoInStore("GC1234_6.jpg", -33.85598, -70.65);   // 2 m from the parking
        CacheActivity activity = start(CacheActivity.class);
        showPhotosTab(activity);
        // The tab loads its photos after being shown; waiting for a first item avoids reading an
        // empty adapter.
        waitUntil(() -> photoList(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    @Test
    public void photosAreGroupedUnderTheirNearestWaypoint() throws Exception {
        RecyclerView list = photoList(openTabWithStoredPhotos());
        // Five of the six stored photos appear; two share the Parking group at positions 1 and 2.
        assertEquals(Arrays.asList("Parking", "photo", "photo", "Stage 1", "photo", "Cache", "photo", "Other", "photo"),
                shown(list));
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        View second = list.findViewHolderForAdapterPosition(2).itemView;
        // Same top, and the second starts right of the first: thumbnails sit side by side, more
        // than one per row.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() >= first.getRight());
    }

    @Test
    public void tappedPhotoOpensFullScreenUprightAndZoomsOnDoubleTap() throws Exception {
        CacheActivity activity = openTabWithStoredPhotos();
        ExifInterface exif = new ExifInterface(new File(photoDir(), "GC1234_6.jpg").getPath());
        // The stored file is marked as turned 90 degrees before it is opened, and the full-screen
        // view must follow this tag.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Position 2 is the second Parking thumbnail, the file just tagged.
        photoList(activity).findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());

        PhotoActivity photos = start(PhotoActivity.class, intent);
        ViewPager pager = (ViewPager) photos.findViewById(R.id.pager);
        // There is one page for each of the five photos in the grid, with headers left out, and
        // the tapped second photo is page 1.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ImageView page = null;
        // The current page is the child whose left edge sits at the pager's scroll offset; its
        // neighbours are laid out beside it.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = (ImageView) pager.getChildAt(i);
            }
        }
        ImageView shown = page;
        waitUntil(() -> shown.getDrawable() != null);
        // The 40 by 30 image turned 90 degrees is 30 wide and 40 high.
        assertEquals(30, shown.getDrawable().getIntrinsicWidth());   // 40 x 30, turned upright
        assertEquals(40, shown.getDrawable().getIntrinsicHeight());
        float before = scale(shown);
        // Two taps 100 ms apart at the centre, each a down and an up 10 ms apart, form one double
        // tap.
        long t = SystemClock.uptimeMillis();
        float x = shown.getWidth() / 2f;
        float y = shown.getHeight() / 2f;
        for (int tap = 0; tap < 2; tap++) {
            shown.dispatchTouchEvent(MotionEvent.obtain(t, t + tap * 100, MotionEvent.ACTION_DOWN, x, y, 0));
            shown.dispatchTouchEvent(MotionEvent.obtain(t, t + tap * 100 + 10, MotionEvent.ACTION_UP, x, y, 0));
        }
        // A double tap zooms to 2.5 times the fitted scale.
        assertEquals(2.5f * before, scale(shown), 0.01f);
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // The horizontal scale of the image matrix is taken as the zoom.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void withoutCameraTheTabSaysSo() throws Exception {
        setUpCache();
        CacheActivity activity = start(CacheActivity.class);
        showPhotosTab(activity);
        activity.findViewById(R.id.fab_photo).performClick();
        idle();
        // With no camera feature set up, nothing is started and a snackbar shows the no_camera
        // text.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_camera), SnackbarManager.getCurrentSnackbar().getText().toString());
    }
}
