/*
 * Shows the logged-in user's own profile in two steps. First it fills the avatar, name and account
 * straight from the cached login user. Then getUserDetail fetches the full record by that user's
 * id and writes each non-empty field. This replaces the cached name with the record's name and the
 * account with the staff id. With no login user, nothing is shown and no request is made. The
 * avatar row is clickable, but its handler does nothing.
 */
package com.veltatra.manager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.view.RxToast;
import com.veltatra.manager.App;
import com.veltatra.manager.Bean.UserBean;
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

public class UserInfoActivity extends BaseActivity {

  public static void launch(Context context) {
    Intent intent = new Intent(context, UserInfoActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void initData(@Nullable Bundle savedInstanceState, @NonNull Intent intent) {
    Toolbar toolbar = findViewById(R.id.toolbar);
    TextView centerTitleTextView = findViewById(R.id.tv_center_title);
    centerTitleTextView.setText("个人资料");
    toolbar.setNavigationOnClickListener((view) -> {
      finish();
    });
    // The profile comes from the App singleton's stored login, so this screen takes no extras.
    UserBean userBean = App.getInstance().getLoginUser();
    // Returning here skips both the cached fields and the network request.
    if(userBean == null) {
      return;
    }
    if(!RxDataTool.isEmpty(userBean.getAvatar())) {
      // The avatar field is bound before initData runs, and the image is loaded from the stored
      // string parsed as a URI.
      mAvatarView.setImageURI(Uri.parse(userBean.getAvatar()));
    }
    if(!RxDataTool.isNullString(userBean.getReal_name())) {
      TextView usernameView = findViewById(R.id.tv_username);
      usernameView.setText(userBean.getReal_name());
    }
    if(!RxDataTool.isNullString(userBean.getAccount())) {
      TextView accountView = findViewById(R.id.tv_account);
      accountView.setText(userBean.getAccount());
    }
    // The request uses the login user's id. Its response may overwrite the name and account set
    // just above.
    getUserDetail(userBean.getUser_id());
  }

  /**
   * 获取用户详情
   */
  private void getUserDetail(final String userId) {
    String paramsJson = new Gson().toJson(GetUserDetailParams.getUserDetailParams(userId));
    RequestBody params = RequestBody.create(HttpConfig.JsonMediaType, paramsJson);
    RetrofitClient.getInstance().postAsync(DataUserDetail.class, HttpConfig.RequestUrl.getUserDetailById(), params)
        .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataUserDetail>() {
          @Override
          public void onSucessed(DataUserDetail userDetail) {
            // A null body or null data keeps whatever the cached login user already put on screen.
            if(userDetail == null) {
              return;
            }
            if(userDetail.isSuccess()) {
              UserDetailBean userDetailBean = userDetail.getData();
              if(userDetailBean == null) {
                return;
              }
              // This replaces the real name shown from the login cache, but only when the server
              // returns a non-empty name.
              if (!RxDataTool.isEmpty(userDetailBean.getName())) {
                TextView usernameView = UserInfoActivity.this.findViewById(R.id.tv_username);
                usernameView.setText(userDetailBean.getName());
              }
              if (!RxDataTool.isEmpty(userDetailBean.getStaffId())) {
                // The account view is overwritten with the staff id, so after a successful load it
                // no longer shows the login account.
                TextView accountView = UserInfoActivity.this.findViewById(R.id.tv_account);
                accountView.setText(userDetailBean.getStaffId());
              }
              if (!RxDataTool.isEmpty(userDetailBean.getSex())) {
                TextView genderView = UserInfoActivity.this.findViewById(R.id.tv_gender);
                genderView.setText(userDetailBean.getSex());
              }
              if (!RxDataTool.isEmpty(userDetailBean.getDeptName())) {
                TextView deptView = UserInfoActivity.this.findViewById(R.id.tv_dept);
                deptView.setText(userDetailBean.getDeptName());
              }
              if (!RxDataTool.isEmpty(userDetailBean.getPostName())) {
                // The post name is shown in the view with the id tv_tenant.
                TextView roleView = UserInfoActivity.this.findViewById(R.id.tv_tenant);
                roleView.setText(userDetailBean.getPostName());
              }
              if (!RxDataTool.isEmpty(userDetailBean.getPhone())) {
                TextView phoneView = UserInfoActivity.this.findViewById(R.id.tv_phone);
                phoneView.setText(userDetailBean.getPhone());
                // Tapping the mobile number or the office number dials the value shown. The
                // extension is display-only.
                phoneView.setOnClickListener((view) -> {
                  DeviceUtil.callPhone(UserInfoActivity.this, userDetailBean.getPhone());
                });
              }
              if (!RxDataTool.isEmpty(userDetailBean.getEmail())) {
                TextView emailView = UserInfoActivity.this.findViewById(R.id.tv_email);
                emailView.setText(userDetailBean.getEmail());
              }
              if (!RxDataTool.isEmpty(userDetailBean.getMpNo())) {
                TextView codeView = UserInfoActivity.this.findViewById(R.id.tv_code);
                codeView.setText(userDetailBean.getMpNo());
              }
              if (!RxDataTool.isEmpty(userDetailBean.getExtNo())) {
                TextView extensionPhoneView = UserInfoActivity.this.findViewById(R.id.tv_extension_phone);
                extensionPhoneView.setText(userDetailBean.getExtNo());
              }
              if (!RxDataTool.isEmpty(userDetailBean.getOphNo())) {
                TextView workPhoneView = UserInfoActivity.this.findViewById(R.id.tv_work_phone);
                workPhoneView.setText(userDetailBean.getOphNo());
                workPhoneView.setOnClickListener((view) -> {
                  DeviceUtil.callPhone(UserInfoActivity.this, userDetailBean.getOphNo());
                });
              }
            }else {
              // A rejected request shows the server's message, and the cached name and account
              // stay visible.
              RxToast.showToast(userDetail.getMsg());
            }
          }

          @Override
          public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
            RxToast.showToast(throwable.getMessage());
          }
        }));
  }

  /**
   * Bound from sdv_avatar by UserInfoActivity_ViewBinding. initData uses it, so binding must
   * happen before initData.
   */
  @BindView(R.id.sdv_avatar)
  SimpleDraweeView mAvatarView;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_user_info;
  }

  /**
   * The click is delivered with debouncing, but the empty body means tapping the avatar row has no
   * visible effect.
   */
  @OnClick(R.id.ll_avatar)
  void avatarClick() {

  }
}
