/*
 * Gson fills this envelope and subclasses bind T; callers check isSuccess before using getData,
 * which may be null.
 */
package com.veltatra.manager.Bean.jsondata;

/**
 * 接口返回的统一格式: success, msg, data
 */
public class BaseJsonData<T> {
    private boolean success;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
