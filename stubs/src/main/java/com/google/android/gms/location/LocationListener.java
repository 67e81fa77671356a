// Stand-in for Google Play services location, written for this project with only what its code calls.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
