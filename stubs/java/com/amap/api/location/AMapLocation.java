// A small stand-in for the AMap location SDK (com.amap.api.location) written for this project, not the real library.
package com.amap.api.location;

import android.location.Location;

/**
 * A position fix: the device's Location as the client delivers it.
 */
public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
