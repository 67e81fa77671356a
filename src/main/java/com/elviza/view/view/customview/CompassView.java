/*
 * Draws a compass face turned to north and, when a position is known, an arrow pointing at a
 * destination, both driven by orientation sensor events. The sensor listener is registered while
 * the view is attached and removed when it is detached. Each event computes target angles, smooths
 * them, stores them as integer rotations and triggers a redraw. onDraw turns those rotations into
 * canvas rotations about the bitmap's centre. The view stays invisible until the first event
 * arrives.
 */
package com.elviza.view.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elviza.view.R;
import com.elviza.view.model.MyLocation;

public class CompassView extends ImageView implements SensorEventListener {

  private int rotationCompass = 0;
  private int rotationArrow = 0;
  /**
   * Width of the compass bitmap; both bitmaps are rotated about the point (width/2, width/2) and
   * drawn from the top-left corner, so they are treated as squares of this size.
   */
  private int originalWidth = 1;

  private Bitmap bitmapOrgCompass = null;
  private Bitmap bitmapOrgArrow = null;
  
  private boolean showCompassFace = true;
  private boolean showCompassArrow = false;

  private SensorManager sensorManager;
  private float[] sensorValues;
  /**
   * Smoothed rotations in degrees, kept as doubles so that small changes from each event add up
   * instead of being lost to integer truncation.
   */
  private double newNorth = 0;
  private double newBearing = 0;

  private MyLocation myLocation;
  private MyLocation dest;

  public CompassView(Context context, AttributeSet attrSet) {
    super(context, attrSet);
    init(context);
  }

  public CompassView(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    setVisibility(INVISIBLE);
    // In the layout editor no sensor service is fetched, and the attach and detach hooks also skip
    // registration there.
    if (!this.getRootView().isInEditMode()) {
      sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    bitmapOrgCompass = BitmapFactory.decodeResource(getResources(), R.drawable.compassbg_darkgrey_128);
    bitmapOrgArrow = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_darkgrey_128);

    originalWidth = bitmapOrgCompass.getWidth();
  }
  
  public void setMyLocation(MyLocation loc) {
    myLocation = loc;
  }

  public void setDestination(MyLocation loc) {
    dest = loc;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (!isInEditMode()) {
      sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_FASTEST);
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (!isInEditMode()) {
      sensorManager.unregisterListener(this);
    }
  }

  @Override
  public void onDraw(@NonNull Canvas canvas) {

    // Brings both angles into 0..360 before drawing; for example, -450 becomes 270.
    int compassDegrees = rotationCompass;
    int arrowDegrees = rotationArrow;
    while(compassDegrees < 0) compassDegrees = compassDegrees + 360;
    while(compassDegrees > 360) compassDegrees = compassDegrees - 360;
    while(arrowDegrees < 0) arrowDegrees = arrowDegrees + 360;
    while(arrowDegrees > 360) arrowDegrees = arrowDegrees - 360;

    if (showCompassFace) {
      canvas.save();
      canvas.rotate(compassDegrees, originalWidth/2, originalWidth/2);
      canvas.drawBitmap(bitmapOrgCompass, 0, 0, null);
      canvas.restore();
    }

    if (showCompassArrow) {
      canvas.save();
      canvas.rotate(arrowDegrees, originalWidth/2, originalWidth/2);
      canvas.drawBitmap(bitmapOrgArrow, 0, 0, null);
      canvas.restore();
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public void setRotationCompass(int rotation) {
    this.rotationCompass = rotation;
  }

  public void setRotationArrow(int rotation) {
    this.rotationArrow = rotation;
  }

  public void setShowCompassFace(boolean show) {
    this.showCompassFace = show;
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    double bearing;
    sensorValues = event.values;
    bearing = 0;

    // The arrow appears only once a current location is set; its bearing is measured toward dest,
    // so the destination should already be set by then.
    if (myLocation != null) {
      bearing = myLocation.bearingTo(dest);
      showCompassArrow = true;
    } else {
      showCompassArrow = false;
    }

    // Jump directly on first display or large changes, otherwise smooth the rotation
    if (getVisibility() == INVISIBLE || Math.abs(-sensorValues[0] - newNorth) > 100) {
      // Azimuth is negated because the face turns against the device's heading. The arrow angle is
      // bearing minus azimuth, so heading 30 and bearing 90 give 60.
      newNorth = -sensorValues[0];
      newBearing = -(sensorValues[0] - bearing);
      setRotationCompass((int)newNorth);
      setRotationArrow((int)newBearing);
    } else {
      // Moves 5% of the way toward the new reading on each event: newNorth -90 and azimuth 100
      // give -90*0.95 - 100*0.05 = -90.5. A gap over 100 degrees jumps instead, which also covers
      // the wrap from 359 to 0.
      newNorth = newNorth * 0.95 + (-sensorValues[0]) * 0.05;
      newBearing = newBearing * 0.95 - (sensorValues[0] - bearing) * 0.05;
    }

    setRotationCompass((int)newNorth);
    setRotationArrow((int)newBearing);

    // Making the view visible redraws it, and later events call invalidate to redraw with the new
    // rotations.
    if (getVisibility() == INVISIBLE) {
      setVisibility(VISIBLE);
    } else {
      invalidate();
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {}

}
