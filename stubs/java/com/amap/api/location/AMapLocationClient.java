// A small stand-in for the AMap location SDK (com.amap.api.location) written for this project, not the real library.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes its fixes from the device's LocationManager (GPS and/or network, by the option's mode):
 * the first fix is the newest last-known location, or else the first update the device reports.
 * With all of those providers switched off it delivers a failed fix (error code 12) instead.
 * In once mode it delivers that one fix and stops; otherwise it delivers the newest fix every
 * option interval until stopLocation(). Fixes reach the listener on the main thread.
 */
public class AMapLocationClient {
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;
    private boolean mStarted;
    private Location mFix;

    private final LocationListener mDeviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            boolean first = mFix == null;
            mFix = location;
            if (first) {
                mHandler.removeCallbacks(mDeliver);
                mHandler.post(mDeliver);
            }
        }
    };

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            if (!mStarted || (mFix == null && !isLocationOff())) {
                return;
            }
            AMapLocation location = mFix == null ? new AMapLocation(12) : new AMapLocation(mFix);
            if (mOption.isOnceLocation()) {
                stopLocation();
            } else {
                mHandler.postDelayed(this, mOption.getInterval());
            }
            if (mListener != null) {
                mListener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void startLocation() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mFix = null;
        for (String provider : providers()) {
            mLocationManager.requestLocationUpdates(provider, 0, 0, mDeviceListener, Looper.getMainLooper());
            Location last = mLocationManager.getLastKnownLocation(provider);
            if (last != null && (mFix == null || last.getTime() > mFix.getTime())) {
                mFix = last;
            }
        }
        mHandler.post(mDeliver);
    }

    public void stopLocation() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        mHandler.removeCallbacks(mDeliver);
        mLocationManager.removeUpdates(mDeviceListener);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private boolean isLocationOff() {
        for (String provider : providers()) {
            if (mLocationManager.isProviderEnabled(provider)) {
                return false;
            }
        }
        return true;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        AMapLocationClientOption.AMapLocationMode mode = mOption.getLocationMode();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        providers.retainAll(mLocationManager.getAllProviders());
        return providers;
    }
}
