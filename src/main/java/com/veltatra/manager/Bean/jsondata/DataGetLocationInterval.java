/*
 * Intervals for storing and uploading GPS points, kept as strings under snake_case JSON keys and
 * converted to ints on request. Each getter falls back to 0 when a string fails
 * RxDataTool.isNumber, so callers should treat 0 as unset.
 */
package com.veltatra.manager.Bean.jsondata;

import com.google.gson.annotations.SerializedName;
import com.vondear.rxtool.RxDataTool;

/**
 * 获取到的时间间隔
 */
public class DataGetLocationInterval extends BaseJsonData<DataGetLocationInterval> {
    //存储GPS的时间间隔
    @SerializedName("map_point_frequency")
    private String mapPointFrequency;
    //上传GPS的时间间隔
    @SerializedName("map_point_upload_frequency")
    private String mapPointUploadFrequency;

    /**
     * Gives the number of stored points per upload as the upload interval divided by the storage
     * interval, using integer division. For example, 60 and 5 give 12, and 60 and 7 give 8. A zero
     * storage interval returns 0 instead of dividing.
     */
    public int getUploadListSize() {
        if (RxDataTool.isNumber(mapPointUploadFrequency) && RxDataTool.isNumber(mapPointFrequency)) {
            int storageInterval = Integer.parseInt(mapPointFrequency);
            if (storageInterval == 0) {
                return 0;
            }
            return Integer.parseInt(mapPointUploadFrequency) / storageInterval;
        } else {
            return 0;
        }
    }

    public int getUploadInterval() {
        if (RxDataTool.isNumber(mapPointUploadFrequency)) {
            return Integer.parseInt(mapPointUploadFrequency);
        } else {
            return 0;
        }
    }

    public int getLocationInterval() {
        if (RxDataTool.isNumber(mapPointFrequency)) {
            return Integer.parseInt(mapPointFrequency);
        } else {
            return 0;
        }
    }


}
