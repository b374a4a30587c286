/*
 * Shows download progress for one file and opens the file when the download is done. startDownload
 * puts the target in the download folder for fileId, then subscribes to FileDownloadService's
 * percent stream and updates the bar and label on each value. On completion it dismisses the
 * dialog and opens the file; on error it shows a toast and dismisses. The subscription is kept in
 * mDisposable, and any dismissal disposes it, which ends a download still running.
 */
package com.veltatra.manager.weigit;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltatra.manager.R;
import com.veltatra.manager.service.FileDownloadService;
import com.veltatra.manager.ui.activity.OpenFileActivity;
import com.veltatra.manager.util.ToastUtil;

import java.io.File;

import io.reactivex.disposables.Disposable;

/**
 * 下载文件的进度弹框, 下载完成后关闭并打开文件
 */
public class DownloadFileDialog extends Dialog {

    private TextView mTitleView;
    private ProgressBar mProgressBar;
    private TextView mProgressView;
    private Disposable mDisposable;

    public DownloadFileDialog(Context context) {
        super(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_file, null);
        mTitleView = view.findViewById(R.id.tv_title);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mProgressView = view.findViewById(R.id.tv_progress);
        setContentView(view);

        Window win = getWindow();
        // The window fills the screen width, and its height follows the content.
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 关闭弹框即取消下载
        setOnDismissListener(dialog -> {
            if (mDisposable != null) mDisposable.dispose();
        });
    }

    public void startDownload(String fileId, String fileName, String url) {
        mTitleView.setText(fileName);
        File file = new File(OpenFileActivity.getDownloadDir(getContext(), fileId), fileName);
        // Each value is a percent, shown on the bar and as text such as "42%".
        mDisposable = FileDownloadService.download(url, file).subscribe(progress -> {
            mProgressBar.setProgress(progress);
            mProgressView.setText(progress + "%");
        }, throwable -> {
            throwable.printStackTrace();
            ToastUtil.show("文件下载失败");
            dismiss();
        }, () -> {
            // Dismissing first disposes a subscription that has already completed, which has no
            // effect; then the file opens.
            dismiss();
            OpenFileActivity.openFile(getContext(), file);
        });
    }
}
