/*
 * Read-only payload type that is also its own BaseJsonData type argument, so the wrapped data has
 * this same shape. All four fields are strings, including the rest start and end times, and they
 * have getters only.
 */
package com.veltatra.manager.Bean.jsondata;

/**
 * 检查未结束的勤务
 */
public class DataCheckNotFinishedPatrol extends BaseJsonData<DataCheckNotFinishedPatrol> {
    //在哪一个轨迹细节ID中出现
    private String traceDetailId;
    //在哪一个休息ID
    private String restId;
    //在存在的休息ID中对应的开始时间和结束时间
    private String restStartTime;
    private String restEndTime;

    public String getTraceDetailId() {
        return traceDetailId;
    }

    public String getRestId() {
        return restId;
    }

    public String getRestStartTime() {
        return restStartTime;
    }

    public String getRestEndTime() {
        return restEndTime;
    }
}
