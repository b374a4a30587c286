/*
 * Keeps a ready-made DWebView so that a page can open without waiting for one to be built. init
 * builds one on the application Context, but only when the list is empty, so the list never holds
 * more than one. getWebView hands that view out and points its MutableContextWrapper at the
 * caller's Context; when the list is empty it builds a fresh view. removeWebView detaches and
 * destroys a view. The singleton and its list are used without any locking.
 */
package com.veltatra.manager.util;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import java.util.ArrayList;
import java.util.List;

import wendu.dsbridge.DWebView;

/**
 * WebView 预创建: init 时先建好一个, 打开网页时直接取用, 用时再换成当前界面的 Context
 */
public class WebViewPool {

    private static WebViewPool instance;
    private final List<DWebView> mAvailable = new ArrayList<>();

    public static WebViewPool getInstance() {
        if (instance == null) {
            instance = new WebViewPool();
        }
        return instance;
    }

    /**
     * 预先创建一个 WebView(需在主线程调用)
     */
    public static void init(Context context) {
        WebViewPool pool = getInstance();
        if (pool.mAvailable.isEmpty()) {
            // The application Context is used so that the waiting view holds on to no screen.
            pool.mAvailable.add(pool.createWebView(context.getApplicationContext()));
        }
    }

    /**
     * 取一个 WebView, 其 Context 换成 context; 池中没有时新建
     */
    public DWebView getWebView(Context context) {
        if (mAvailable.isEmpty()) {
            return createWebView(context);
        }
        DWebView webView = mAvailable.remove(0);
        ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
        return webView;
    }

    /**
     * 从父布局移除, 清除缓存和历史后销毁
     */
    public void removeWebView(ViewGroup parent, DWebView webView) {
        if (parent != null) {
            parent.removeView(webView);
        }
        // This takes the view out of the list if it is still there and does nothing otherwise, so
        // a destroyed view is never handed out again.
        mAvailable.remove(webView);
        webView.stopLoading();
        webView.clearCache(true);
        webView.clearHistory();
        webView.destroy();
    }

    private DWebView createWebView(Context context) {
        // The wrapper is what lets getWebView swap the Context later without rebuilding the view.
        DWebView webView = new DWebView(new MutableContextWrapper(context));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        return webView;
    }
}
