// Stand-in for Google Play services location, written for this project with only what its code calls.
package com.google.android.gms.location;

/**
 * How often and how precisely updates are wanted. The interval becomes the LocationManager's
 * minimum time between updates.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long mInterval = 60 * 1000;
    // Kept as asked for; the LocationManager path has no use for them.
    private long mFastestInterval = mInterval;
    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }
}
