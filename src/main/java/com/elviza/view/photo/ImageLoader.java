package com.elviza.view.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads photos from content or file URIs into ImageViews in the background, scaled down to about
 * the view's (or else the screen's) size, upright by their EXIF orientation, and keeps the last
 * ones in a small memory cache.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    private final Context mContext;
    private final LruCache<String, Bitmap> mMemoryCache;
    /** The URI each view should show last, so a late result for an earlier URI is dropped. */
    private final Map<ImageView, String> mImageViews = new WeakHashMap<ImageView, String>();
    private final int mScreenSize;

    public ImageLoader(Context context) {
        mContext = context.getApplicationContext();
        // An eighth of the heap, in kilobytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mScreenSize = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public void DisplayImage(String uri, ImageView imageView) {
        mImageViews.put(imageView, uri);
        Bitmap bitmap = mMemoryCache.get(uri);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(null);
            // A view that is not laid out yet (a new pager page) is sized by the screen.
            int size = Math.max(imageView.getWidth(), imageView.getHeight());
            new LoadImageTask(imageView, uri, size > 0 ? size : mScreenSize).execute();
        }
    }

    /**
     * Turns the bitmap upright by the EXIF orientation of the photo at the URI (a MediaStore
     * content URI or a file URI). A null bitmap, or one that needs no turn, is returned as it is.
     */
    public static Bitmap rotateBitmapIfNecessary(Bitmap bitmap, Uri uri, Context context) throws IOException {
        if (bitmap == null) {
            return null;
        }
        ExifInterface exif = readExif(uri, context);
        if (exif == null) {
            return bitmap;
        }

        int degrees;
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Reads EXIF from the file path; for a content URI from the resolver's stream (API 24+) or,
     * on older systems, from the file path the MediaStore records. Null if no path is known.
     */
    private static ExifInterface readExif(Uri uri, Context context) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new ExifInterface(uri.getPath());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                return new ExifInterface(in);
            } finally {
                in.close();
            }
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return path == null ? null : new ExifInterface(path);
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the longer side at least
     * reqSize pixels.
     */
    private static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqSize) throws IOException {
        ContentResolver resolver = context.getContentResolver();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }

        int longerSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longerSide / (sampleSize * 2) >= reqSize) {
            sampleSize *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        private final WeakReference<ImageView> mImageViewReference;
        private final String mUri;
        private final int mSize;

        LoadImageTask(ImageView imageView, String uri, int size) {
            mImageViewReference = new WeakReference<ImageView>(imageView);
            mUri = uri;
            mSize = size;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                Uri uri = Uri.parse(mUri);
                Bitmap bitmap = decodeSampledBitmap(mContext, uri, mSize);
                bitmap = rotateBitmapIfNecessary(bitmap, uri, mContext);
                if (bitmap != null) {
                    mMemoryCache.put(mUri, bitmap);
                }
                return bitmap;
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "Could not load " + mUri + ": " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = mImageViewReference.get();
            if (bitmap != null && imageView != null && mUri.equals(mImageViews.get(imageView))) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
