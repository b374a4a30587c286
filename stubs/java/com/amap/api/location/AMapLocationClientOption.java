// A small stand-in for the AMap location SDK (com.amap.api.location) written for this project, not the real library.
package com.amap.api.location;

/**
 * How AMapLocationClient locates: which providers (mode), one fix or one every interval.
 */
public class AMapLocationClientOption {
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation = false;
    private boolean onceLocationLatest = false;
    private boolean needAddress = true;
    private boolean locationCacheEnable = true;
    private long interval = 2000;

    public enum AMapLocationMode {
        /** network positions only */
        Battery_Saving,
        /** GPS only */
        Device_Sensors,
        /** GPS and network */
        Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    /**
     * One fix, then the client stops by itself.
     */
    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    /**
     * Kept for the caller; the stand-in's one fix is already the device's latest.
     */
    public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) {
        this.onceLocationLatest = onceLocationLatest;
        return this;
    }

    /**
     * Kept for the caller; the stand-in resolves no addresses.
     */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    /**
     * Kept for the caller; the stand-in has no cache of its own beyond the device's last fix.
     */
    public AMapLocationClientOption setLocationCacheEnable(boolean locationCacheEnable) {
        this.locationCacheEnable = locationCacheEnable;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
