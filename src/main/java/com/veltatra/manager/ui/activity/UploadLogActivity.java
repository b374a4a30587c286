/*
 * Lists the current account's trace-log files, leaving out any .zip archives, as a checkable list.
 * When the user taps the upload button, it zips the chosen files into one archive in the same
 * directory and uploads it as a multipart form. mSelectedFiles is the shared selection. The
 * adapter's convert reads it to set each checkbox, the item click listener toggles it and shows or
 * hides the upload button, and startUploadClick zips its contents. The temporary archive is
 * deleted after either upload callback, or after an IOException while zipping.
 */
package com.veltatra.manager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.veltatra.manager.App;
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

public class UploadLogActivity extends BaseActivity {

  public static void launch(Context context) {
    Intent intent = new Intent(context, UploadLogActivity.class);
    context.startActivity(intent);
  }

  /**
   * Injected by UploadLogActivity_ViewBinding from the layout of getLayoutId, so these fields are
   * set before initData reads them.
   */
  @BindView(R.id.recycler_view)
  RecyclerView mRecyclerView;
  @BindView(R.id.tv_start_upload)
  TextView mStartUploadView;

  /**
   * Files the user has checked. It stays null when initData returns early for an empty directory.
   */
  private List<File> mSelectedFiles;

  @Override
  protected void initData(@Nullable Bundle savedInstanceState, @NonNull Intent intent) {
    Toolbar toolbar = findViewById(R.id.toolbar);
    TextView centerTitleTextView = findViewById(R.id.tv_center_title);
    centerTitleTextView.setText("上传日志");
    toolbar.setNavigationOnClickListener((view) -> {
      finish();
    });
    // list log files, excluding previously created zip archives
    List<File> files = RxFileTool.listFilesInDir(AppConstant.SDCard.getUserTraceLogDir(App.getInstance().getAccount()), false);
    // With no files, the method returns before the adapter is attached and before mSelectedFiles
    // is created, so the screen shows an empty list.
    if(RxDataTool.isEmpty(files)) {
      return;
    }
    // Archives written into this directory by startUploadClick end in .zip, so they are removed
    // here and never offered for upload again.
    List<File> zipFiles = RxFileTool.listFilesInDirWithFilter(AppConstant.SDCard.getUserTraceLogDir(App.getInstance().getAccount()), ".zip", false);
    if(!RxDataTool.isEmpty(zipFiles)) {
      files.removeAll(zipFiles);
    }
    // The capacity matches the file count, because the selection can never hold more entries than
    // the list shows.
    mSelectedFiles = new ArrayList<>(files.size());
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    BaseQuickAdapter<File, BaseViewHolder> adapter = new BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_upload_log, files) {
      @Override
      protected void convert(BaseViewHolder helper, File item) {
        CheckBox checkBox = helper.getView(R.id.cb_dir);
        // Views are recycled, so the checked state is rebuilt from mSelectedFiles on every bind.
        // Without this, a row could keep a tick left over from another file.
        checkBox.setChecked(mSelectedFiles.contains(item));
        helper.setText(R.id.tv_name, item.getName());
      }
    };
    mRecyclerView.setAdapter(adapter);
    adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
      File file = adapter.getItem(position);
      // This toggles membership. contains and remove go through File.equals, which compares paths,
      // so the same file is never added twice.
      if(mSelectedFiles.contains(file)) {
        mSelectedFiles.remove(file);
      }else {
        mSelectedFiles.add(file);
      }
      // The whole list is rebound so that convert reapplies the checkbox state from the updated
      // selection.
      adapter.notifyDataSetChanged();
      // Selecting one file shows the button, and deselecting that same file empties the list and
      // hides it again.
      mStartUploadView.setVisibility(RxDataTool.isEmpty(mSelectedFiles) ? View.GONE : View.VISIBLE);
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_upload_log;
  }

  @OnClick(R.id.tv_start_upload)
  void startUploadClick() {
    // Guards against a click with nothing selected, including the case where mSelectedFiles was
    // never created.
    if(RxDataTool.isEmpty(mSelectedFiles)) {
      return;
    }
    // The file name is the current time in whole seconds: 1234567 ms gives 1234, so the name ends
    // in 1234.zip. No separator is added, so the directory string is used as the prefix exactly as
    // returned.
    final String tmpZipFilePath = AppConstant.SDCard.getUserTraceLogDir(App.getInstance().getAccount()) + System.currentTimeMillis() / 1000 + ".zip";
    try {
      // zipFiles reports failure by returning false, which leads to the toast in the else branch.
      // An IOException goes to the catch block instead.
      if(RxZipTool.zipFiles(mSelectedFiles, tmpZipFilePath)) {
        File zipFile = new File(tmpZipFilePath);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/zip"), zipFile);
        // The archive is sent under the form field "files" with its own file name, alongside a
        // plain "type" field set to "1".
        builder.addFormDataPart("files", zipFile.getName(), fileBody);
        builder.addFormDataPart("type", "1");
        builder.setType(MultipartBody.FORM);
        MultipartBody multipartBody = builder.build();
        // The loading view is shown just before the request. Both callbacks below hide it, so it
        // never stays on screen after a response or an error.
        showLoadingView("上传中...");
        RetrofitClient.getInstance().upload(DataUploadFile.class, HttpConfig.RequestUrl.uploadFiles(), multipartBody)
            .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataUploadFile>() {
              @Override
              public void onSucessed(DataUploadFile dataUploadFile) {
                hideLoadingView();
                // The temporary archive is deleted as soon as a response arrives, whether or not
                // the server accepted the upload.
                RxFileTool.deleteFile(tmpZipFilePath);
                if(dataUploadFile == null) {
                  return;
                }
                // Only a rejected upload shows the server message. A successful upload gives no
                // feedback, and the selection is kept.
                if(!dataUploadFile.isSuccess()) {
                  ToastUtil.show(dataUploadFile.getMsg());
                }
              }

              @Override
              public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
                hideLoadingView();
                RxFileTool.deleteFile(tmpZipFilePath);
                RxToast.showToast(throwable.getMessage());
              }
            }));
      }else {
        RxToast.showToast("文件压缩失败");
      }
    } catch (IOException e) {
      e.printStackTrace();
      // Removes any partly written archive, so that a failed zip leaves no stray file in the log
      // directory.
      RxFileTool.deleteFile(tmpZipFilePath);
      RxToast.showToast("文件压缩失败");
    }
  }
}
