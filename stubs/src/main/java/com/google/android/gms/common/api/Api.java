// Stand-in for Google Play services (base), written for this project with only what its code calls.
package com.google.android.gms.common.api;

/**
 * Names an API a GoogleApiClient is built with, e.g. LocationServices.API.
 */
public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }
}
