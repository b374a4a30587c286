/*
 * Downloads an installer into the app's external Download folder. It reports progress, failure, or
 * a FileProvider URI for the finished file through DownloadUtilsCallBack. downloadAPK sets
 * isOnDownloadApp and keeps the subscription. The completion and error callbacks clear the flag,
 * and clean disposes the subscription and clears it as well.
 */
package com.veltatra.manager.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.veltatra.manager.service.FileDownloadService;

import java.io.File;

import io.reactivex.disposables.Disposable;

/**
 * 下载安装包, 进度和结果在主线程回调
 */
public class DownloadUtil {
    private static final String TAG = "DownloadUtil";
    /**
     * FaceCheckActivity and OpenFileActivity use this same authority when they build FileProvider
     * URIs.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.veltatra.manager.fileprovider";

    private final Context mContext;
    private Disposable mDownload;
    /**
     * True from the start of downloadAPK until the download completes, fails or clean is called;
     * callers can check it before starting another download.
     */
    private boolean isOnDownloadApp = false;

    public DownloadUtil(Context context) {
        // Only the application context is kept, so an instance never holds on to an Activity.
        mContext = context.getApplicationContext();
    }

    public boolean isOnDownloadApp() {
        return isOnDownloadApp;
    }

    /**
     * Saves url into the app's external Download folder as fileName, through
     * FileDownloadService.download; progress is the percentage, with type 100.
     */
    public void downloadAPK(String url, String fileName, String versionName, DownloadUtilsCallBack callBack) {
        isOnDownloadApp = true;
        Log.d(TAG, "download " + versionName + ": " + url);
        File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        mDownload = FileDownloadService.download(url, file).subscribe(
                progress -> callBack.updateProgress(progress, 100, 0),
                e -> {
                    e.printStackTrace();
                    // The partial file is deleted, so a failed download leaves no incomplete
                    // installer behind.
                    file.delete();
                    isOnDownloadApp = false;
                    callBack.downLoadApkFail();
                },
                () -> {
                    isOnDownloadApp = false;
                    callBack.downLoadApkSuccess(FileProvider.getUriForFile(mContext, FILE_PROVIDER_AUTHORITY, file));
                });
    }

    /**
     * Stops a running download; no callback is called afterwards.
     */
    public void clean() {
        if (mDownload != null) mDownload.dispose();
        isOnDownloadApp = false;
    }

    public interface DownloadUtilsCallBack {
        /**
         * progress is the percentage done and total is 100; errorCode is 0.
         */
        void updateProgress(int progress, int total, int errorCode);

        void downLoadApkSuccess(Uri APKUri);

        void downLoadApkFail();
    }
}
