/*
 * Shows a screen titled "上传日志" with a back arrow that closes it and two entries. Each entry is
 * wired through UploadLogOptionActivity_ViewBinding and opens a separate screen: one for the
 * trace-log list in UploadLogActivity and one for crash logs in UploadCrashLogActivity. It holds
 * no state of its own and leaves this screen on the back stack.
 */
package com.veltatra.manager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.OnClick;

import com.veltatra.manager.R;
import com.veltatra.manager.base.BaseActivity;

public class UploadLogOptionActivity extends BaseActivity {

  public static void launch(Context context) {
    Intent intent = new Intent(context, UploadLogOptionActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void initData(@Nullable Bundle savedInstanceState, @NonNull Intent intent) {
    Toolbar toolbar = findViewById(R.id.toolbar);
    TextView centerTitleTextView = findViewById(R.id.tv_center_title);
    centerTitleTextView.setText("上传日志");
    toolbar.setNavigationOnClickListener((view) -> {
      finish();
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_upload_log_option;
  }

  @OnClick(R.id.tv_trace_log)
  void goTraceLogPage() {
    // Opens the trace-log selection screen, which lists the current account's log files for
    // zipping and upload.
    UploadLogActivity.launch(this);
  }

  @OnClick(R.id.tv_crash_log)
  void goCrashLogPage() {
    UploadCrashLogActivity.launch(this);
  }
}
