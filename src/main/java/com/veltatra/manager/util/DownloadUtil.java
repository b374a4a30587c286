package com.veltatra.manager.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.veltatra.manager.App;
import com.veltatra.manager.network.rx.RetrofitClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载安装包, 进度和结果在主线程回调
 */
public class DownloadUtil {
    private static final String TAG = "DownloadUtil";
    public static final String FILE_PROVIDER_AUTHORITY = "com.veltatra.manager.fileprovider";

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient mClient = new OkHttpClient();
    private Call mCall;
    private DownloadUtilsCallBack mCallBack;
    private volatile boolean isOnDownloadApp = false;

    public DownloadUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public boolean isOnDownloadApp() {
        return isOnDownloadApp;
    }

    /**
     * Saves url into the app's external Download folder as fileName. Progress is in KB, so
     * progress * 100 stays in int range for any APK; type (the total in KB) is at least 1.
     */
    public void downloadAPK(String url, String fileName, String versionName, DownloadUtilsCallBack callBack) {
        isOnDownloadApp = true;
        mCallBack = callBack;
        Log.d(TAG, "download " + versionName + ": " + url);
        File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);

        Request.Builder builder = new Request.Builder().url(url);
        String token = App.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.header(RetrofitClient.HEADER_TOKEN, "Bearer " + token);
        }
        mCall = mClient.newCall(builder.build());
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onFail(file);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        onFail(file);
                        return;
                    }
                    saveFile(body, file);
                    Uri uri = FileProvider.getUriForFile(mContext, FILE_PROVIDER_AUTHORITY, file);
                    mMainHandler.post(() -> {
                        isOnDownloadApp = false;
                        if (mCallBack != null) mCallBack.downLoadApkSuccess(uri);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    onFail(file);
                }
            }
        });
    }

    private void saveFile(ResponseBody body, File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        int totalKb = (int) Math.max(1, body.contentLength() / 1024);
        long read = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                read += len;
                int progressKb = (int) Math.min(totalKb, read / 1024);
                int percent = progressKb * 100 / totalKb;
                // only a new percentage is posted, so the main thread is not flooded
                if (percent != lastPercent) {
                    lastPercent = percent;
                    mMainHandler.post(() -> {
                        if (mCallBack != null) mCallBack.updateProgress(progressKb, totalKb, 0);
                    });
                }
            }
            out.flush();
        }
    }

    private void onFail(File file) {
        file.delete();
        mMainHandler.post(() -> {
            isOnDownloadApp = false;
            if (mCallBack != null) mCallBack.downLoadApkFail();
        });
    }

    /**
     * Stops a running download; no callback is called afterwards.
     */
    public void clean() {
        mCallBack = null;
        mMainHandler.removeCallbacksAndMessages(null);
        if (mCall != null) mCall.cancel();
        isOnDownloadApp = false;
    }

    public interface DownloadUtilsCallBack {
        /**
         * progress and type are KB done and KB in all (type >= 1); errorCode is 0.
         */
        void updateProgress(int progress, int type, int errorCode);

        void downLoadApkSuccess(Uri APKUri);

        void downLoadApkFail();
    }
}
