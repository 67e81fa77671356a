// Stand-in for Google Play services (base), written for this project with only what its code calls.
package com.google.android.gms.common;

/**
 * Outcome of a Play services check or connection attempt. Only the codes the project switches on.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;

    private ConnectionResult() {
    }
}
