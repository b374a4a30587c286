/*
 * Routes the app's launch screen. A launcher start that lands on a task already running just
 * closes, a first open goes to the guide, and a missing login goes to the login screen after a
 * one-second delay. Otherwise it syncs button permissions and dictionaries, then waits on EventBus
 * for a successful GetSystemDictEvent before opening HomeActivity with any "EXTRA_BUNDLE" from the
 * start Intent. A successful LoginEvent starts the same sync.
 */
package com.veltatra.manager.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.veltatra.manager.App;
import com.veltatra.manager.Bean.event.GetSystemDictEvent;
import com.veltatra.manager.Bean.event.LoginEvent;
import com.veltatra.manager.R;
import com.veltatra.manager.base.BaseActivity;
import com.veltatra.manager.help.ButtonPermissionHelper;
import com.veltatra.manager.help.DictHelper;
import com.veltatra.manager.service.ScanService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @描述 Splash页
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initData(Bundle savedInstanceState, Intent intent) {
        // Cleared on every splash start, before any branch, including the early finish below.
        App.getInstance().needOpenScan = false;
        // When a launcher MAIN intent reaches this activity while it is not the task root, the
        // app's task already exists, so the splash closes and the screens already open stay in
        // front instead of the app starting over.
        if (!isTaskRoot() && intent != null) {
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        // Registered before any sync call is made, so a GetSystemDictEvent or LoginEvent posted
        // later reaches onEvent.
        EventBus.getDefault().register(this);//注册eventbus

        //开启扫描服务
        ScanService.launch(App.getInstance());

        if (App.getInstance().isNotFirstOpen()) {
            // Waits 1000 ms before checking login, which keeps the splash visible for at least
            // that long.
            App.mMainThreadHandler.postDelayed(() -> {
                if (App.getInstance().isLogined()) { //Token有效
                    //获取按钮权限
                    ButtonPermissionHelper.getInstance().syncButtonPermissions();
                    //获取字典值，成功后进主页面
                    DictHelper.getInstance().syncSystemDicts();
                } else { //token无效
                    LoginActivity.launch(SplashActivity.this);
                    finish();
                }
            }, 1000);
        } else {
            GuideActivity.launch(this);
            finish();
        }
    }

    @Override
    public void onContentChanged() {
        mImmersionBar.init();
    }

    @Override
    protected void onDestroy() {
        // The early-finish path returns before registering, so unregister runs only when
        // registration actually happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(Object event) {
        if (event instanceof LoginEvent) {
            if (((LoginEvent) event).isLoginSuccess()) {
                //登录成功后，获取按钮权限
                ButtonPermissionHelper.getInstance().syncButtonPermissions();
                //登录成功后，获取字典值
                DictHelper.getInstance().syncSystemDicts();
            }
        } else if (event instanceof GetSystemDictEvent) {
            if (((GetSystemDictEvent) event).isSuccess()) {
                // Forwards the bundle passed to the splash, so HomeActivity receives whatever the
                // launching Intent carried.
                if (getIntent().getBundleExtra("EXTRA_BUNDLE") != null) {
                    HomeActivity.launch(this, getIntent().getBundleExtra("EXTRA_BUNDLE"));
                } else {
                    HomeActivity.launch(this);
                }
                finish();
            }
        }
    }
}
