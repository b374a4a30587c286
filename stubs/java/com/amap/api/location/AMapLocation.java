// A small stand-in for the AMap location SDK (com.amap.api.location) written for this project, not the real library.
package com.amap.api.location;

import android.location.Location;

/**
 * A position fix: the device's Location as the client delivers it, or a failed fix with no
 * position and a non-zero error code (12: location is switched off).
 */
public class AMapLocation extends Location {
    private int mErrorCode;

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(int errorCode) {
        super("lbs");
        mErrorCode = errorCode;
    }

    /**
     * 0 for a fix.
     */
    public int getErrorCode() {
        return mErrorCode;
    }
}
