package com.veltatra.manager.Bean.jsondata;

import java.io.Serializable;

/**
 * The web page's startLocation argument, not a server reply, so it does not extend BaseJsonData.
 */
public class DataStartLocation implements Serializable {
    private boolean isRestart;//是否需要提醒结束上一次轨迹
    private String traceId;

    /*
     * 需要提醒 - true
     * 不要提醒 - false
     * */
    public boolean isRestart() {
        return isRestart;
    }

    public String getTraceId() {
        return traceId;
    }
}
