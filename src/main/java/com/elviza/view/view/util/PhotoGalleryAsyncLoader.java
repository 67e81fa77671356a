package com.elviza.view.view.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;

import com.elviza.view.model.Model;
import com.elviza.view.model.MyLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Optional Android-Version for loading everything in background
 */
public class PhotoGalleryAsyncLoader extends AsyncTaskLoader<List<PhotoMetadata>> {

    private List<PhotoMetadata> fullPhotoLocations;

    /**
     * Loads the device photos whose file name starts with the current cache's code, along with
     * their stored coordinates.
     */
    public PhotoGalleryAsyncLoader(Context context) {
        super(context);
    }

    @Override
    public List<PhotoMetadata> loadInBackground() {
        return getAlbumThumbnails(getContext());
    }

    /**
     * Called when there is new data to deliver to the client. The super class
     * will take care of delivering it; the implementation here just adds a
     * little more logic.
     */
    @Override public void deliverResult(List<PhotoMetadata> fullPhotoLocations) {
        // The list is kept so onReset can release it; delivery happens only while the loader is
        // started.
        this.fullPhotoLocations = fullPhotoLocations;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(fullPhotoLocations);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override protected void onStartLoading() {
        // Always reloads on start and never delivers the kept list first, so every start triggers
        // a new MediaStore query.
        forceLoad();
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override protected void onReset() {
        // The kept list is dropped after stopping, so a reset loader starts empty.
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // release the loaded photo list
        if (fullPhotoLocations != null) {
            fullPhotoLocations = null;
        }
    }

    /**
     * Reads the current cache from the Model singleton, so a current cache must be set before the
     * call.
     */
    public static List<PhotoMetadata> getAlbumThumbnails(Context context) {

        String[] projection = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.LATITUDE,
                MediaStore.Images.Media.LONGITUDE
        };

        // Matches paths whose file name begins with the code followed by an underscore, e.g.
        // ".../GC12345_1.jpg" for code GC12345. In LIKE, "_" matches any single character, so
        // "GC12345x1.jpg" (and, for code GC1234, "GC12345_1.jpg") also matches; the loop skips those.
        final String fileNamePrefix = Model.getModel().get_curCache().get_gcCode() + "_";
        final String fileNameLike = "%/" + fileNamePrefix + "%";

        final Cursor cursor = context.getContentResolver()
                .query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Images.Media.DATA + " like ?",
                        new String[] { fileNameLike },
                        null);

        // query can return null, for example when the provider is unavailable: no photos then.
        if (cursor == null) return new ArrayList<PhotoMetadata>();
        final ArrayList<PhotoMetadata> result = new ArrayList<PhotoMetadata>(cursor.getCount());

        if (cursor.moveToFirst()) {
            do {
                if (!new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))).getName().startsWith(fileNamePrefix)) continue;
                // getDouble returns 0 for NULL columns, so photos without stored coordinates get
                // the location 0,0.
                final Double latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
                final Double longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
                final int imageID = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                // Builds a content URI from the row id, which stays usable without read access to
                // the DATA path.
                final Uri fullImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(imageID));

                result.add(new PhotoMetadata(new MyLocation(latitude, longitude), fullImageUri.toString()));
            } while (cursor.moveToNext());
        }
        // Not reached if a read in the loop throws, in which case the cursor stays open.
        cursor.close();
        return result;
    }
}
