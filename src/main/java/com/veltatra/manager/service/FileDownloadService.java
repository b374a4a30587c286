/*
 * Downloads files in the background into the app's external Download folder, with one OkHttp call
 * per start request. launch starts the service with a url and a name. onStartCommand resolves the
 * target file, subscribes to download and counts the running downloads; the last one to end, by
 * success or failure, stops the service. download is public and static, so other code can also
 * subscribe to it directly for progress.
 */
package com.veltatra.manager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.veltatra.manager.App;
import com.veltatra.manager.network.rx.RetrofitClient;
import com.veltatra.manager.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 后台下载文件到手机的下载目录(应用的 Download 文件夹), 完成后提示
 */
public class FileDownloadService extends Service {

    private static final String EXTRA_URL = "EXTRA_URL";
    private static final String EXTRA_FILE_NAME = "EXTRA_FILE_NAME";

    /**
     * Separate from RetrofitClient's client, so it uses OkHttp's default timeouts.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Changed only in onStartCommand and in callbacks observed on the main thread, so it needs no
     * locking.
     */
    private int mDownloadingCount = 0;

    /**
     * Starts through the application context, so callers need no Context of their own.
     */
    public static void launch(String url, String fileName) {
        Context context = App.getInstance();
        context.startService(new Intent(context, FileDownloadService.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_FILE_NAME, fileName));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra(EXTRA_URL);
        String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
        // 没有文件名时用链接的最后一段
        if (TextUtils.isEmpty(fileName)) {
            // For example, a url ending in /files/report.pdf gives report.pdf.
            fileName = Uri.parse(url).getLastPathSegment();
        }
        final File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);

        mDownloadingCount++;
        ToastUtil.show("开始下载：" + fileName);
        // Progress values are ignored here; only the end of the download matters.
        download(url, file).subscribe(progress -> {
        }, throwable -> {
            throwable.printStackTrace();
            ToastUtil.show("下载失败：" + file.getName());
            onDownloadEnd();
        }, () -> {
            ToastUtil.show("文件已下载至：" + file.getAbsolutePath());
            onDownloadEnd();
        });
        // The system does not recreate the service after killing it, so unfinished downloads are
        // not resumed.
        return START_NOT_STICKY;
    }

    private void onDownloadEnd() {
        mDownloadingCount--;
        // A second start while a download runs raises the count to 2, so the service stays up
        // until both downloads end.
        if (mDownloadingCount <= 0) {
            stopSelf();
        }
    }

    /**
     * 下载 url 到 file(带上登录的 token), 子线程下载, 主线程依次收到进度(0-100)和完成
     */
    public static Observable<Integer> download(String url, File file) {
        return Observable.<Integer>create(emitter -> {
            Request.Builder builder = new Request.Builder().url(url);
            String token = App.getInstance().getToken();
            if (!TextUtils.isEmpty(token)) {
                builder.header(RetrofitClient.HEADER_TOKEN, "Bearer " + token);
            }
            try (Response response = CLIENT.newCall(builder.build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    // Thrown inside create, so the subscriber's onError receives it.
                    throw new IOException("下载失败(" + response.code() + ")");
                }
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                // contentLength is -1 when the size is unknown, and progress then stays 0.
                long total = body.contentLength();
                long current = 0;
                // Starting at -1 makes the first chunk always emit a value.
                int lastProgress = -1;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    // If the subscriber is disposed, the return skips onComplete. The
                    // try-with-resources still closes both streams, and the partly written file
                    // stays on disk.
                    while ((len = in.read(buffer)) != -1) {
                        // 界面已关闭, 不再下载
                        if (emitter.isDisposed()) return;
                        out.write(buffer, 0, len);
                        current += len;
                        // For example, a total of 200000 bytes with 8192 read gives 4. The value
                        // only changes between 0 and 100, so onNext fires at most 101 times.
                        int progress = total > 0 ? (int) (current * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            emitter.onNext(progress);
                        }
                    }
                }
            }
            // Reached only after the whole body has been written.
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
