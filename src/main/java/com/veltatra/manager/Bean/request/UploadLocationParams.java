/*
 * Turns a batch of AMap location fixes into an upload request. Each fix is copied into an
 * UploadLocation with its coordinates, fix time, accuracy and speed, kept in input order. The
 * batch as a whole gets one timestamp taken when the request is built, in seconds.
 */
package com.veltatra.manager.Bean.request;

import com.amap.api.location.AMapLocation;
import com.vondear.rxtool.RxDataTool;

import java.util.ArrayList;
import java.util.List;

public class UploadLocationParams {
    private List<UploadLocation> pointList;
    private long pointTimestamp;

    public UploadLocationParams(List<UploadLocation> pointList, long pointTimestamp) {
        this.pointList = pointList;
        this.pointTimestamp = pointTimestamp;
    }

    public static UploadLocationParams getUploadLocationParams(List<AMapLocation> aMapLocationList) {
        // When RxDataTool.isEmpty reports the list empty, no request is built and null comes back,
        // so callers must check the result before sending.
        if (RxDataTool.isEmpty(aMapLocationList)) return null;
        // Sized to the input, since each fix yields exactly one entry.
        List<UploadLocation> list = new ArrayList<>(aMapLocationList.size());
        for (AMapLocation aMapLocation : aMapLocationList) {
            list.add(UploadLocation.getUploadLocation(aMapLocation));
        }
        //时间戳单位为秒
        long timestamp = System.currentTimeMillis() / 1000;
        // The batch timestamp marks build time, not any fix time; integer division drops the
        // remainder, so 1234567 ms becomes 1234 s.
        return new UploadLocationParams(list, timestamp);
    }

    public List<UploadLocation> getPointList() {
        return pointList;
    }

    public long getPointTimestamp() {
        return pointTimestamp;
    }

    /**
     * One uploaded point, copied field by field from a fix so the request does not hold the
     * library object.
     */
    public static class UploadLocation {
        private double latitude;
        private double longitude;
        private long locTime;
        private float radius;
        private float speed;

        public UploadLocation(double latitude, double longitude, long locTime, float radius, float speed) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.locTime = locTime;
            this.radius = radius;
            this.speed = speed;
        }

        public static UploadLocation getUploadLocation(AMapLocation aMapLocation) {
            double latitude = aMapLocation.getLatitude();
            double longitude = aMapLocation.getLongitude();
            // The fix time is copied as the library returns it, with no conversion to seconds as
            // the batch timestamp gets.
            long locTime = aMapLocation.getTime();
            // The fix's accuracy value is what gets stored as radius.
            float radius = aMapLocation.getAccuracy();
            float speed = aMapLocation.getSpeed();
            return new UploadLocation(latitude, longitude, locTime, radius, speed);
        }

        /**
         * A readable summary that holds only longitude, latitude and radius, with Chinese labels;
         * time and speed are left out.
         */
        public String getFriendlyString() {
            return "{经度=" + longitude +
                    ", 纬度=" + latitude +
                    ", 半径=" + radius +
                    '}';
        }
    }
}
