// A small stand-in for the AMap location SDK (com.amap.api.location) written for this project, not the real library.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
