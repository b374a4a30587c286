/*
 * Keeps one server-push WebSocket on a shared OkHttp client and hands each text message to
 * MessageCallback on the main thread. init opens the socket, and its listener posts every message
 * through mHandler. destroy closes the socket, nulls mWebSocket and drops posts that have not run
 * yet, so queued messages no longer reach the callback.
 */
package com.veltatra.manager.help;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 服务器推送的WebSocket连接, 收到的消息在主线程交给 MessageCallback
 */
public class WebSocketHelper {
    private static final String TAG = "WebSocketHelper";
    private static final OkHttpClient sClient = new OkHttpClient();

    private final String mUrl;
    private final MessageCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WebSocket mWebSocket;

    public WebSocketHelper(String url, MessageCallback callback) {
        mUrl = url;
        mCallback = callback;
    }

    public void init() {
        Request request = new Request.Builder().url(mUrl).build();
        mWebSocket = sClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                mHandler.post(() -> {
                    // A message queued before destroy, or before a later init replaced mWebSocket,
                    // belongs to an old socket and is dropped here.
                    if (mWebSocket == webSocket) {
                        mCallback.onMessage(text);
                    }
                });
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.e(TAG, "onFailure: " + t);
            }
        });
    }

    public void destroy() {
        if (mWebSocket != null) {
            // 1000 is the WebSocket normal-closure code.
            mWebSocket.close(1000, null);
            mWebSocket = null;
        }
        // Clears posts that have not run yet, so no callback fires after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }

    public interface MessageCallback {
        void onMessage(String message);
    }
}
