/*
 * Shows one cache as a pager of four fragment pages under a sliding tab strip, and carries out the
 * actions those pages ask for over the Otto bus. Subscriber methods start other activities (clue
 * calculator, photo viewer, cache editor, camera), and their results come back through
 * onActivityResult, which stores them in fields that the two producer methods hand to subscribers
 * when the bus registration in onResume runs. A captured photo goes into a file made by
 * createImageFile, is geotagged with the last known location and is then scanned so its media URI
 * can be posted. Bus registration and a high-accuracy location observer are paired between
 * onResume and onPause, and the photo path, URI and description fragment are kept across
 * recreation through the saved-state bundle.
 */
package com.elviza.view.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elviza.view.R;
import com.elviza.view.event.EditCacheEvent;
import com.elviza.view.event.PhotoSucceededEvent;
import com.elviza.view.event.PhotoTakenEvent;
import com.elviza.view.event.StartClueCalculatorEvent;
import com.elviza.view.event.TakePhotoEvent;
import com.elviza.view.event.ViewPhotoEvent;
import com.elviza.view.event.WaypointSelectedEvent;
import com.elviza.view.model.Cache;
import com.elviza.view.model.Model;
import com.elviza.view.util.BusProvider;
import com.elviza.view.util.LocationProvider;
import com.elviza.view.view.fragment.CacheCluesFragment;
import com.elviza.view.view.fragment.CacheDescriptionFragment;
import com.elviza.view.view.fragment.CachePhotosFragment;
import com.elviza.view.view.fragment.CacheWaypointsFragment;
import com.elviza.view.view.util.SlidingTabLayout;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CacheActivity extends ActionBarActivity {
    /**
     * Request codes tell results apart in onActivityResult, so they must stay distinct from each
     * other and from REQUEST_TAKE_PHOTO, which is 1.
     */
    private static final int REQUEST_CODE_CLUE_CALCULATOR = 2;
    public static final int REQUEST_CODE_CHOOSE_WP = 3;
    private static final int REQUEST_CODE_LOG_VISIT = 4;

    /**
     * Kept as a field so page 0 reuses the same instance and so it can be stored in and restored
     * from the saved-state bundle.
     */
    private Fragment mDescriptionFragment;

    /**
     * Set from the waypoint-chooser result and handed out by produceWaypointSelectedEvent; null
     * when the chooser was cancelled.
     */
    WaypointSelectedEvent mWaypointSelectedEvent;
    /**
     * True only between a successful camera result and the next producePhotoSucceededEvent call,
     * which resets it.
     */
    private boolean mPhotoSucceeded = false;

    @InjectView(R.id.viewpager) ViewPager mViewPager;
    @InjectView(R.id.sliding_tabs) SlidingTabLayout mSlidingTabLayout;

    static final int REQUEST_TAKE_PHOTO = 1;
    private static final String CAPTURED_PHOTO_PATH_KEY = "mCurrentPhotoPath";
    private static final String CAPTURED_PHOTO_URI_KEY = "mCapturedImageURI";
    // Path to the captured photo
    private String mCurrentPhotoPath = null;
    /**
     * Written from the media scanner's callback thread and read in the Runnable that the callback
     * queues on the UI thread.
     */
    private String mMediaPhotoPath;
    // A Uri object to store the image URI
    private Uri mCapturedImageURI = null;

    // Whether high accuracy observer of LocationProvider
    // should be deleted upon onPause
    private boolean shouldDeleteObserver;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cache);

        ButterKnife.inject(this);

        // With four pages, a limit of 3 keeps every page alive from any position, e.g. from page 0
        // pages 1 to 3 are all within reach, so page fragments are not torn down while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new SamplePagerAdapter(getSupportFragmentManager()));

        // The action bar's elevation is read before being zeroed and then given to the tab strip,
        // so the bar and tabs cast one shadow instead of two.
        final float elevation = getSupportActionBar().getElevation();
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_list);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.accent));
        mSlidingTabLayout.setCustomTabView(R.layout.tab_image, R.id.title, R.id.imageView);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setOnPageChangeListener(new MySimpleOnPageChangeListener());
        ViewCompat.setElevation(mSlidingTabLayout, elevation);

        // On recreation the description fragment is looked up under the same "mDescription" key
        // that onSaveInstanceState writes, rather than making a second instance.
        if (savedInstanceState != null) {
            mDescriptionFragment = getSupportFragmentManager()
                    .getFragment(savedInstanceState, "mDescription");
        } else {
            mDescriptionFragment = new CacheDescriptionFragment();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The success flag is set for both outcomes so a cancelled capture reports false to the
        // next producer call.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            mPhotoSucceeded = (resultCode == RESULT_OK);
            if (resultCode == RESULT_OK) {
                // Geotagging runs before scanning so the scanned file already carries its GPS
                // tags.
                geotagPhoto();
                findAndPostMediaUri();
            }
        } else if (requestCode == REQUEST_CODE_CLUE_CALCULATOR){
            if (resultCode == RESULT_OK) {
                // Assumes the clue calculator always returns a non-null Intent with OK; the string
                // is stored on the shared model rather than posted.
                String value = data.getStringExtra("value");
                Model.getModel().set_clue_formula(value);
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_WP) {
            if (resultCode == RESULT_OK) {
                // A parking choice becomes an event with a null waypoint; otherwise the serial
                // number is boxed, and -10 is what arrives if the extra is absent.
                Boolean chosenParking = data.getBooleanExtra("isParking", false);
                int chosenwp = data.getIntExtra("wp_serialnr", -10);
                mWaypointSelectedEvent =
                        new WaypointSelectedEvent(chosenParking ? null : Integer.valueOf(chosenwp));
            } else {
                // Cancelling clears any earlier choice so the producer stops handing it out.
                mWaypointSelectedEvent = null;
            }
        } else if (requestCode == REQUEST_CODE_LOG_VISIT) {
            if (resultCode == RESULT_OK) {
                SnackbarManager.show(
                        Snackbar.with(this)
                                .text(getString(R.string.log_successful))
                                .type(SnackbarType.MULTI_LINE));
            }
        }
    }

    /**
     * Geotag the captured photo using the
     * most recent GPS coordinates
     */
    private void geotagPhoto() {
        try {
            // Opens the EXIF block of the file named by mCurrentPhotoPath, which
            // onTakePhotoEventFired sets to the plain file path before launching the camera.
            ExifInterface exif = new ExifInterface(mCurrentPhotoPath);

            final Location myLocation =
                    LocationProvider.getInstance().getLastLocation();

            // Without a last known location the file is left untouched and nothing is saved.
            if (myLocation != null) {
                double lat = myLocation.getLatitude();
                double lon = myLocation.getLongitude();

                // Each coordinate is written as unsigned degrees/minutes/seconds plus a separate
                // hemisphere letter, because exifConvert drops the sign.
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, exifConvert(lat));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, exifLatitudeRef(lat));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, exifConvert(lon));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, exifLongitudeRef(lon));

                // Nothing reaches the file until saveAttributes; an IOException here or in the
                // constructor is printed and the photo keeps no GPS tags.
                exif.saveAttributes();
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Geotagging not successful
        }
    }

    // Converts a latitude/longitude value
    // to deg / min / sec notation
    private String exifConvert(double value) {
        // Produces rational pairs; e.g. 10.5125, ignoring floating-point rounding, gives degrees
        // 10, remainder 630.75 - 600 = 30.75 so minutes 30, then 1845 - 1800 = 45 seconds, stored
        // as 45000/1000, yielding "10/1,30/1,45000/1000,".
        StringBuilder sb = new StringBuilder();
        // The sign is removed here; exifLatitudeRef and exifLongitudeRef carry the hemisphere
        // instead.
        value = Math.abs(value);

        int degrees = (int)value;
        value *= 60;
        value -= degrees * 60;

        int minutes = (int)value;
        value *= 60;
        value -= minutes * 60;
        // Seconds keep three decimal places by scaling by 1000 and truncating, matching the /1000
        // denominator below.
        int seconds = (int)(value * 1000);

        sb.setLength(0);
        sb.append(degrees);
        sb.append("/1,");
        sb.append(minutes);
        sb.append("/1,");
        sb.append(seconds);
        sb.append("/1000,");

        return sb.toString();
    }

    // Returns 'N' or 'S' for north or south latitude
    private String exifLatitudeRef(double latitude) {
        // Zero counts as north, since only strictly negative values map to "S".
        return latitude < 0.0d ? "S" : "N";
    }

    // Returns 'W' or 'E' for west or east longitude
    private String exifLongitudeRef(double longitude) {
        // Zero counts as east, since only strictly negative values map to "W".
        return longitude < 0.0d ? "W" : "E";
    }

    /**
     * Scans the photo that was just taken to retrieve
     *  its media URI and posts it on the bus.
     */
    protected void findAndPostMediaUri() {
        // Cleared first so a failed scan posts a null path instead of the previous photo's URI.
        mMediaPhotoPath = null;

        // the callback is executed in a separate thread,
        // so the event is posted on the UI thread.
        MediaScannerConnection.scanFile(this,
                new String[] { getCurrentPhotoPath() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                // uri is null if the file could not be scanned; the event then carries no path.
                if (uri != null) {
                    mMediaPhotoPath = uri.toString();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posting from the UI thread keeps bus subscribers, which update views,
                        // off the scanner's thread.
                        BusProvider.getInstance().post(new PhotoTakenEvent(
                                mMediaPhotoPath));
                    }
                });
            }
        });
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cache, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem logItem = menu.findItem(R.id.action_log);
        // The log action is shown only for caches whose code starts with "GC"; this assumes a
        // current cache with a non-null code is set.
        Boolean geocachingCache = Model.getModel().get_curCache().get_gcCode().startsWith("GC");
        logItem.setVisible(geocachingCache);

        MenuItem webserverItem = menu.findItem(R.id.action_webserver);
        Boolean locked = Model.getModel().get_curCache().get_locked();
        // The web-server action is hidden whenever the current cache is locked.
        webserverItem.setVisible(!locked);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int currentItem;
        // Starts true so every handled case reports the item consumed; only fall-through cases
        // take super's answer.
        boolean consumed = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                currentItem = mViewPager.getCurrentItem();
                // On any page but the first, home jumps back to page 0; only on page 0 does it
                // reach the default up handling.
                if (currentItem > 0){
                    mViewPager.setCurrentItem(0);
                } else {
                    consumed = super.onOptionsItemSelected(item);
                }
                break;
            case R.id.action_notes:
                startActivity(new Intent(this, NotesActivity.class));
                break;
            case R.id.action_log:
                Intent intent = new Intent(this, LogActivity.class);
                // Started for a result so onActivityResult can show the success snackbar under
                // REQUEST_CODE_LOG_VISIT.
                startActivityForResult(intent, REQUEST_CODE_LOG_VISIT);
                break;
            case R.id.action_latest_logs:
                startActivity(new Intent(this, LatestLogsActivity.class));
                break;
            case R.id.action_webserver:
                startActivity(new Intent(this, WebServerActivity.class));
                break;
            case R.id.action_backup:
                startActivity(new Intent(this, BackupActivity.class));
                break;
            case R.id.action_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    private void showBuyFullVersionDialog() {
        // Builds a two-button dialog: cancel just dismisses it, while upgrade opens a store page
        // through an ACTION_VIEW intent.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.upgrade_to_full_version)
                .setMessage(R.string.upgrade_to_full_version_explanation)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.elviza.view"));
                        startActivity(intent);
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Registering here also makes Otto call the producers, so results stored by
        // onActivityResult, which runs just before onResume, reach subscribers now.
        BusProvider.getInstance().register(this);
        Cache cache = Model.getModel().get_curCache();
        getSupportActionBar().setTitle(cache.get_name());

        // The flag records that an observer was really registered, so onPause unregisters only
        // what onResume added.
        if (LocationProvider.getInstance().gpsEnabled()) {
            this.shouldDeleteObserver = true;
            LocationProvider.getInstance().registerHighAccuracy(this);
        } else {
            LocationProvider.getInstance().showNoGps(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);

        if (shouldDeleteObserver) {
            LocationProvider.getInstance().unregisterHighAccuracy();
            // Reset so a later pause after a no-GPS resume does not unregister again.
            shouldDeleteObserver = false;
        }
    }

    @Override
    public void onBackPressed() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag follows FragmentPagerAdapter's naming, "android:switcher:" plus the pager's view
        // id and the item id, which here is the page position since getItemId is not overridden.
        Fragment fragment
                = fragmentManager.findFragmentByTag("android:switcher:"
                    + mViewPager.getId() + ":" + mViewPager.getCurrentItem());
        FragmentManager childFragmentManager
                = fragment.getChildFragmentManager();
        // Back first unwinds the current page's own child fragment stack; only when it is empty
        // does the activity itself go back.
        if (childFragmentManager.getBackStackEntryCount() == 0){
            super.onBackPressed();
        } else {
            childFragmentManager.popBackStack();
        }
    }

    public class SamplePagerAdapter extends FragmentPagerAdapter {
        public SamplePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getImgResource; any other position gives a null
            // fragment.
            return 4;
        }

        @Override
        public Fragment getItem(int i) {
        Fragment fragment = null;
            switch (i) {
                case 0:
                    // Page 0 returns the kept instance so state restored in onCreate or
                    // onRestoreInstanceState is the one shown; the other pages are made fresh on
                    // each call.
                    fragment = mDescriptionFragment;
                    break;
                case 1:
                    fragment = new CacheWaypointsFragment();
                    break;
                case 2:
                    fragment = new CacheCluesFragment();
                    break;
                case 3:
                    fragment = new CachePhotosFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty because the tab strip is set up in onCreate with a custom tab view
            // that has an image slot.
            return "";
        }

        public int getImgResource(int position) {
            int imgResource;
            switch (position){
                case 0:
                    imgResource = R.drawable.ic_description_white_24dp;
                    break;
                case 1:
                    imgResource= R.drawable.ic_action_flag_48;
                    break;
                case 2:
                    imgResource=R.drawable.puzzelpiece_small;
                    break;
                case 3:
                    imgResource=R.drawable.ic_action_photo;
                    break;
                default:
                    // Positions outside 0 to 3 fall back to a generic icon instead of failing.
                    imgResource= R.drawable.ic_action_about;
            }
            return imgResource;
        }

    }

    private class MySimpleOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(final int position) {
            // The up indicator shows only on page 0, where pressing home leaves the activity; on
            // other pages it is hidden, though home still returns to page 0.
            getSupportActionBar().setDisplayHomeAsUpEnabled(position == 0);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_list);
        }
    }
        /**
         * Creates an image file in the public pictures
         *  directory that will be populated by the camera app.
         *
         * @return	The new File object
         *
         * @throws IOException
         */
        private File createImageFile() throws IOException {

            // Create the image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
            // The name joins the current cache code, an underscore and a second-resolution
            // timestamp, so two captures in the same second for the same cache map to the same
            // name.
            String imageFileName =
                Model.getModel().get_curCache().get_gcCode() + "_"
                + timeStamp + ".jpg";

            // Determine the path to the photo
            File storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES + "/ElviZa");
            // Creates the ElviZa folder under the public pictures directory when needed; its
            // return value is not checked, so an existing folder is fine.
            storageDir.mkdirs();
            File image = new File(storageDir, imageFileName);
            // The empty file is created up front so the camera app has a concrete target and a
            // failure shows up as an IOException here.
            image.createNewFile();

            // Store the path in the instance variable mCurrentPhotoPath
            mCurrentPhotoPath = "file:" + image.getAbsolutePath();

            // mCurrentPhotoPath now has a "file:" prefix; the caller replaces it with the plain
            // path before the camera starts.
            return image;
        }

        @Subscribe
        public void onEditCacheEventFired(EditCacheEvent editCacheEvent){
            // Any edit request from a page opens the detail screen with no extras, so it relies on
            // the model's current cache.
            Intent intent = new Intent(this, CacheDetailActivity.class);
            startActivity(intent);
        }

        @Subscribe
        public void onTakePhotoEventFired(TakePhotoEvent takePhotoEvent){
            // show message if missing camera support
            if (!getPackageManager().hasSystemFeature(
                  PackageManager.FEATURE_CAMERA)){
                // Devices without a camera get an error snackbar and no intent is built.
                SnackbarManager.show(
                        Snackbar.with(this)
                                .colorResource(R.color.error)
                                .text(getString(R.string.no_camera))
                                .type(SnackbarType.MULTI_LINE));
            } else {

            // Create an implicit Intent for the camera
            Intent takePictureIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);

            // Test if there is an app that can handle this Intent
            if (takePictureIntent
                    .resolveActivity(getPackageManager()) != null) {

                // Stays null when createImageFile throws, which is how the code below skips
                // launching the camera after the error snackbar.
                File photoFile = null; // local variable to check for success
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    SnackbarManager.show(
                            Snackbar.with(this)
                                    .colorResource(R.color.error)
                                    .text(getString(R.string.error_taking_photo))
                                    .type(SnackbarType.MULTI_LINE));
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {

                    // The same file URI is kept as the camera's output target and, through its
                    // path, as the file to geotag and scan.
                    Uri fileUri = Uri.fromFile(photoFile);
                    setCapturedImageURI(fileUri);

                    // And this string is the actual path to the photo.
                    // It is used to write the image geographical data and
                    // to retrieve the media URI of the photo.
                    setCurrentPhotoPath(fileUri.getPath());

                    // With EXTRA_OUTPUT set, the camera writes the full image to this file instead
                    // of returning a thumbnail, which is why onActivityResult reads only the file.
                    takePictureIntent
                            .putExtra(MediaStore.EXTRA_OUTPUT,
                                    getCapturedImageURI());

                    // Call the intent to activate the camera
                    startActivityForResult(takePictureIntent,
                            REQUEST_TAKE_PHOTO);
                }
            }
            }
        }

        @Subscribe
        public void viewPhoto(ViewPhotoEvent viewPhotoEvent){
            Intent intent = new Intent(this, PhotoActivity.class);
            // The list and the starting position are passed as extras under the keys
            // "fullPhotoLocations" and "position".
            ArrayList<String> fullPhotoLocations = viewPhotoEvent.getFullPhotoLocations();
            intent.putStringArrayListExtra("fullPhotoLocations", fullPhotoLocations);
            intent.putExtra("position", viewPhotoEvent.getPosition());
            startActivity(intent);
        }

        @Subscribe
        public void startClueCalculator(StartClueCalculatorEvent startClueCalculatorEvent){
            Intent intent = new Intent(this, ClueCalculatorActivity.class);
            // The chosen formula comes back through onActivityResult and is stored on the model.
            startActivityForResult(intent, REQUEST_CODE_CLUE_CALCULATOR);
        }

        @Produce
        public WaypointSelectedEvent produceWaypointSelectedEvent(){
            // Returns the last chooser result, or null before any choice or after a cancel.
            return mWaypointSelectedEvent;
        }

        @Produce
        public PhotoSucceededEvent producePhotoSucceededEvent(){
            // The flag is read and then cleared, so after one successful capture only the first
            // call returns true.
            PhotoSucceededEvent result = new PhotoSucceededEvent(mPhotoSucceeded);
            mPhotoSucceeded = false;
            return result;
        }
        /** Saves values to the Bundle upon rotation
         * etc etc, as otherwise they would be wiped by rotation.
         */
        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {

            // Save the image path and URI
            if (mCurrentPhotoPath != null) {
                // Saved because the camera app may cause this activity to be destroyed before its
                // result arrives, and geotagging and scanning both need the path.
                savedInstanceState.putString(CAPTURED_PHOTO_PATH_KEY,
                    mCurrentPhotoPath);
            }

            if (mCapturedImageURI != null) {
                savedInstanceState.putString(CAPTURED_PHOTO_URI_KEY,
                        mCapturedImageURI.toString());
            }

            // The fragment is stored after super so the fragment manager's own state is in the
            // bundle under the same save.
            super.onSaveInstanceState(savedInstanceState);

            // Also save the description fragment
            getSupportFragmentManager().putFragment(savedInstanceState, "mDescription", mDescriptionFragment);
        }

        /** Restores the values saved
         * in onSaveInstanceState().
         */
        @Override
        protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {

            // Restore the image path and uri from the Bundle
            if (savedInstanceState.containsKey(CAPTURED_PHOTO_PATH_KEY)) {
                // Keys are checked first because each value is saved only when it was non-null.
                mCurrentPhotoPath = savedInstanceState
                    .getString(CAPTURED_PHOTO_PATH_KEY);
            }

            if (savedInstanceState.containsKey(CAPTURED_PHOTO_URI_KEY)) {
                mCapturedImageURI = Uri.parse(savedInstanceState
                    .getString(CAPTURED_PHOTO_URI_KEY));
            }

            // This runs after onCreate and replaces the description fragment it looked up with the
            // one from the same bundle entry.
            mDescriptionFragment =
                    getSupportFragmentManager().getFragment(savedInstanceState, "mDescription");

            super.onRestoreInstanceState(savedInstanceState);
    }

    // Saved instance state methods and getters/setters
    public String getCurrentPhotoPath() {
        // Read by findAndPostMediaUri to name the file to scan.
        return mCurrentPhotoPath;
    }

    public void setCurrentPhotoPath(String currentPhotoPath) {
        // Called with the plain path from the file URI, replacing the "file:" form set in
        // createImageFile.
        this.mCurrentPhotoPath = currentPhotoPath;
    }
    public Uri getCapturedImageURI() {
        // Used as the camera intent's EXTRA_OUTPUT.
        return mCapturedImageURI;
    }
    public void setCapturedImageURI(Uri capturedImageURI) {
        // Kept alongside the path so both survive recreation through the saved-state bundle.
        this.mCapturedImageURI = capturedImageURI;
    }

}
