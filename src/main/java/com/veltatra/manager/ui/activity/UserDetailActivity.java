/*
 * Shows another user's profile, given the user id passed through the launch intent. initData sets
 * the title and back action, then getUserDetail posts the id as a JSON body and fills the text
 * views from the response. Each field is written only when it is non-empty, so the layout's
 * default text stays for missing values. The mobile and office phone numbers also become
 * tap-to-call. A rejected or failed request only shows a toast.
 */
package com.veltatra.manager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.view.RxToast;
import com.veltatra.manager.Bean.UserDetailBean;
import com.veltatra.manager.Bean.jsondata.DataUserDetail;
import com.veltatra.manager.Bean.request.GetUserDetailParams;
import com.veltatra.manager.R;
import com.veltatra.manager.base.BaseActivity;
import com.veltatra.manager.network.config.HttpConfig;
import com.veltatra.manager.network.rx.ResultExceptionUtil;
import com.veltatra.manager.network.rx.RetrofitClient;
import com.veltatra.manager.network.rx.RxCallBack;
import com.veltatra.manager.network.rx.RxUtils;
import com.veltatra.manager.util.DeviceUtil;

import okhttp3.RequestBody;

public class UserDetailActivity extends BaseActivity {

  /**
   * The intent extra key under which launch stores the id that initData reads back.
   */
  private final static String EXTRA_KEY_USERID = "EXTRA_KEY_USERID";
  public static void launch(Context context, String userId) {
    Intent intent = new Intent(context, UserDetailActivity.class);
    intent.putExtra(EXTRA_KEY_USERID, userId);
    context.startActivity(intent);
  }

  @Override
  protected void initData(@Nullable Bundle savedInstanceState, @NonNull Intent intent) {
    Toolbar toolbar = findViewById(R.id.toolbar);
    TextView centerTitleTextView = findViewById(R.id.tv_center_title);
    centerTitleTextView.setText("人员资料");
    toolbar.setNavigationOnClickListener((view) -> {
      finish();
    });
    String userId = intent.getStringExtra(EXTRA_KEY_USERID);
    // getStringExtra returns null when the extra is absent, and that null is passed on to the
    // request unchanged.
    getUserDetail(userId);
  }

  /**
   * 获取用户详情
   */
  private void getUserDetail(final String userId) {
    // The request body is the JSON form of the params object built from the id, sent with the JSON
    // media type from HttpConfig.
    String paramsJson = new Gson().toJson(GetUserDetailParams.getUserDetailParams(userId));
    RequestBody params = RequestBody.create(HttpConfig.JsonMediaType, paramsJson);
    RetrofitClient.getInstance().postAsync(DataUserDetail.class, HttpConfig.RequestUrl.getUserDetailById(), params)
        .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataUserDetail>() {
          @Override
          public void onSucessed(DataUserDetail userDetail) {
            // A null body or null data simply leaves the screen unchanged, with no message to the
            // user.
            if(userDetail == null) {
              return;
            }
            if(userDetail.isSuccess()) {
              UserDetailBean userDetailBean = userDetail.getData();
              if(userDetailBean == null) {
                return;
              }
              // Each block finds its view only when it has a value to show, so an empty field
              // never overwrites the placeholder from the layout.
              if (!RxDataTool.isEmpty(userDetailBean.getName())) {
                TextView usernameView = UserDetailActivity.this.findViewById(R.id.tv_username);
                usernameView.setText(userDetailBean.getName());
              }
              if (!RxDataTool.isEmpty(userDetailBean.getStaffId())) {
                TextView accountView = UserDetailActivity.this.findViewById(R.id.tv_account);
                accountView.setText(userDetailBean.getStaffId());
              }
              if (!RxDataTool.isEmpty(userDetailBean.getSex())) {
                TextView genderView = UserDetailActivity.this.findViewById(R.id.tv_gender);
                genderView.setText(userDetailBean.getSex());
              }
              if (!RxDataTool.isEmpty(userDetailBean.getDeptName())) {
                TextView deptView = UserDetailActivity.this.findViewById(R.id.tv_dept);
                deptView.setText(userDetailBean.getDeptName());
              }
              if (!RxDataTool.isEmpty(userDetailBean.getPostName())) {
                // The post name is shown in the view with the id tv_tenant.
                TextView roleView = UserDetailActivity.this.findViewById(R.id.tv_tenant);
                roleView.setText(userDetailBean.getPostName());
              }
              if (!RxDataTool.isEmpty(userDetailBean.getPhone())) {
                TextView phoneView = UserDetailActivity.this.findViewById(R.id.tv_phone);
                phoneView.setText(userDetailBean.getPhone());
                // The lambda captures userDetailBean and reads the phone again when tapped,
                // dialing the same number that is displayed.
                phoneView.setOnClickListener((view) -> {
                  DeviceUtil.callPhone(UserDetailActivity.this, userDetailBean.getPhone());
                });
              }
              if (!RxDataTool.isEmpty(userDetailBean.getEmail())) {
                TextView emailView = UserDetailActivity.this.findViewById(R.id.tv_email);
                emailView.setText(userDetailBean.getEmail());
              }
              if (!RxDataTool.isEmpty(userDetailBean.getMpNo())) {
                TextView codeView = UserDetailActivity.this.findViewById(R.id.tv_code);
                codeView.setText(userDetailBean.getMpNo());
              }
              if (!RxDataTool.isEmpty(userDetailBean.getExtNo())) {
                TextView extensionPhoneView = UserDetailActivity.this.findViewById(R.id.tv_extension_phone);
                extensionPhoneView.setText(userDetailBean.getExtNo());
              }
              if (!RxDataTool.isEmpty(userDetailBean.getOphNo())) {
                TextView workPhoneView = UserDetailActivity.this.findViewById(R.id.tv_work_phone);
                workPhoneView.setText(userDetailBean.getOphNo());
                // Only the mobile and office numbers are tap-to-call. The extension number is
                // shown as text only.
                workPhoneView.setOnClickListener((view) -> {
                  DeviceUtil.callPhone(UserDetailActivity.this, userDetailBean.getOphNo());
                });
              }
            }else {
              // A response that reports failure shows the server's message instead of filling any
              // fields.
              RxToast.showToast(userDetail.getMsg());
            }
          }

          @Override
          public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
            // Network or parsing errors arrive here as a ResponseThrowable, and its message is
            // shown as a toast.
            RxToast.showToast(throwable.getMessage());
          }
        }));
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_user_detail;
  }
}
