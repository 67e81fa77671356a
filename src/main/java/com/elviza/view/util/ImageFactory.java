/*
 * Builds Google Maps marker icons by compositing bitmaps. A shared marker background is decoded,
 * multiplied by a colour chosen for the cache or waypoint type, and drawn into a fresh ARGB bitmap
 * of the background's size. Cache markers then get a second layer: a smiley when found, or
 * otherwise a type-specific icon. Waypoint markers carry only the tinted background.
 */
package com.elviza.view.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.elviza.view.R;
import com.elviza.view.model.Constants;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class ImageFactory {

    public BitmapDescriptor createImage(Constants.CacheType cacheType, Boolean found, Context context){
        // The background is decoded again on every call and copied into a separate blank bitmap of
        // the same width and height, which becomes the returned marker.
        Bitmap tintedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.markerbg);
        Bitmap bmpIconBitmap = Bitmap.createBitmap(tintedBitmap.getWidth(), tintedBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpIconBitmap);
        Paint paint = new Paint();
        int tintForCacheType = Util.getImageTintForCacheType(cacheType);
        int tintColor = context.getResources().getColor(tintForCacheType);
        // MULTIPLY scales each background channel by the tint's channel, so white areas take on
        // the tint colour and dark outlines stay dark.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        paint.setColorFilter(filter);
        canvas.drawBitmap(tintedBitmap, 0, 0, paint);

        int resourceId;
        // Multiplying by opaque white leaves every pixel unchanged, so this replaces the tint and
        // the icon is drawn in its own colours.
        paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
        if(found) {
            resourceId = R.drawable.marker_smiley;
        }
        else{
            resourceId = getDrawableResourceForType(cacheType);
        }
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        // The icon is drawn unscaled at the top-left corner, so it lines up with the background
        // only if its artwork is sized to match.
        canvas.drawBitmap(iconBitmap, 0, 0, paint);
        return BitmapDescriptorFactory.fromBitmap(bmpIconBitmap);
    }

    public BitmapDescriptor createWaypointImage(Constants.WaypointType waypointType, Boolean found, Context context){
        Bitmap tintedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.markerbg);
        Bitmap bmpIconBitmap = Bitmap.createBitmap(tintedBitmap.getWidth(), tintedBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpIconBitmap);
        Paint paint = new Paint();
        // Unlike cache markers, the tint here also depends on found, and no icon layer is drawn
        // over it.
        int tintForWaypointType = Util.getImageTintForWaypointType(waypointType, found);
        int tintColor = context.getResources().getColor(tintForWaypointType);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        paint.setColorFilter(filter);
        canvas.drawBitmap(tintedBitmap, 0,0,paint);
        return BitmapDescriptorFactory.fromBitmap(bmpIconBitmap);
    }


    /**
     * MULTI, PUZZLE and EARTH get their own icons; every other type falls back to the traditional
     * marker.
     */
    private int getDrawableResourceForType(Constants.CacheType cacheType) {
        int resourceId = R.drawable.marker_traditional;
        switch(cacheType){
            case MULTI:
                resourceId = R.drawable.marker_multi;
                break;
            case PUZZLE:
                resourceId = R.drawable.marker_mystery;
                break;
            case EARTH:
                resourceId = R.drawable.marker_earth;
                break;
        }
        return resourceId;
    }
}
