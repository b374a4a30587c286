/*
 * Signs a user in and takes the app through its start-up syncs before opening the home screen.
 * login and forgetPassword send JSON requests. login does not handle its reply in place: it posts
 * a LoginEvent on the default EventBus, which onEvent receives because initData registers the
 * activity and onDestroy unregisters it. A successful login stores the token and user in App, then
 * onEvent starts the button-permission and dictionary syncs. Only a successful GetSystemDictEvent
 * opens HomeActivity and closes this screen. forgetPassword looks up the phone bound to the
 * account and passes it to ForgetPwdActivity.
 */
package com.veltatra.manager.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.Gson;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxTool;
import com.vondear.rxtool.view.RxToast;
import com.veltatra.manager.App;
import com.veltatra.manager.Bean.event.GetSystemDictEvent;
import com.veltatra.manager.Bean.event.LoginEvent;
import com.veltatra.manager.Bean.jsondata.DataLogin;
import com.veltatra.manager.Bean.jsondata.DataUserPhone;
import com.veltatra.manager.Bean.request.GetPhoneParams;
import com.veltatra.manager.R;
import com.veltatra.manager.base.BaseActivity;
import com.veltatra.manager.help.ButtonPermissionHelper;
import com.veltatra.manager.help.DictHelper;
import com.veltatra.manager.network.config.HttpConfig;
import com.veltatra.manager.network.rx.ResultExceptionUtil;
import com.veltatra.manager.network.rx.RetrofitClient;
import com.veltatra.manager.network.rx.RxCallBack;
import com.veltatra.manager.network.rx.RxUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;

import okhttp3.RequestBody;

/**
 * @描述 登录页: 登录成功后同步按钮权限和字典, 字典成功后进主页面
 */
public class LoginActivity extends BaseActivity {

    private EditText mAccountEditView;
    private EditText mPasswordEditView;

    public static void launch(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // App.onCheckTokenFail 用 Application 启动
        if (!(context instanceof Activity)) {
            // From a non-Activity context, startActivity without FLAG_ACTIVITY_NEW_TASK throws. An
            // Activity caller opens the login screen in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData(Bundle savedInstanceState, Intent intent) {
        // Registration must come before any request is sent, because the login result reaches this
        // screen only as an event. onDestroy undoes it, so a finished activity gets no more
        // events.
        EventBus.getDefault().register(this);

        mAccountEditView = findViewById(R.id.et_account);
        mPasswordEditView = findViewById(R.id.et_password);
        // Both fields are trimmed, so input made only of spaces counts as empty and is rejected by
        // login's checks.
        findViewById(R.id.btn_login).setOnClickListener(v -> login(mAccountEditView.getText().toString().trim(),
                mPasswordEditView.getText().toString().trim()));
        findViewById(R.id.tv_forget_password).setOnClickListener(v -> forgetPassword(mAccountEditView.getText().toString().trim()));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * If either field is empty, a toast is shown and no request is sent. Otherwise the outcome is
     * posted as a LoginEvent rather than handled here.
     */
    private void login(String account, String password) {
        if (RxDataTool.isNullString(account)) {
            RxToast.showToast("请输入账号");
            return;
        }
        if (RxDataTool.isNullString(password)) {
            RxToast.showToast("请输入密码");
            return;
        }
        // 密码和修改密码一样以 MD5 发送
        HashMap<String, String> map = new HashMap<>(2);
        map.put("account", account);
        // Only the digest leaves the device; the account is sent as typed, after trimming.
        map.put("password", RxTool.Md5(password));
        RequestBody body = RequestBody.create(HttpConfig.JsonMediaType, new Gson().toJson(map));

        RetrofitClient.getInstance().postAsync(DataLogin.class, HttpConfig.RequestUrl.getLogin(), body)
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataLogin>() {
                    @Override
                    public void onSucessed(DataLogin data) {
                        // A reply marked successful but lacking a token is treated as a failure,
                        // so App never stores a login without a token.
                        if (!data.isSuccess() || data.getToken() == null) {
                            EventBus.getDefault().post(new LoginEvent(false, data.getMsg()));
                            return;
                        }
                        // The token and user are saved before the success event is posted, so they
                        // are already in place when onEvent starts the syncs.
                        App.getInstance().setLogin(data.getToken(), data.getUser());
                        EventBus.getDefault().post(new LoginEvent(true));
                    }

                    @Override
                    public void onFailed(ResultExceptionUtil.ResponseThrowable e) {
                        // A transport error takes the same event path as a rejected login, so
                        // onEvent shows one toast for both.
                        EventBus.getDefault().post(new LoginEvent(false, e.getMessage()));
                    }
                }));
    }

    /**
     * 忘记密码: 根据账号查询手机号和用户ID, 再去修改密码
     */
    private void forgetPassword(String account) {
        if (RxDataTool.isNullString(account)) {
            RxToast.showToast("请输入账号");
            return;
        }
        RequestBody body = RequestBody.create(HttpConfig.JsonMediaType, new Gson().toJson(GetPhoneParams.getGetPhoneParams(account)));

        RetrofitClient.getInstance().postAsync(DataUserPhone.class, HttpConfig.RequestUrl.getPhoneByAccount(), body)
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataUserPhone>() {
                    @Override
                    public void onSucessed(DataUserPhone data) {
                        if (!data.isSuccess()) {
                            RxToast.showToast(data.getMsg());
                            return;
                        }
                        // A reply with no data, or with a phone that is not exactly 11 digits such
                        // as the 10-digit "1380013800", stops with a toast instead of opening the
                        // reset screen.
                        DataUserPhone phone = data.getData();
                        // 短信验证码要发到11位手机号
                        if (phone == null || phone.getPhone() == null || !phone.getPhone().matches("\\d{11}")) {
                            RxToast.showToast("该账号未绑定手机号");
                            return;
                        }
                        // The phone number and user id found by the lookup go to
                        // ForgetPwdActivity, which carries on the password reset.
                        ForgetPwdActivity.launch(LoginActivity.this, phone.getPhone(), phone.getUserId());
                    }

                    @Override
                    public void onFailed(ResultExceptionUtil.ResponseThrowable e) {
                        RxToast.showToast(e.getMessage());
                    }
                }));
    }

    /**
     * One handler takes every event posted to this subscriber and tells them apart with
     * instanceof; events of any other type are ignored.
     */
    @Subscribe
    public void onEvent(Object event) {
        if (event instanceof LoginEvent) {
            LoginEvent loginEvent = (LoginEvent) event;
            if (loginEvent.isLoginSuccess()) {
                //登录成功后，获取按钮权限
                ButtonPermissionHelper.getInstance().syncButtonPermissions();
                //登录成功后，获取字典值，成功后进主页面
                DictHelper.getInstance().syncSystemDicts();
            } else {
                // If the server message is empty or missing, a generic login-failed text is shown
                // instead.
                RxToast.showToast(TextUtils.isEmpty(loginEvent.getErrorMsg()) ? "登录失败" : loginEvent.getErrorMsg());
            }
        } else if (event instanceof GetSystemDictEvent) {
            if (((GetSystemDictEvent) event).isSuccess()) {
                // The home screen opens only after the dictionary sync reports success. A failed
                // sync leaves the user here to sign in again.
                HomeActivity.launch(this);
                finish();
            } else {
                RxToast.showToast("获取字典失败，请重新登录");
            }
        }
    }
}
