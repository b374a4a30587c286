/*
 * Runs HTTP requests as RxJava Observables. Each public method only describes how to build its
 * request. request builds it when subscribed, on an io thread, adds the signed-in token, executes
 * it and parses the JSON reply with Gson into the given class, delivering it on the main thread.
 * One OkHttpClient and one Gson are shared through the lazily created singleton. A non-2xx reply
 * or an empty parse ends in onError, so subscribers never receive a null result.
 */
package com.veltatra.manager.network.rx;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.veltatra.manager.App;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求: 子线程请求, 主线程回调, 带上登录的 token, 返回的 json 转成 T
 */
public class RetrofitClient {
    /**
     * 请求头里的 token: "Authorization: Bearer xxx"
     */
    public static final String HEADER_TOKEN = "Authorization";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built client to
     * other threads.
     */
    private static volatile RetrofitClient instance;
    private final OkHttpClient mClient;
    private final Gson mGson = new Gson();

    private RetrofitClient() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    public <T> Observable<T> getAsync(Class<T> clazz, String url) {
        return getAsync(clazz, url, null, null);
    }

    public <T> Observable<T> getAsync(Class<T> clazz, String url, Map<String, String> params, Map<String, String> headers) {
        return request(clazz, () -> {
            // An unparsable url throws here inside the callable, so it reaches onError, and
            // handleException reports it as 未知错误.
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            Request.Builder builder = new Request.Builder().url(urlBuilder.build());
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
            return builder;
        });
    }

    public <T> Observable<T> postAsync(Class<T> clazz, String url, RequestBody body) {
        return request(clazz, () -> new Request.Builder().url(url).post(body));
    }

    /**
     * 表单提交
     */
    public <T> Observable<T> postAsync(Class<T> clazz, String url, HashMap<String, String> params) {
        return request(clazz, () -> {
            FormBody.Builder form = new FormBody.Builder();
            // Entries with null values are left out of the form.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
            return new Request.Builder().url(url).post(form.build());
        });
    }

    public <T> Observable<T> upload(Class<T> clazz, String url, MultipartBody body) {
        return request(clazz, () -> new Request.Builder().url(url).post(body));
    }

    /**
     * Describes a request without sending it; make runs on the io thread each time the Observable
     * is subscribed.
     */
    private interface RequestMaker {
        Request.Builder make() throws Exception;
    }

    private <T> Observable<T> request(Class<T> clazz, RequestMaker maker) {
        return Observable.fromCallable(() -> {
            Request.Builder builder = maker.make();
            // The token is read at subscription, not when the Observable is created, so a later
            // sign-in is picked up.
            String token = App.getInstance().getToken();
            if (!TextUtils.isEmpty(token)) {
                // header replaces any Authorization value a caller passed in headers.
                builder.header(HEADER_TOKEN, "Bearer " + token);
            }
            try (Response response = mClient.newCall(builder.build()).execute()) {
                // The body is read before the status check so that getErrorMessage can look for a
                // msg in error replies.
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    throw new ResultExceptionUtil.ResponseThrowable(getErrorMessage(response.code(), body), null);
                }
                T result = mGson.fromJson(body, clazz);
                if (result == null) {
                    // An empty body makes Gson return null; for example, a 200 reply with "" ends
                    // here and is shown as 数据解析错误.
                    throw new JsonParseException("empty reply");
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 服务器返回错误时, 优先使用返回内容里的 msg
     */
    private String getErrorMessage(int code, String body) {
        try {
            // For example, a 500 reply of {"msg":"x"} shows x. A missing msg gives an empty
            // string, and a non-JSON body throws and is logged. Both fall through to the status
            // code: 服务器错误(500), or the sign-in message for 401.
            String msg = new JSONObject(body).optString("msg");
            if (!TextUtils.isEmpty(msg)) {
                return msg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            return "登录已失效，请重新登录";
        }
        return "服务器错误(" + code + ")";
    }
}
