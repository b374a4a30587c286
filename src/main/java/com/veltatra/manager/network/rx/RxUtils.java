/*
 * Bridges RxJava streams to plain callbacks. getDefaultSubscriber forwards each value and turns
 * any error into a ResponseThrowable. asyncRun runs one task on an io thread and then another on
 * the main thread.
 */
package com.veltatra.manager.network.rx;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {

    /**
     * 把请求结果交给回调, 任何失败都转成 ResponseThrowable
     */
    public static <T> Observer<T> getDefaultSubscriber(RxCallBack<T> callBack) {
        return new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(T t) {
                callBack.onSucessed(t);
            }

            @Override
            public void onError(Throwable e) {
                // handleException returns server ResponseThrowables as they are and wraps every
                // other error.
                callBack.onFailed(ResultExceptionUtil.handleException(e));
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * background 在子线程执行, 完成后 thenOnMain 在主线程执行
     */
    public static void asyncRun(Runnable background, Runnable thenOnMain) {
        Observable.fromCallable(() -> {
            background.run();
            // RxJava 2's fromCallable must not produce null, so a value is returned.
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> thenOnMain.run(), Throwable::printStackTrace);
    }
}
