/*
 * Screen for clearing local data. onResume measures the trace-log directory and shows its size.
 * Three rows act on it: one cleans the file cache after a confirmation, one drops the pooled web
 * view, and one clears all of the app's user data after a confirmation. The bound field and click
 * methods are package-private because ClearCacheActivity_ViewBinding, in the same package, assigns
 * and calls them directly.
 */
package com.veltatra.manager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxFileTool;
import com.veltatra.manager.AppConstant;
import com.veltatra.manager.R;
import com.veltatra.manager.base.BaseActivity;
import com.veltatra.manager.util.DeviceUtil;
import com.veltatra.manager.util.ToastUtil;
import com.veltatra.manager.util.WebViewPool;
import com.veltatra.manager.weigit.CommConfirmDialog;

import wendu.dsbridge.DWebView;

/**
 * 清除缓存
 */
public class ClearCacheActivity extends BaseActivity {
    /**
     * Set by ClearCacheActivity_ViewBinding when the views are bound, and null again after unbind.
     */
    @BindView(R.id.tv_cache_size)
    TextView mCacheSizeView;//缓存大小

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ClearCacheActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clear_cache;
    }

    @Override
    protected void initData(Bundle savedInstanceState, Intent data) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleView = findViewById(R.id.tv_center_title);
        titleView.setText("清除缓存");
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Measuring on each resume keeps the size current when the user comes back to this screen.
        setCacheSizeView();
    }

    private void setCacheSizeView() {
        // Only the trace-log directory is measured, while the file-cache row cleans the root
        // directory.
        long size = RxFileTool.getFileAllSize(AppConstant.SDCard.getTraceLogDir());
        // Zero is written as "0B" directly instead of going through byte2FitSize.
        if (size == 0) {
            mCacheSizeView.setText("0B");
        } else {
            mCacheSizeView.setText(RxDataTool.byte2FitSize(size));
        }
    }

    @OnClick(R.id.rl_clear_file_cache)
    void clearFileCacheClick() {
        new CommConfirmDialog(this)
                .setTitle("清除文件缓存")
                .setMessage("确定清除文件缓存吗？")
                .setOnPositiveClickListener(() -> {
                    // The toast and the size refresh happen only when the clean reports success;
                    // otherwise nothing is shown.
                    if (RxFileTool.cleanCustomCache(AppConstant.SDCard.getRootDir())) {
                        ToastUtil.show("清除成功");
                        setCacheSizeView();
                    }
                })
                .show();
    }

    @OnClick(R.id.rl_clear_webview_cache)
    void clearWebviewCacheClick() {
        // The pool is asked for a web view for this activity; if it returns one, that view and its
        // parent go to removeWebView.
        DWebView webView = WebViewPool.getInstance().getWebView(ClearCacheActivity.this);
        if (webView != null) {
            WebViewPool.getInstance().removeWebView((ViewGroup) webView.getParent(), webView);
        }
        // The toast shows even when the pool returned no web view.
        ToastUtil.show("清除成功");
    }
    @OnClick(R.id.rl_clear_all)
    void clearAllClick() {
        new CommConfirmDialog(this)
                .setTitle("清除所有数据")
                .setMessage("确定清除该应用的所有数据吗？确定后app将会退出，请重新打开")
                .setOnPositiveClickListener(() -> {
                    // Runs only after the user confirms; the dialog text warns that the app will
                    // then exit.
                    DeviceUtil.clearAppUserData(getPackageName());
                })
                .show();
    }

}
