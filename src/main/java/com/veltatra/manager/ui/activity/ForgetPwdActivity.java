/*
 * Lets a user set a new password with a verification code. launch passes the phone number and user
 * id as extras, and initData reads them, shows the phone masked and reveals the code button.
 * Tapping the code button posts the user id. On success it starts a 60-second countdown that locks
 * the button, and that timer is cancelled in onDestroy. Tapping OK checks the code and the two
 * password fields in a fixed order, then posts user id, code and password, and closes the screen
 * only when the server reports success.
 */
package com.veltatra.manager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.view.RxToast;
import com.veltatra.manager.Bean.jsondata.BaseJsonData;
import com.veltatra.manager.R;
import com.veltatra.manager.base.BaseActivity;
import com.veltatra.manager.network.config.HttpConfig;
import com.veltatra.manager.network.rx.ResultExceptionUtil;
import com.veltatra.manager.network.rx.RetrofitClient;
import com.veltatra.manager.network.rx.RxCallBack;
import com.veltatra.manager.network.rx.RxUtils;
import com.veltatra.manager.util.RegexUtil;

import java.util.HashMap;
import java.util.Objects;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity {

    @BindView(R.id.tv_phone)
    TextView mPhoneView;
    @BindView(R.id.et_code)
    EditText mCodeEditView;
    @BindView(R.id.tv_code)
    TextView mCodeView;
    @BindView(R.id.et_password)
    EditText mPasswordEditView;
    @BindView(R.id.et_password_again)
    EditText mPasswordAgainEditView;

    /**
     * Intent extra keys that launch writes and initData reads back.
     */
    public static final String EXTRA_KEY_PHONE = "EXTRA_KEY_PHONE";
    public static final String EXTRA_KEY_USERID = "EXTRA_KEY_USERID";

    /**
     * Used only for the masked display and the guard in sendCode; the send-code request carries
     * userId, not the phone.
     */
    private String mPhone;
    private String userId;
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pwd;
    }

    /**
     * Both values may be null; a null phone makes sendCode do nothing.
     */
    public static void launch(Context context, String phone,String userId) {
        context.startActivity(new Intent(context, ForgetPwdActivity.class).
                putExtra(EXTRA_KEY_PHONE, phone)
                .putExtra(EXTRA_KEY_USERID, userId));
    }

    @Override
    protected void initData(Bundle savedInstanceState, Intent intent) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tvCenterView = findViewById(R.id.tv_center_title);
        tvCenterView.setText("修改密码");
        toolbar.setNavigationOnClickListener(v -> finish());

        // getStringExtra yields null when the extra was not supplied.
        mPhone = intent.getStringExtra(EXTRA_KEY_PHONE);
        userId = intent.getStringExtra(EXTRA_KEY_USERID);

        // 设置显示手机号码
        mPhoneView.setText(RxDataTool.hideMobilePhone4(mPhone));

        // The code button is revealed here so a code can be requested before the countdown has
        // ever run.
        mCodeView.setVisibility(View.VISIBLE);

    }

    @OnClick(R.id.tv_code)
    void onCodeClick() {
        //发送验证码
        sendCode();
    }

    /**
     * Inputs are trimmed first, so a field holding only spaces counts as empty in updatePassword's
     * checks.
     */
    @OnClick(R.id.tv_ok)
    void onOKClick() {
        //更改密码
        updatePassword(mCodeEditView.getText().toString().trim(),
                mPasswordEditView.getText().toString().trim(), mPasswordAgainEditView.getText().toString().trim());
    }

    /**
     * Cancelling the timer stops further onTick calls from touching mCodeView after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimeCountDown != null) {
            mTimeCountDown.cancel();
            mTimeCountDown = null;
        }
    }

    /**
     * Null until the first successful send; each later success cancels the old timer and replaces
     * it.
     */
    private TimeCountDown mTimeCountDown;

    /**
     * 倒计时
     */
    class TimeCountDown extends CountDownTimer {

        /**
         * @param millisInFuture    可以理解为总共的时间
         * @param countDownInterval 一个Interval的时间
         */
        public TimeCountDown(long millisInFuture, long countDownInterval) {
            // Called with 60000 and 1000 in sendCode: a 60-second run that ticks about once a
            // second.
            super(millisInFuture, countDownInterval);
        }

        /**
         * The button is disabled on every tick, so it stays locked for the whole run. A tick with
         * 45300 ms left shows 45, because the division truncates.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            //启用计时器，显示当前剩余的秒数，完成后会调用onFinish()方法
            mCodeView.setEnabled(false);
            mCodeView.setText("等待" + millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Re-enables the button and restores its label so another code can be requested.
            mCodeView.setEnabled(true);
            mCodeView.setText("发送验证码");
        }
    }

    // 获取验证码
    private void sendCode() {
        // No request goes out when the phone extra was missing or empty.
        if (RxDataTool.isNullString(mPhone)) {
            return;
        }
        //参数
        HashMap<String, String> map = new HashMap<>();
        // The server identifies the account by userId alone.
        map.put("userId", userId);

        RetrofitClient.getInstance().postAsync(BaseJsonData.class, HttpConfig.RequestUrl.sendCode(), map).subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<BaseJsonData>() {
            @Override
            public void onSucessed(BaseJsonData baseJsonData) {
                // A null body is dropped silently: no toast and no countdown.
                if (baseJsonData == null) {
                    return;
                }
                // A server-side refusal shows its message and leaves the button enabled, because
                // no timer starts.
                if (!baseJsonData.isSuccess()) {
                    RxToast.showToast(baseJsonData.getMsg());
                    return;
                }
                //开始计时, 先停掉上一次的; 离开页面后不再计时
                if (mTimeCountDown != null) mTimeCountDown.cancel();
                // The reply can arrive after the user has left; creating a timer on a destroyed
                // screen would make it update views that onDestroy no longer guards.
                if (!isDestroyed()) {
                    mTimeCountDown = new TimeCountDown(60000, 1000);
                    mTimeCountDown.start();
                }
                RxToast.showToast("验证码发送成功");
            }

            @Override
            public void onFailed(ResultExceptionUtil.ResponseThrowable e) {
                // Network or parse failures surface only as a toast; the button stays usable.
                RxToast.showToast(e.getMessage());
            }
        }));
    }

    // 更改密码
    private void updatePassword(String code, String password, String passwordAgain) {
        //效验验证码
        if (RxDataTool.isNullString(code)) {
            // Checks run in this order and stop at the first failure: code, password,
            // confirmation, equality, then format.
            RxToast.showToast(R.string.forget_password_code_empty);
            return;
        }
        //验证密码
        if (RxDataTool.isNullString(password)) {
            RxToast.showToast(R.string.forget_password_empty);
            return;
        }
        if (RxDataTool.isNullString(passwordAgain)) {
            RxToast.showToast(R.string.forget_password_empty_again);
            return;
        }
        // For "abc123" against "abc124" the mismatch toast appears and the format check is never
        // reached.
        if (!Objects.equals(password, passwordAgain)) {
            RxToast.showToast(R.string.forget_password_diffent);
            return;
        }
        // The format rule is applied only to the first password, which by now equals the
        // confirmation.
        if (!RegexUtil.checkPasswordFormat(password)) {
            RxToast.showToast(R.string.forget_password_invalid);
            return;
        }
        // Capacity 3 matches the three entries put below.
        HashMap<String, String> map = new HashMap<>(3);
        map.put("userId", userId);
        map.put("code", code);
        // The password goes under the key spelled "passWord".
        map.put("passWord", password);

        RetrofitClient.getInstance().postAsync(BaseJsonData.class, HttpConfig.RequestUrl.updatePassword(), map).subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<BaseJsonData>() {
            @Override
            public void onSucessed(BaseJsonData baseJsonData) {
                if (baseJsonData == null) {
                    return;
                }
                if (!baseJsonData.isSuccess()) {
                    RxToast.showToast(baseJsonData.getMsg());
                    return;
                }
                RxToast.showToast("密码修改成功");
                // The screen closes only after a successful reply; any other outcome keeps the
                // inputs for another try.
                finish();
            }

            @Override
            public void onFailed(ResultExceptionUtil.ResponseThrowable e) {
                RxToast.showToast(e.getMessage());
            }
        }));
    }
}
