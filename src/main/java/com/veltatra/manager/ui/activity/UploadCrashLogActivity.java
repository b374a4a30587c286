/*
 * Lets the user choose crash-log files and upload them as one archive. It lists the non-zip files
 * in the crash-log directory, and tapping a row adds or removes that file in mSelectedFiles, which
 * is shared by the row renderer, the tap handler and the upload. The upload button shows only
 * while the selection is non-empty. Upload zips the selection to a temporary archive in the same
 * directory, posts it as multipart form data and deletes the archive once either callback runs.
 */
package com.veltatra.manager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxFileTool;
import com.vondear.rxtool.RxZipTool;
import com.vondear.rxtool.view.RxToast;
import com.veltatra.manager.AppConstant;
import com.veltatra.manager.Bean.jsondata.DataUploadFile;
import com.veltatra.manager.R;
import com.veltatra.manager.base.BaseActivity;
import com.veltatra.manager.network.config.HttpConfig;
import com.veltatra.manager.network.rx.ResultExceptionUtil;
import com.veltatra.manager.network.rx.RetrofitClient;
import com.veltatra.manager.network.rx.RxCallBack;
import com.veltatra.manager.network.rx.RxUtils;
import com.veltatra.manager.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * @描述 上传日志
 */
public class UploadCrashLogActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_start_upload)
    TextView mStartUploadView;

    /**
     * Stays null when the directory has no files, because initData returns before creating it or
     * the adapter.
     */
    private List<File> mSelectedFiles;

    public static void launch(Context context) {
        Intent intent = new Intent(context, UploadCrashLogActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_crash_log;
    }

    @Override
    protected void initData(Bundle savedInstanceState, Intent intent) {
        Toolbar toolbarView = findViewById(R.id.toolbar);
        TextView centerTitleView = findViewById(R.id.tv_center_title);
        centerTitleView.setText("上传日志");
        toolbarView.setNavigationOnClickListener(v -> finish());

        // An empty listing ends setup here, so the list, the adapter and the selection list are
        // never created.
        List<File> list = RxFileTool.listFilesInDir(AppConstant.SDCard.getCrashLogDir(), false);
        if (RxDataTool.isEmpty(list)) {
            return;
        }

        // Earlier archives, including temporary ones this screen left behind, are removed from the
        // list, so a zip is never zipped again. removeAll compares File objects by path.
        List<File> zipList = RxFileTool.listFilesInDirWithFilter(AppConstant.SDCard.getCrashLogDir(), ".zip", false);
        if (!RxDataTool.isEmpty(zipList)) {
            list.removeAll(zipList);
        }

        mSelectedFiles = new ArrayList<>(list.size());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The checkbox state comes from mSelectedFiles rather than from the row's own state, so a
        // recycled row always shows the real selection.
        BaseQuickAdapter<File, BaseViewHolder> adapter = new BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_upload_log, list) {
            @Override
            protected void convert(BaseViewHolder helper, File item) {
                ImageView dirView = helper.getView(R.id.iv_dir);
                dirView.setImageResource(R.mipmap.img_file);
                CheckBox dirCbView = helper.getView(R.id.cb_dir);
                dirCbView.setChecked(mSelectedFiles.contains(item));
                helper.setText(R.id.tv_name, item.getName());
            }
        };
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            File item = adapter.getItem(position);
            if (mSelectedFiles.contains(item)) {
                // A tap toggles the file in the selection. notifyDataSetChanged then redraws every
                // checkbox, and the upload button is shown again or hidden to match.
                mSelectedFiles.remove(item);
            } else {
                mSelectedFiles.add(item);
            }
            adapter.notifyDataSetChanged();
            mStartUploadView.setVisibility(RxDataTool.isEmpty(mSelectedFiles) ? View.GONE : View.VISIBLE);
        });
    }

    @OnClick(R.id.tv_start_upload)
    void startUploadClick() {
        if (RxDataTool.isEmpty(mSelectedFiles)) {
            return;
        }

        // The archive name is the current time in whole seconds, appended straight to the
        // directory path with no separator added. For example, 12345678 ms gives "12345.zip", so
        // two uploads started within the same second get the same path.
        String tmpZipFilePath = AppConstant.SDCard.getCrashLogDir() + System.currentTimeMillis() / 1000 + ".zip";
        try {
            // Compressing can fail in two ways: a false return shows a toast, and an IOException
            // also deletes any partly written archive.
            if (RxZipTool.zipFiles(mSelectedFiles, tmpZipFilePath)) {
                //压缩成功
                File file = new File(tmpZipFilePath);
                MultipartBody.Builder builder = new MultipartBody.Builder();
                RequestBody body = RequestBody.create(MediaType.parse("application/zip"), file);
                // The archive goes in form part "files" under its own file name, next to a "type"
                // field with the value "2".
                builder.addFormDataPart("files", file.getName(), body);
                builder.addFormDataPart("type", "2");
                builder.setType(MultipartBody.FORM);
                MultipartBody multipartBody = builder.build();
                // The loading view appears only after compression succeeds, and both callbacks
                // hide it.
                showLoadingView("上传中...");

                RetrofitClient.getInstance().upload(DataUploadFile.class, HttpConfig.RequestUrl.uploadFiles(), multipartBody)
                        .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataUploadFile>() {
                            @Override
                            public void onSucessed(DataUploadFile result) {
                                hideLoadingView();
                                // The temporary archive is deleted before the null check, so it is
                                // removed whatever the response. A success shows no toast and
                                // keeps the current selection.
                                RxFileTool.deleteFile(tmpZipFilePath);
                                if (result == null) {
                                    return;
                                }
                                if (!result.isSuccess()) {
                                    ToastUtil.show(result.getMsg());
                                }
                            }

                            @Override
                            public void onFailed(ResultExceptionUtil.ResponseThrowable responseThrowable) {
                                hideLoadingView();
                                // On failure the archive is also deleted, so a retry builds a new
                                // one from the same selection.
                                RxFileTool.deleteFile(tmpZipFilePath);
                                RxToast.showToast(responseThrowable.getMessage());
                            }
                        }));
            } else {
                //压缩失败
                RxToast.showToast("文件压缩失败");
            }
        } catch (IOException e) {
            e.printStackTrace();
            RxFileTool.deleteFile(tmpZipFilePath);
            RxToast.showToast("文件压缩失败");
        }
    }
}
