/*
 * Changes the user's password from a form that has the old password, a new one and a confirmation.
 * On OK, the three inputs are trimmed and checked in a fixed order; the first check that fails
 * shows a toast and stops. When all checks pass, the three values are MD5-hashed and posted to the
 * update endpoint. A success finishes the page, and any other outcome leaves the page open with a
 * message.
 */
package com.veltatra.manager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxTool;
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
 * @描述 修改密码页面
 */
public class UpdatePasswordActivity extends BaseActivity {

    @BindView(R.id.et_password_old)
    EditText mPasswordOldEditView;
    @BindView(R.id.et_password)
    EditText mPasswordEditView;
    @BindView(R.id.et_password_again)
    EditText mPasswordAgainEditView;

    public static void launch(Context context) {
        Intent intent = new Intent(context, UpdatePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_password;
    }

    @Override
    protected void initData(Bundle savedInstanceState, Intent intent) {
        Toolbar toolbarView = findViewById(R.id.toolbar);
        TextView centerTitleView = findViewById(R.id.tv_center_title);
        centerTitleView.setText("修改密码");
        toolbarView.setNavigationOnClickListener(v -> finish());
    }

    @OnClick(R.id.tv_ok)
    void onOKClick() {
        // trim drops leading and trailing spaces, so " abc " is checked and sent as "abc".
        updatePassword(mPasswordOldEditView.getText().toString().trim(),
                mPasswordEditView.getText().toString().trim(), mPasswordAgainEditView.getText().toString().trim());
    }

    private void updatePassword(String passwordOld, String passwordNew, String passwordNewAgain) {
        // Emptiness is checked field by field before the match and format checks. For example, old
        // "a", new "" and confirm "" reports the empty new password, not a mismatch.
        if (RxDataTool.isNullString(passwordOld)) {
            RxToast.showToast("请输入原密码");
            return;
        }
        if (RxDataTool.isNullString(passwordNew)) {
            RxToast.showToast(R.string.forget_password_empty);
            return;
        }
        if (RxDataTool.isNullString(passwordNewAgain)) {
            RxToast.showToast(R.string.forget_password_empty_again);
            return;
        }
        // Both values are non-empty by now; any difference, including case, stops the request.
        if (!Objects.equals(passwordNew, passwordNewAgain)) {
            RxToast.showToast(R.string.forget_password_diffent);
            return;
        }
        // The format rule is checked only on the new password; the confirmation equals it here, so
        // it passes the same rule.
        if (!RegexUtil.checkPasswordFormat(passwordNew)) {
            RxToast.showToast(R.string.forget_password_invalid);
            return;
        }

        HashMap<String, String> map = new HashMap<>(3);
        // The passwords are hashed on the device, and the server receives both copies of the new
        // password, each hashed separately.
        map.put("oldPassword", RxTool.Md5(passwordOld));
        map.put("newPassword", RxTool.Md5(passwordNew));
        map.put("newPassword1", RxTool.Md5(passwordNewAgain));

        RetrofitClient.getInstance().postAsync(BaseJsonData.class, HttpConfig.RequestUrl.updatePasswordNew(), map)
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<BaseJsonData>() {
                    @Override
                    public void onSucessed(BaseJsonData result) {
                        // A null result returns silently with no toast, and the page stays open.
                        if (result == null) {
                            return;
                        }
                        if (result.isSuccess()) {
                            RxToast.showToast("密码修改成功");
                            finish();
                        } else {
                            // The server's message is shown and the page stays open, so the user
                            // can correct the input and submit again.
                            RxToast.showToast(result.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(ResultExceptionUtil.ResponseThrowable responseThrowable) {
                        // A network or parsing failure shows the throwable's message and keeps the
                        // form, so the inputs are not lost.
                        RxToast.showToast(responseThrowable.getMessage());
                    }
                }));
    }
}
