/*
 * Turns any request error into a ResponseThrowable whose message can be shown to the user, keeping
 * the original error as its cause. Errors that already are ResponseThrowable pass through
 * unchanged, such as the server replies RetrofitClient rejects.
 */
package com.veltatra.manager.network.rx;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 把请求中的各种异常转成用户能看懂的提示
 */
public class ResultExceptionUtil {

    public static ResponseThrowable handleException(Throwable e) {
        if (e instanceof ResponseThrowable) {
            return (ResponseThrowable) e;
        }
        String message;
        if (e instanceof SocketTimeoutException) {
            message = "网络连接超时，请稍后重试";
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            message = "网络连接失败，请检查网络";
        } else if (e instanceof JsonParseException) {
            message = "数据解析错误";
        } else if (e instanceof IOException) {
            message = "网络异常，请稍后重试";
        } else {
            message = "未知错误";
        }
        return new ResponseThrowable(message, e);
    }

    public static class ResponseThrowable extends Exception {

        public ResponseThrowable(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
