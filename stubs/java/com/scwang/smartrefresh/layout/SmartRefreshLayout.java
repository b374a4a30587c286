// A small stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout) written for this project, not the real library.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content view (from XML). It draws no header or footer: autoRefresh() and
 * autoLoadMore() do what a pull down or a pull up does, entering the refreshing or loading state
 * and calling the listener, until finishRefresh()/finishLoadMore() end it.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mNoMoreData;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    /**
     * As a pull down: starts refreshing and calls the refresh listener. False when refresh is
     * disabled or a refresh or load is already running.
     */
    public boolean autoRefresh() {
        if (!mEnableRefresh || mRefreshing || mLoading) {
            return false;
        }
        mRefreshing = true;
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
        return true;
    }

    /**
     * As a pull up: starts loading and calls the load-more listener. False when load more is
     * disabled, no more data was reported, or a refresh or load is already running.
     */
    public boolean autoLoadMore() {
        if (!mEnableLoadMore || mNoMoreData || mRefreshing || mLoading) {
            return false;
        }
        mLoading = true;
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        mRefreshing = false;
        mNoMoreData = false;
        return this;
    }

    public SmartRefreshLayout finishRefreshWithNoMoreData() {
        mRefreshing = false;
        mNoMoreData = true;
        return this;
    }

    public SmartRefreshLayout finishLoadMore() {
        mLoading = false;
        mNoMoreData = false;
        return this;
    }

    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        mLoading = false;
        mNoMoreData = true;
        return this;
    }
}
