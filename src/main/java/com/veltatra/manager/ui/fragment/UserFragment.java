/*
 * Profile screen that shows the logged-in user's avatar and name and the installed app version,
 * and routes each menu tap to an activity or an event. UserFragment_ViewBinding wires all menu
 * clicks except the password entry, which initData wires by hand. Logout runs only after the user
 * confirms it in a dialog.
 */
package com.veltatra.manager.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vondear.rxtool.RxDataTool;
import com.veltatra.manager.App;
import com.veltatra.manager.Bean.UserBean;
import com.veltatra.manager.Bean.event.CheckVersionEvent;
import com.veltatra.manager.R;
import com.veltatra.manager.base.BaseFragment;
import com.veltatra.manager.ui.activity.AboutActivity;
import com.veltatra.manager.ui.activity.ClearCacheActivity;
import com.veltatra.manager.ui.activity.LoginActivity;
import com.veltatra.manager.ui.activity.UpdatePasswordActivity;
import com.veltatra.manager.ui.activity.UploadLogOptionActivity;
import com.veltatra.manager.ui.activity.UserInfoActivity;
import com.veltatra.manager.util.SystemUtil;
import com.veltatra.manager.weigit.CommConfirmDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户管理
 */
public class UserFragment extends BaseFragment {

    @BindView(R.id.sdv_avatar)
    SimpleDraweeView mAvatarView;
    @BindView(R.id.tv_version)
    TextView mVersionView;

    public UserFragment() {
    }

    public static UserFragment newInstance() {
        return new UserFragment();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user;
    }

    @OnClick(R.id.tv_user_info)
    void userInfoClick() {
        UserInfoActivity.launch(mContext);
    }

    /**
     * Posting CheckVersionEvent is the only step taken here; the check itself is left to whatever
     * subscribes to the event.
     */
    @OnClick(R.id.rl_check_version)
    void checkVersionClick() {
        //触发检查版本更新
        EventBus.getDefault().post(new CheckVersionEvent());
    }

    @OnClick(R.id.rl_clear_cache)
    void clearCacheClick() {
        ClearCacheActivity.launch(mContext);
    }

    @OnClick(R.id.tv_upload_log)
    void uploadLogClick() {
        UploadLogOptionActivity.launch(mContext);
    }

    @OnClick(R.id.tv_about)
    void aboutClick() {
        AboutActivity.launch(mContext);
    }

    @OnClick(R.id.tv_logout)
    void onLogoutClick() {
        // Only on confirm does this clear the login in App, open LoginActivity and then finish the
        // host activity, so the user cannot go back to this screen.
        new CommConfirmDialog(mContext).setTitle("退出登录")
                .setMessage("确定退出登录吗？")
                .setOnPositiveClickListener(() -> {
                    App.getInstance().logout();
                    LoginActivity.launch(mContext);
                    getActivity().finish();
                }).show();
    }

    @Override
    protected void initData(Bundle bundle) {
        // With no logged-in user, the layout's default avatar and name stay. Each field is applied
        // only when RxDataTool.isNullString does not reject it.
        UserBean user = App.getInstance().getLoginUser();
        if (user != null) {
            if (!RxDataTool.isNullString(user.getAvatar())) {
                mAvatarView.setImageURI(Uri.parse(user.getAvatar()));
            }

            if (!RxDataTool.isNullString(user.getReal_name())) {
                TextView usernameView = getView().findViewById(R.id.tv_username);
                usernameView.setText(user.getReal_name());
            }
        }
        //修改密码
        getView().findViewById(R.id.tv_update_password).setOnClickListener(v -> UpdatePasswordActivity.launch(mContext));
        // The installed package's version, e.g. "V1.5.3".
        mVersionView.setText(String.format("V%s", SystemUtil.getAppPackageInfo(mContext).versionName));
    }
}
