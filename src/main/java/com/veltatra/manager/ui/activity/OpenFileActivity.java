/*
 * Downloads one file and opens it in another app that can view it. launch packs the file id, URL,
 * name and preview flag into extras. initData picks a folder from the flag, subscribes to
 * FileDownloadService.download for percentage updates and calls openFile when the download
 * completes. getDownloadDir and openFile are static, so other code can find a downloaded file and
 * open it the same way. The subscription is kept in mDisposable so that onDestroy can stop the
 * download.
 */
package com.veltatra.manager.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.veltatra.manager.R;
import com.veltatra.manager.base.BaseActivity;
import com.veltatra.manager.service.FileDownloadService;
import com.veltatra.manager.util.DownloadUtil;
import com.veltatra.manager.util.ToastUtil;

import java.io.File;

import io.reactivex.disposables.Disposable;

/**
 * 下载文件并用手机上的应用打开.
 * 预览(preview)时文件放在缓存目录, 否则放在应用的 Download 目录中保留
 */
public class OpenFileActivity extends BaseActivity {

    private static final String EXTRA_FILE_ID = "EXTRA_FILE_ID";
    private static final String EXTRA_URL = "EXTRA_URL";
    private static final String EXTRA_FILE_NAME = "EXTRA_FILE_NAME";
    private static final String EXTRA_PREVIEW = "EXTRA_PREVIEW";

    private Disposable mDisposable;

    /**
     * Non-preview form: the file is kept in the app's Download folder rather than the cache.
     */
    public static void launch(Context context, String fileId, String url, String fileName) {
        launch(context, fileId, url, fileName, false);
    }

    public static void launch(Context context, String fileId, String url, String fileName, boolean preview) {
        context.startActivity(new Intent(context, OpenFileActivity.class)
                .putExtra(EXTRA_FILE_ID, fileId)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_FILE_NAME, fileName)
                .putExtra(EXTRA_PREVIEW, preview));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_file;
    }

    @Override
    protected void initData(Bundle savedInstanceState, Intent intent) {
        String fileId = intent.getStringExtra(EXTRA_FILE_ID);
        String url = intent.getStringExtra(EXTRA_URL);
        String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
        boolean preview = intent.getBooleanExtra(EXTRA_PREVIEW, false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleView = findViewById(R.id.tv_center_title);
        titleView.setText(fileName);
        toolbar.setNavigationOnClickListener(v -> finish());
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        TextView statusView = findViewById(R.id.tv_status);

        // Files are grouped in a subfolder named after fileId, so two files with the same name but
        // different ids do not overwrite each other.
        File dir = preview ? new File(getCacheDir(), fileId) : getDownloadDir(this, fileId);
        File file = new File(dir, fileName);
        mDisposable = FileDownloadService.download(url, file).subscribe(progress -> {
            progressBar.setProgress(progress);
            statusView.setText("正在下载 " + progress + "%");
        }, throwable -> {
            throwable.printStackTrace();
            statusView.setText("文件下载失败");
        }, () -> {
            progressBar.setProgress(100);
            statusView.setText("下载完成");
            // The activity finishes right after starting the viewer, so pressing back in the
            // viewer returns to the screen that launched this one.
            openFile(this, file);
            finish();
        });
    }

    /**
     * 文件下载保存的目录: 应用的 Download 目录下按文件 id 分开
     */
    public static File getDownloadDir(Context context, String fileId) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileId);
    }

    /**
     * 用手机上能打开该类型文件的应用打开
     */
    public static void openFile(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, DownloadUtil.FILE_PROVIDER_AUTHORITY, file);
        String name = file.getName();
        // The text after the last dot becomes the extension: "Report.PDF" gives "pdf". A name
        // without a dot uses the whole lower-cased name, which usually matches no MIME type.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null) type = "*/*";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        // This grant is what gives the viewing app read access to the FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show("没有可以打开该文件的应用");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the download, so no callback runs after the screen is gone, including
        // the one that starts the viewer.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
