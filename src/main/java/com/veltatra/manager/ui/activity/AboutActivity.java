/*
 * Shows the About screen: a title, a back button that finishes the activity, the installed version
 * name, and the release text the server returns once a GET to the app-version endpoint succeeds.
 */
package com.veltatra.manager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vondear.rxtool.RxDataTool;
import com.veltatra.manager.Bean.jsondata.DataAppVersion;
import com.veltatra.manager.R;
import com.veltatra.manager.base.BaseActivity;
import com.veltatra.manager.network.config.HttpConfig;
import com.veltatra.manager.network.rx.ResultExceptionUtil;
import com.veltatra.manager.network.rx.RetrofitClient;
import com.veltatra.manager.network.rx.RxCallBack;
import com.veltatra.manager.network.rx.RxUtils;
import com.veltatra.manager.util.SystemUtil;

import java.util.HashMap;

public class AboutActivity extends BaseActivity {
    public static void launch(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData(Bundle savedInstanceState, Intent data) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleView = findViewById(R.id.tv_center_title);
        titleView.setText("关于");
        toolbar.setNavigationOnClickListener(v -> finish());

        TextView tv_version = findViewById(R.id.tv_version_name);
        // The installed version. The server reply below fills a different view, tv_version_content.
        tv_version.setText("V" + SystemUtil.getAppPackageInfo(this).versionName);
        getAppVersion();
    }

    private void getAppVersion() {
        HashMap<String, String> map = new HashMap<>();
        // The endpoint is queried with one fixed code parameter.
        map.put("code", "zgpt");
        RetrofitClient.getInstance().getAsync(DataAppVersion.class, HttpConfig.RequestUrl.getAppVersion(), map, null)
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataAppVersion>() {
                    @Override
                    public void onSucessed(DataAppVersion dataAppVersion) {
                        // Only a successful reply whose data has non-empty content fills
                        // tv_version_content. Any other reply, or a failure, leaves that view as
                        // the layout set it.
                        if (dataAppVersion.isSuccess()) {
                            if (dataAppVersion.getData() != null && !RxDataTool.isEmpty(dataAppVersion.getData().getContent())) {
                                TextView contentView = findViewById(R.id.tv_version_content);
                                contentView.setText(dataAppVersion.getData().getContent());
                            }
                        }
                    }

                    @Override
                    public void onFailed(ResultExceptionUtil.ResponseThrowable e) {

                    }
                }));
    }
}
