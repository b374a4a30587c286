/*
 * Success and failure callbacks for getDefaultSubscriber, called on the main thread.
 */
package com.veltatra.manager.network.rx;

/**
 * 请求结果回调, 都在主线程
 */
public interface RxCallBack<T> {
    void onSucessed(T t);

    void onFailed(ResultExceptionUtil.ResponseThrowable throwable);
}
