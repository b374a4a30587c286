/*
 * Hosts the main screen: a bottom tab bar that swaps four fragments in one container, plus a scan
 * button that opens the QR scanner. initData sets things up in order. It registers for EventBus,
 * loads server-side permission settings and opens three WebSocket connections whose messages
 * become EventBus posts. It then restores or creates the visible fragment and requests runtime
 * permissions; the grant path resumes an unfinished patrol and prunes old trace logs. Events are
 * handled on the main thread in onEvent, while scan results and the return from the
 * install-permission screen arrive in onActivityResult. The screen also runs the update check, APK
 * download and install, and sharing a scanned task after a one-shot location fix.
 */
package com.veltatra.manager.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxFileTool;
import com.vondear.rxtool.RxTimeTool;
import com.vondear.rxtool.view.RxToast;
import com.veltatra.manager.App;
import com.veltatra.manager.AppConstant;
import com.veltatra.manager.Bean.UserBean;
import com.veltatra.manager.Bean.event.CheckVersionEvent;
import com.veltatra.manager.Bean.event.HomeTabChangeEvent;
import com.veltatra.manager.Bean.event.IEvent;
import com.veltatra.manager.Bean.event.MenuMessageEvent;
import com.veltatra.manager.Bean.event.PopMsgEvent;
import com.veltatra.manager.Bean.event.RefreshCommonWorkEvent;
import com.veltatra.manager.Bean.event.RefreshMyMessageEvent;
import com.veltatra.manager.Bean.event.ScanEvent;
import com.veltatra.manager.Bean.jsondata.BaseJsonData;
import com.veltatra.manager.Bean.jsondata.BaseWebSocketJsonData;
import com.veltatra.manager.Bean.jsondata.DataAppAuth;
import com.veltatra.manager.Bean.jsondata.DataAppVersion;
import com.veltatra.manager.Bean.jsondata.DataBaseString;
import com.veltatra.manager.Bean.jsondata.DataCheckNotFinishedPatrol;
import com.veltatra.manager.Bean.jsondata.MenuWebSocketJsonData;
import com.veltatra.manager.Bean.jsondata.PopWebSocketJsonData;
import com.veltatra.manager.Bean.request.ShareWorkParams;
import com.veltatra.manager.Bean.request.UserIdParams;
import com.veltatra.manager.R;
import com.veltatra.manager.base.ActivityManager;
import com.veltatra.manager.base.BaseActivity;
import com.veltatra.manager.base.BaseFragment;
import com.veltatra.manager.help.WebSocketHelper;
import com.veltatra.manager.network.config.HttpConfig;
import com.veltatra.manager.network.rx.ResultExceptionUtil;
import com.veltatra.manager.network.rx.RetrofitClient;
import com.veltatra.manager.network.rx.RxCallBack;
import com.veltatra.manager.network.rx.RxUtils;
import com.veltatra.manager.service.LocationService;
import com.veltatra.manager.service.ReportSafeHintService;
import com.veltatra.manager.service.RestEndHintService;
import com.veltatra.manager.ui.fragment.BookFragment;
import com.veltatra.manager.ui.fragment.HomeFragment;
import com.veltatra.manager.ui.fragment.UserFragment;
import com.veltatra.manager.ui.fragment.WorkFragment;
import com.veltatra.manager.util.ClickUtil;
import com.veltatra.manager.util.DownloadUtil;
import com.veltatra.manager.util.FragmentUtil;
import com.veltatra.manager.util.ProcessUtil;
import com.veltatra.manager.util.SystemUtil;
import com.veltatra.manager.util.ToastUtil;
import com.veltatra.manager.util.WebViewPool;
import com.veltatra.manager.weigit.CommConfirmDialog;
import com.veltatra.manager.weigit.CommMessageDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

public class HomeActivity extends BaseActivity {
    /**
     * Holds the tab views. In initData child i gets label fLabelIds[i] and icon fIconIds[i], and
     * getTabView(i) returns child i for selection.
     */
    @BindView(R.id.layout_tab)
    LinearLayout mTabLayout;

    /**
     * Indexed by the TAB_ constants, so the order here must match TAB_HOME, TAB_WORK, TAB_BOOK,
     * TAB_USER and the child order in mTabLayout.
     */
    private final int[] fLabelIds = new int[]{
            R.string.main_tab_home,
            R.string.main_tab_work,
            R.string.main_tab_book,
            R.string.main_tab_user
    };
    /**
     * Selector drawables, so each icon follows the selected state that changeSelectedView sets on
     * its tab; same index order as fLabelIds.
     */
    private final int[] fIconIds = new int[]{
            R.drawable.selector_main_tab_home,
            R.drawable.selector_main_tab_work,
            R.drawable.selector_main_tab_book,
            R.drawable.selector_main_tab_user
    };

    public static final int TAB_HOME = 0;
    public static final int TAB_WORK = 1;
    public static final int TAB_BOOK = 2;
    public static final int TAB_USER = 3;

    /**
     * -1 means no tab has been chosen; initData then falls back to TAB_HOME.
     */
    private int mSelectedTab = -1;
    /**
     * The fragment now shown in main_content. changeCurrentFragment hides it before showing the
     * next one, and after a restore initCurrentFragment sets it to the fragment that is not
     * hidden.
     */
    private BaseFragment mCurrentFragment;
    private HomeFragment mHomeFragment;
    private WorkFragment mWorkFragment;
    private BookFragment mBookFragment;
    private UserFragment mUserFragment;
    /**
     * The tab view now selected; onClick compares against it to ignore taps on the active tab.
     */
    private View mCurrentViewSelected;

    /**
     * Time of the last back press that showed the exit hint; the starting value 0 makes the first
     * press always show the hint.
     */
    private long mExitTime = 0;
    /**
     * Window in milliseconds within which a second back press sends the task to the background.
     */
    private static final long DIFF_DEFAULT_BACK_TIME = 2000L;

    @OnClick({R.id.tab_home, R.id.tab_scan, R.id.tab_work, R.id.tab_book, R.id.tab_user})
    void onClick(View view) {
        // Tapping the tab that is already selected does nothing. The scan button never becomes
        // mCurrentViewSelected, because goScanPage does not call changeSelectedView, so it always
        // passes this check.
        if (mCurrentViewSelected == view) return;
        switch (view.getId()) {
            case R.id.tab_home:
                obtainFragment(TAB_HOME);
                break;
            case R.id.tab_scan:
                // Scan opens a separate screen and leaves the current tab selected.
                goScanPage();
                break;
            case R.id.tab_work:
                obtainFragment(TAB_WORK);
                break;
            case R.id.tab_book:
                obtainFragment(TAB_BOOK);
                break;
            case R.id.tab_user:
                obtainFragment(TAB_USER);
                break;
        }
    }

    /**
     * Starts the screen with no extras, so doBundleMsg finds no bundle and does nothing.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    /**
     * The bundle is read back in doBundleMsg under the same EXTRA_BUNDLE key, either at creation
     * or through onNewIntent.
     */
    public static void launch(Context context, Bundle bundle) {
        context.startActivity(new Intent(context, HomeActivity.class).putExtra("EXTRA_BUNDLE", bundle));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    /**
     * Three separate connections, each built with the user's token in its URL. initData creates
     * and inits them, and onDestroy destroys them.
     */
    private WebSocketHelper msgWebSocketHelper;
    private WebSocketHelper menuWebSocketHelper;
    private WebSocketHelper popWebSocketHelper;

    @Override
    protected void initData(Bundle savedInstanceState, Intent intent) {
        // Registered first so that events posted by the WebSocket callbacks set up below can reach
        // onEvent.
        EventBus.getDefault().register(this);

        // Seeds the required permission list and starts an asynchronous fetch. The location
        // entries are added only when the response arrives, which may be after checkPermissions
        // has run.
        loadAppAuthParam();

        msgWebSocketHelper = new WebSocketHelper(HttpConfig.getMsgWebSocketUrl(App.getInstance().getToken()), new WebSocketHelper.MessageCallback() {
            @Override
            public void onMessage(String message) {
                // Each message is parsed into BaseWebSocketJsonData. Only messages whose
                // isMessageCode is true trigger a refresh of the user's message list through
                // EventBus.
                BaseWebSocketJsonData baseData = new Gson().fromJson(message, BaseWebSocketJsonData.class);
                if (baseData.isMessageCode()) {
                    EventBus.getDefault().post(new RefreshMyMessageEvent());
                }
            }
        });
        msgWebSocketHelper.init();

        menuWebSocketHelper = new WebSocketHelper(HttpConfig.getMenuWebSocketUrl(App.getInstance().getToken()), new WebSocketHelper.MessageCallback() {
            @Override
            public void onMessage(String message) {
                // Posts RefreshCommonWorkEvent only when the payload carries a non-empty
                // moveWorkCode; a null object, null data or empty code is ignored.
                MenuWebSocketJsonData menuWebSocketJsonData = new Gson().fromJson(message, MenuWebSocketJsonData.class);
                if (menuWebSocketJsonData != null) {
                    if (menuWebSocketJsonData.getData() != null) {
                        if (!RxDataTool.isEmpty(menuWebSocketJsonData.getData().getMoveWorkCode())) {
                            EventBus.getDefault().post(new RefreshCommonWorkEvent());
                        }
                    }
                }
            }
        });
        menuWebSocketHelper.init();

        popWebSocketHelper = new WebSocketHelper(HttpConfig.getPopWebSocketUrl(App.getInstance().getToken()), new WebSocketHelper.MessageCallback() {
            @Override
            public void onMessage(String message) {
                // The popup payload is forwarded as a PopMsgEvent. onEvent receives it on the main
                // thread and passes it to ActivityManager.showPop.
                PopWebSocketJsonData popWebSocketJsonData = new Gson().fromJson(message, PopWebSocketJsonData.class);
                if (popWebSocketJsonData != null && popWebSocketJsonData.getData() != null) {
                    EventBus.getDefault().post(new PopMsgEvent(popWebSocketJsonData.getData()));
                }
            }
        });
        popWebSocketHelper.init();


        // When the system recreates the activity, fragments restored by the fragment manager are
        // found again by their class-name tag, so the fields point at them instead of creating
        // duplicates. initCurrentFragment keeps whichever one is not hidden; if several are
        // visible, the last one checked wins.
        Fragment fHome = getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        if (fHome != null && fHome instanceof HomeFragment) {
            mHomeFragment = (HomeFragment) fHome;
            initCurrentFragment(mHomeFragment);
        }

        Fragment fWork = getSupportFragmentManager().findFragmentByTag(WorkFragment.class.getName());
        if (fWork != null && fWork instanceof WorkFragment) {
            mWorkFragment = (WorkFragment) fWork;
            initCurrentFragment(mWorkFragment);
        }

        Fragment fBook = getSupportFragmentManager().findFragmentByTag(BookFragment.class.getName());
        if (fBook != null && fBook instanceof BookFragment) {
            mBookFragment = (BookFragment) fBook;
            initCurrentFragment(mBookFragment);
        }

        Fragment fUser = getSupportFragmentManager().findFragmentByTag(UserFragment.class.getName());
        if (fUser != null && fUser instanceof UserFragment) {
            mUserFragment = (UserFragment) fUser;
            initCurrentFragment(mUserFragment);
        }
        // Fills each tab with its label and icon. The icon resource id is stored as the
        // ImageView's tag and the ImageView as the tab's tag. Index i must exist in both fLabelIds
        // and fIconIds for every child.
        int childCount = mTabLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewGroup tab = (ViewGroup) mTabLayout.getChildAt(i);
            ImageView iconView = tab.findViewById(R.id.tab_icon);
            TextView labelView = tab.findViewById(R.id.tab_label);
            labelView.setText(getResources().getString(fLabelIds[i]));
            int resId = fIconIds[i];
            iconView.setTag(resId);
            iconView.setImageResource(resId);
            tab.setTag(iconView);
        }
        // Fresh start with no restored visible fragment: show the home tab, or mSelectedTab if it
        // has been set.
        if (mCurrentFragment == null) {
            if (mSelectedTab != -1) {
                obtainFragment(mSelectedTab);
            } else {
                obtainFragment(TAB_HOME);
            }
        } else {
            // Restored state: re-add any fragment that is not attached and record whether one is
            // visible, then mark the tab matching the visible fragment as selected.
            boolean showedFragment = checkFragmentIsAdded(mHomeFragment, false);
            showedFragment = checkFragmentIsAdded(mWorkFragment, showedFragment);
            showedFragment = checkFragmentIsAdded(mBookFragment, showedFragment);
            checkFragmentIsAdded(mUserFragment, showedFragment);
            if (mCurrentFragment instanceof HomeFragment) {
                changeSelectedView(TAB_HOME);
            } else if (mCurrentFragment instanceof WorkFragment) {
                changeSelectedView(TAB_WORK);
            } else if (mCurrentFragment instanceof BookFragment) {
                changeSelectedView(TAB_BOOK);
            } else if (mCurrentFragment instanceof UserFragment) {
                changeSelectedView(TAB_USER);
            }
        }

        // Prepares the shared WebView pool before clearWebviewCache asks it for a WebView.
        WebViewPool.init(this);

        setReportSafeHintService();

        // The permission request comes after the tabs are in place; its grant callback starts the
        // patrol recovery and the log cleanup.
        checkPermissions();

        clearWebviewCache();

        // Handles any scan or URL request passed in by launch(Context, Bundle).
        doBundleMsg(intent);
    }

    private void doBundleMsg(Intent intent) {
        // NEED_OPEN_SCAN takes priority over NEED_OPEN_URL, and a URL is opened in
        // DWebViewActivity only when it is non-empty.
        Bundle bundle = intent.getBundleExtra("EXTRA_BUNDLE");
        if (bundle != null) {
            boolean needOpenScan = bundle.getBoolean("NEED_OPEN_SCAN", false);
            if (needOpenScan) {
                goScanPage();
            } else {
                String needOpenUrl = bundle.getString("NEED_OPEN_URL");
                if (!TextUtils.isEmpty(needOpenUrl)) {
                    DWebViewActivity.launch(this, needOpenUrl, true);
                }
            }
        }
    }

    /**
     * Acts at most once per calendar day. The date stored in App is compared with today's
     * yyyy-MM-dd string; when they differ, the pooled WebView is removed from its parent and
     * today's string is saved. If they are equal nothing happens, so a second launch on the same
     * day skips the removal.
     */
    private void clearWebviewCache() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String currentDay = RxTimeTool.getCurrentDateTime("yyyy-MM-dd");
                if (!Objects.equals(currentDay, App.getInstance().getClearWebViewCacheDate())) {
                    DWebView webView = WebViewPool.getInstance().getWebView(HomeActivity.this);
                    if (webView != null) {
                        WebViewPool.getInstance().removeWebView((ViewGroup) webView.getParent(), webView);
                    }
                    App.getInstance().setClearWebViewCacheDate(currentDay);
                    Log.e("clearWebviewCache", currentDay);
                }
            }
        };
        thread.run();
    }

    /**
     * Checks whether notifications are enabled for this app. Used to show the dialog after
     * permissions are granted and to hide it again on resume.
     */
    private boolean checkNotificationOpen() {
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    private CommMessageDialog notificationDialog = null;

    /**
     * Built once and reused. It cannot be cancelled and its button does not dismiss it, so it
     * stays until onResume sees notifications enabled and calls hideNotificationOpenDialog.
     */
    private void showNotificationOpenDialog() {
        if (notificationDialog == null) {
            notificationDialog = new CommMessageDialog(this)
                    .setTitle("提示")
                    .setMessage("该系统需要打开通知权限,请在设置界面允许通知")
                    .setCancel(false)
                    .setClickDismiss(false)
                    .setPositiveText("确定")
                    .setOnPositiveClickListener(() -> {
                        // Opens this app's system details page, where the user can turn
                        // notifications on.
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
                    });
        }
        if (!notificationDialog.isShowing()) notificationDialog.show();
    }

    private void hideNotificationOpenDialog() {
        if (notificationDialog != null) {
            if (notificationDialog.isShowing()) notificationDialog.dismiss();
        }
    }

    private CommConfirmDialog permissionsDialog = null;

    /**
     * Built once. Like the notification dialog, it stays up until onResume finds every entry of
     * permissionsListRequire granted, or until the user picks exit, which finishes this activity.
     */
    private void showPermissionsOpenDialog() {
        if (permissionsDialog == null) {
            permissionsDialog = new CommConfirmDialog(this)
                    .setTitle("应用权限未通过")
                    .setMessage("该系统需要“始终允许”定位、文件读写和读取手机状态权限,请前往设置页面打开")
                    .setCancel(false)
                    .setClickDismiss(false)
                    .setPositiveText("前往设置")
                    .setNegativeText("退出")
                    .setOnPositiveClickListener(() -> {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
                    })
                    .setOnNegativeClickListener(() -> {
                        //退出应用
                        finish();
                    });
        }
        if (!permissionsDialog.isShowing()) permissionsDialog.show();
    }

    private void hidePermissionsOpenDialog() {
        if (permissionsDialog != null) {
            if (permissionsDialog.isShowing()) permissionsDialog.dismiss();
        }
    }

    /**
     * On API 23 and above, asks the system to exempt this package from battery optimization if it
     * is not exempt yet; older versions have no such setting.
     */
    private void ignoringBatteryOptimizations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm != null) {
                String packageName = getPackageName();
                boolean isIgnoring = pm.isIgnoringBatteryOptimizations(packageName);
                if (!isIgnoring) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Skips the permission and notification recheck on the first onResume, which follows initData
     * before any dialog could be shown.
     */
    private boolean firstOpen = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (firstOpen) {
            firstOpen = false;
        } else {
            // Later resumes, such as a return from the settings page a dialog opened, hide each
            // dialog once the condition it asks for is met.
            if (AndPermission.hasPermissions(this, permissionsListRequire.toArray(new String[permissionsListRequire.size()]))) {
                hidePermissionsOpenDialog();
            }
            if (checkNotificationOpen()) {
                hideNotificationOpenDialog();
            }
        }

        // A pending scan request stored on App is consumed here. The flag is cleared before the
        // scanner opens, so a later resume does not reopen it.
        if (App.getInstance().needOpenScan) {
            App.getInstance().needOpenScan = false;
            goScanPage();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance receives the new launch bundle here, and it is handled the same way as
        // at creation.
        doBundleMsg(intent);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, cleans up any download helper and closes all three sockets
        // before the base class teardown.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (downloadUtil != null) {
            downloadUtil.clean();
        }

        msgWebSocketHelper.destroy();
        menuWebSocketHelper.destroy();
        popWebSocketHelper.destroy();
        super.onDestroy();
    }

    /**
     * Back is intercepted. The first press shows a hint and stamps mExitTime; a second press
     * within 2000 ms moves the task to the background instead of finishing. For example, presses
     * 1500 ms apart send the app back, while presses 2500 ms apart each show the hint again.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - mExitTime > DIFF_DEFAULT_BACK_TIME) {
                RxToast.showToast("再按一次应用退到后台");
                //重置
                mExitTime = System.currentTimeMillis();
            } else {
                //退到后台
                moveTaskToBack(false);
            }
            // Returning true consumes the key, so the default back handling does not finish the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main thread, so events posted from any thread can update views here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IEvent msg) {
        if (msg instanceof HomeTabChangeEvent) {
            // Any HomeTabChangeEvent switches to the work tab.
            obtainFragment(TAB_WORK);
        } else if (msg instanceof CheckVersionEvent) {
            // A check the user asked for: passing true makes getAppVersion show a toast with the
            // outcome even when there is no update.
            getAppVersion(true);
        } else if (msg instanceof ScanEvent) {
            goScanPage();
        } else if (msg instanceof MenuMessageEvent) {
            MenuMessageEvent menuMessageEvent = (MenuMessageEvent) msg;
            // Only the all-menus event toggles the flag on the work tab, which is visible while
            // App's menu message count is above zero.
            if ("all".equals(menuMessageEvent.getMenuCode())) {
                findViewById(R.id.tab_work).findViewById(R.id.tab_flag).setVisibility(App.getInstance().getMenuMessageNumber() > 0 ? View.VISIBLE : View.GONE);
            }
        } else if (msg instanceof PopMsgEvent) {
            PopMsgEvent popMsgEvent = (PopMsgEvent) msg;
            PopWebSocketJsonData.DataBean data = popMsgEvent.getData();
            // Feedback for a popup is sent only when showPop reports that it was actually
            // displayed.
            boolean show = ActivityManager.getInstance().showPop(data.getTitle(), data.getContent(), data.getOpenMobileUrl());
            if (show) {
                popWindowFeedback(data.getType(), data.getBusinessId());
            }
        }
    }

    private void goScanPage() {
        // ClickUtil drops repeated quick taps before the camera permission is requested.
        if (ClickUtil.isFastClick()) return;
        AndPermission.with(HomeActivity.this)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .onGranted(permissions -> {
                    ScanQRCodeActivity.launch(this);
                })
                .onDenied(permissions -> {
                    ToastUtil.show("拒绝该权限将导致二维码扫描功能无法正常使用");
                })
                .start();
    }

    /**
     * Starts the reporting reminder service once, from initData.
     */
    private void setReportSafeHintService() {
        ReportSafeHintService.start();
    }

    /**
     * Requested all together in checkPermissions. The denial handling checks only
     * permissionsListRequire, which is a subset of this array.
     */
    private static final String[] permissionsArray = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,//精准定位
            Manifest.permission.ACCESS_COARSE_LOCATION,//模糊定位
            Manifest.permission.READ_PHONE_STATE,//读取手机状态
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//读写文件
            Manifest.permission.READ_EXTERNAL_STORAGE,//读取文件
    };

    /**
     * On grant, this runs the battery-optimization exemption, the notification prompt (only when
     * the server config turned notice on), recovery of an unfinished patrol and pruning of old
     * trace logs. On denial, the blocking dialog appears only if something in
     * permissionsListRequire is missing, so denying location while the config does not require it
     * leaves the app usable.
     */
    private void checkPermissions() {
        AndPermission.with(HomeActivity.this)
                .runtime()
                .permission(permissionsArray)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        ignoringBatteryOptimizations();
                        if (!checkNotificationOpen() && appAuthNotice) {
                            showNotificationOpenDialog();
                        }
                        checkNotFinishedPatrol();
                        clearOverdueTraceLog();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if (!AndPermission.hasPermissions(HomeActivity.this, permissionsListRequire.toArray(new String[permissionsListRequire.size()]))) {
                            showPermissionsOpenDialog();
                        }
                    }
                })
                .start();
    }

    /**
     * Permissions the app must have to be usable. The list starts with phone state and storage,
     * and gains both location permissions when the server config turns location on.
     */
    private List<String> permissionsListRequire = new ArrayList<>();
    private boolean appAuthCamera = false;
    /**
     * Set from the server config. When true, the notification dialog is shown after permissions
     * are granted if notifications are off.
     */
    private boolean appAuthNotice = false;
    private boolean appAuthLocation = false;
    private boolean appAuthAlbum = false;

    /**
     * Fetches the permission config. The response's data field is itself a JSON string, parsed a
     * second time into DataAppAuth. Any null or empty step returns early, leaving the flags at
     * their false defaults; a failed request changes nothing.
     */
    private void loadAppAuthParam() {
        permissionsListRequire.add(Manifest.permission.READ_PHONE_STATE);
        permissionsListRequire.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionsListRequire.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        RetrofitClient.getInstance().getAsync(DataBaseString.class, HttpConfig.RequestUrl.getParamValueByKey("app.auth.conf"))
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataBaseString>() {
            @Override
            public void onSucessed(DataBaseString data) {
                if (data == null) return;
                if (TextUtils.isEmpty(data.getData())) return;
                DataAppAuth auth = new Gson().fromJson(data.getData(), DataAppAuth.class);
                if (auth == null) return;
                appAuthCamera = DataAppAuth.getAuth(auth.getCamera());
                appAuthNotice = DataAppAuth.getAuth(auth.getNotice());
                appAuthLocation = DataAppAuth.getAuth(auth.getLocation());
                appAuthAlbum = DataAppAuth.getAuth(auth.getAlbum());
                App.getInstance().setShakeTime(auth.getShakeTime());

                // Location becomes a required permission only if the server turns it on.
                if (appAuthLocation) {
                    permissionsListRequire.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    permissionsListRequire.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }

            @Override
            public void onFailed(ResultExceptionUtil.ResponseThrowable error) {

            }
        }));
    }

    /**
     * Reports that a popup was shown, identified by its type and business id. The reply and any
     * error are ignored.
     */
    private void popWindowFeedback(String type, String businessId) {
        RetrofitClient.getInstance().getAsync(BaseJsonData.class, HttpConfig.RequestUrl.getPopWindowFeedback(type, businessId))
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<BaseJsonData>() {
            @Override
            public void onSucessed(BaseJsonData data) {

            }

            @Override
            public void onFailed(ResultExceptionUtil.ResponseThrowable error) {

            }
        }));
    }

    /**
     * Returns early if there is no logged-in user or user id. The request body is the user id as
     * JSON. The reply may carry an open trace and a rest end time, and each non-empty value
     * restarts its own service: location tracking for the trace and a reminder for the end of the
     * rest.
     */
    private void checkNotFinishedPatrol() {
        UserBean user = App.getInstance().getLoginUser();
        if (user == null) return;
        String userId = user.getUser_id();
        if (RxDataTool.isEmpty(userId)) return;

        RequestBody requestBody = RequestBody.create(HttpConfig.JsonMediaType, new Gson().toJson(UserIdParams.getUserIdParams(userId)));

        RetrofitClient.getInstance().postAsync(DataCheckNotFinishedPatrol.class, HttpConfig.RequestUrl.getCurrentNotFinishedTraceAndRest(), requestBody)
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataCheckNotFinishedPatrol>() {
            @Override
            public void onSucessed(DataCheckNotFinishedPatrol data) {
                if (data == null) return;
                if (!data.isSuccess()) return;
                DataCheckNotFinishedPatrol patrol = data.getData();
                if (patrol == null) return;

                String traceDetailId = patrol.getTraceDetailId();
                if (!RxDataTool.isEmpty(traceDetailId)) LocationService.start(traceDetailId, true);
                String restEndTime = patrol.getRestEndTime();
                if (!RxDataTool.isEmpty(restEndTime)) RestEndHintService.start(restEndTime);
            }

            @Override
            public void onFailed(ResultExceptionUtil.ResponseThrowable error) {

            }
        }));
    }

    /**
     * Walks each subfolder of the trace log directory and deletes log files whose name starts with
     * a yyyy-MM-dd date more than 72 hours before now. Names that do not parse are logged and
     * kept.
     */
    private void clearOverdueTraceLog() {
        List<File> list = RxFileTool.listFilesInDir(AppConstant.SDCard.getTraceLogDir(), false);
        if (RxDataTool.isEmpty(list)) return;
        for (File dir : list) {
            List<File> logFiles = RxFileTool.listFilesInDir(dir, false);
            for (Iterator<File> it = logFiles.iterator(); it.hasNext(); ) {
                File file = it.next();
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    String fileName = file.getName();
                    // The parsed value is midnight at the start of that day in the device time
                    // zone. A file is therefore removed 72 hours after the start of its day, not
                    // 72 hours after it was written.
                    long startDate = formatter.parse(fileName).getTime();
                    long newDate = System.currentTimeMillis();
                    // 12 h × 60 min × 60 s × 1000 ms × 6 = 259,200,000 ms, that is 72 hours.
                    if (newDate - startDate > 12 * 60 * 60 * 1000L * 6) {
                        //保存72小时
                        file.delete();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Form used on the restore path: it never shows a fragment, only adds detached ones and tracks
     * whether one is visible.
     */
    private boolean checkFragmentIsAdded(Fragment fragment, boolean showed) {
        return checkFragmentIsAdded(fragment, showed, false);
    }

    /**
     * Three outcomes: a detached fragment is added to main_content; an attached one is shown when
     * change is true; otherwise showed becomes true if the fragment is visible. Null leaves showed
     * unchanged. Calls chain the result: starting from false, a visible work fragment makes it
     * true, and later hidden fragments keep it true.
     */
    private boolean checkFragmentIsAdded(Fragment fragment, boolean showed, boolean change) {
        if (fragment != null) {
            if (fragment.isAdded()) {
                if (change) {
                    FragmentUtil.showFragment(getSupportFragmentManager(), fragment);
                } else {
                    showed = !fragment.isHidden() || showed;
                }
            } else {
                FragmentUtil.addFragment(getSupportFragmentManager(), fragment, R.id.main_content);
            }
        }
        return showed;
    }

    /**
     * Tab views are found by child position, which equals the TAB_ constant.
     */
    private View getTabView(int index) {
        return mTabLayout.getChildAt(index);
    }

    /**
     * Only one tab view is selected at a time. The previous one is cleared before the target is
     * marked, and the selector drawables follow the selected state.
     */
    private void changeSelectedView(int selected) {
        View targetView = getTabView(selected);
        View oldSelectedView = mCurrentViewSelected;
        if (oldSelectedView != null) {
            oldSelectedView.setSelected(false);
        }
        targetView.setSelected(true);
        mCurrentViewSelected = targetView;
    }

    /**
     * Creates the tab's fragment on first use and reuses it after that, then switches the
     * container and the tab highlight. Each time the home tab is selected, a silent version check
     * also starts. An unknown index leaves targetFragment null, and changeCurrentFragment then
     * returns without changes.
     */
    private void obtainFragment(int index) {
        BaseFragment targetFragment = null;
        switch (index) {
            case TAB_HOME:
                if (mHomeFragment == null) {
                    mHomeFragment = HomeFragment.newInstance();
                }
                targetFragment = mHomeFragment;
                getAppVersion(false);
                break;
            case TAB_WORK:
                if (mWorkFragment == null) {
                    mWorkFragment = WorkFragment.newInstance();
                }
                targetFragment = mWorkFragment;
                break;
            case TAB_BOOK:
                if (mBookFragment == null) {
                    mBookFragment = BookFragment.newInstance();
                }
                targetFragment = mBookFragment;
                break;
            case TAB_USER:
                if (mUserFragment == null) {
                    mUserFragment = UserFragment.newInstance();
                }
                targetFragment = mUserFragment;
                break;
        }
        changeCurrentFragment(targetFragment);
        changeSelectedView(index);
    }

    /**
     * Hides the old fragment and adds or shows the target, keeping one visible at a time. If the
     * target is already current, it is hidden and then shown again.
     */
    private void changeCurrentFragment(BaseFragment targetFragment) {
        if (targetFragment == null) return;
        if (mCurrentFragment != null) FragmentUtil.hideFragment(getSupportFragmentManager(), mCurrentFragment);
        checkFragmentIsAdded(targetFragment, false, true);
        mCurrentFragment = targetFragment;
    }

    /**
     * Used only on restore: a fragment counts as current when it is not hidden.
     */
    private void initCurrentFragment(BaseFragment fragment) {
        if (fragment != null && !fragment.isHidden()) {
            mCurrentFragment = fragment;
        }
    }

    /**
     * Created lazily by isOnDownloadApp or downloadApk and kept, so a running download can be
     * detected and cleaned up in onDestroy.
     */
    private DownloadUtil downloadUtil;
    /**
     * Uri of the finished APK download, kept so openAPKFile can run again after the
     * install-permission screen returns.
     */
    private Uri mDownloadFileUri;
    //版本检测
    private void getAppVersion(boolean checkVersion) {
        // No check runs while a download is in progress. checkVersion true marks a user request,
        // and toasts then report "no update" or a failure; false keeps the check silent.
        if (isOnDownloadApp()) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("code", "zgpt");
        RetrofitClient.getInstance().getAsync(DataAppVersion.class, HttpConfig.RequestUrl.getAppVersion(), params, null)
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataAppVersion>() {
            @Override
            public void onSucessed(DataAppVersion data) {
                // An update is offered only when the server's versionCode is strictly greater than
                // the installed one, for example 12 over 11; an equal code counts as no new
                // version.
                int currentVersionCode = SystemUtil.getAppPackageInfo(HomeActivity.this).versionCode;
                if (data.getData() != null && data.getData().getVersionCode() > currentVersionCode) {
                    showAppVersionDialog(data.getData().getVersionName(), data.getData().getContent(), data.getData().getApk());
                } else {
                    if (checkVersion) {
                        RxToast.showToast(R.string.msg_no_new_version);
                    }
                }
            }

            @Override
            public void onFailed(ResultExceptionUtil.ResponseThrowable error) {
                if (checkVersion) {
                    RxToast.showToast(R.string.msg_check_version_error);
                }
            }
        }));
    }

    private CommMessageDialog appVersionDialog = null;

    /**
     * Created once and reused. The text and click handler are replaced on every call, so the
     * latest version details are shown.
     */
    private void showAppVersionDialog(String version_name, String content, String apk) {
        if (appVersionDialog == null) {
            appVersionDialog = new CommMessageDialog(this)
                    .setTitle("检测到新版本")
                    .setCancel(false)
                    .setClickDismiss(false);
        }

        appVersionDialog.setPositiveText("更新")
                .setMessage("当前版本:V" + SystemUtil.getAppPackageInfo(this).versionName +
                        "\n新版本:" + version_name +
                        "\n更新内容:" + content +
                        "\n请立即更新")
                .setOnPositiveClickListener(() -> {
                    // If the store app is installed, its splash screen opens in a new task and the
                    // dialog stays; otherwise the APK is downloaded directly.
                    if (ProcessUtil.hasInstallAppStoreApp(HomeActivity.this)) {
                        Intent launchIntent = new Intent();
                        launchIntent.setClassName("com.veltatra.appmanage", "com.veltatra.appmanage.ui.splash.SplashActivity");
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);
                    } else {
                        // Clearing the listener stops further taps from starting a second download
                        // while the progress shows in the button text.
                        appVersionDialog.setOnPositiveClickListener(null);
                        downloadApk(HttpConfig.RequestUrl.getAppDownloadUrl(apk), version_name);
                    }
                });
        if (appVersionDialog != null) {
            if (!appVersionDialog.isShowing()) appVersionDialog.show();
        }
    }

    /**
     * Refuses to start while another download is running and does nothing for an empty URL. The
     * file is saved as xyygxt.apk through DownloadUtil.
     */
    private void downloadApk(String downloadUrl, String version_name) {
        if (isOnDownloadApp()) return;

        if (!TextUtils.isEmpty(downloadUrl)) {
            if (downloadUtil == null) {
                downloadUtil = new DownloadUtil(this);
            }
            downloadUtil.downloadAPK(downloadUrl, "xyygxt.apk", version_name, new DownloadUtil.DownloadUtilsCallBack() {
                @Override
                public void updateProgress(int progress, int total, int errorCode) {
                    // Percent using integer math: 512 of 2048 units gives 25, shown as the button
                    // text.
                    int curProgress = progress * 100 / total;
                    Log.d("downloadUtil", "progress==" + curProgress);
                    appVersionDialog.setPositiveText("正在下载(" + curProgress + "%)");
                }

                @Override
                public void downLoadApkSuccess(Uri APKUri) {
                    // The Uri is stored before opening, so a detour to the install-permission
                    // screen can resume from onActivityResult.
                    mDownloadFileUri = APKUri;
                    openAPKFile();
                    appVersionDialog.dismiss();
                }

                @Override
                public void downLoadApkFail() {
                    appVersionDialog.dismiss();
                }
            });
        }
    }

    /**
     * Also creates the helper on first use, so callers can query it before any download has begun.
     */
    private boolean isOnDownloadApp() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil(this);
        }
        return downloadUtil.isOnDownloadApp();
    }

    /**
     * Does nothing when there is no downloaded file. On API 26 and above, if the app may not
     * install unknown apps, the user is sent to that setting and this returns; the install is
     * retried when that screen comes back with RESULT_OK.
     */
    private void openAPKFile() {
        if (mDownloadFileUri != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (!haveInstallPermission) {
                    startInstallPermissionSettingActivity();
                    return;
                }
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(mDownloadFileUri, "application/vnd.android.package-archive");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and above the installer needs read access granted to the content Uri.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    private static final int REQUEST_CODE_INSTALL_PERMISSION_SETTING = 1;

    private void startInstallPermissionSettingActivity() {
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        startActivityForResult(intent, REQUEST_CODE_INSTALL_PERMISSION_SETTING);
    }

    /**
     * Only RESULT_OK results are handled. Scan results carry the QR text in SCAN_RESULT, which
     * must be JSON; text that does not parse, or that has an unknown taskDefinition, shows an
     * invalid-code toast.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_INSTALL_PERMISSION_SETTING) {
                openAPKFile();
            } else if (requestCode == ScanQRCodeActivity.REQUEST_CODE_SCAN) {
                String content = data.getStringExtra("SCAN_RESULT");
                try {
                    // taskDefinition picks the action: an equipment position opens its page with
                    // positionId, while a patrol or maintenance task is shared by id first and
                    // then opened.
                    JSONObject jsonObject = new JSONObject(content);
                    String taskDefinition = jsonObject.optString("taskDefinition");
                    if (Objects.equals(DWebViewActivity.PATH_EQUIPMENT_POSITION, taskDefinition)) {//设备点位
                        DWebViewActivity.launch(this, DWebViewActivity.PATH_EQUIPMENT_POSITION, jsonObject.optString("positionId"));
                    } else if (Objects.equals(DWebViewActivity.PATH_CHECK_TASK_DETAIL, taskDefinition)) {//巡查任务
                        shareWork(jsonObject.optString("id"), DWebViewActivity.PATH_CHECK_TASK_DETAIL, true);
                    } else if (Objects.equals(DWebViewActivity.PATH_MAINTENANCE_TASK_DETAIL, taskDefinition)) {//运维任务
                        shareWork(jsonObject.optString("id"), DWebViewActivity.PATH_MAINTENANCE_TASK_DETAIL, false);
                    } else {
                        RxToast.showToast("无效的二维码");
                    }
                } catch (JSONException e) {
                    RxToast.showToast("无效的二维码");
                    e.printStackTrace();
                }
            } else if (requestCode == ScanQRCodeActivity.REQUEST_CODE_PREVENTIVETRIAL_SCAN) {
                // The preventive trial scan needs only a non-empty positionId. optString returns
                // an empty string when the key is missing, and that case gets the invalid-code
                // toast.
                String content = data.getStringExtra("SCAN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String positionId = jsonObject.optString("positionId");
                    if (!TextUtils.isEmpty(positionId)) {
                        DWebViewActivity.launch(this, DWebViewActivity.PATH_PREVENTIVETRIAL, positionId);
                    } else {
                        RxToast.showToast("无效的二维码");
                    }
                } catch (JSONException e) {
                    RxToast.showToast("无效的二维码");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes one fresh high-accuracy location fix (no cache, latest result). Only if it succeeds
     * does it post the share request for the patrol or maintenance task with the coordinates. The
     * loading view shown here is hidden on every outcome: location failure, server reply or
     * request error.
     */
    private void shareWork(String id, String page, boolean isPatrol) {
        showLoadingView("任务分享中...");
        AMapLocationClient locationClient = new AMapLocationClient(App.getInstance());
        AMapLocationClientOption clientOption = new AMapLocationClientOption();
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        clientOption.setOnceLocation(true);
        clientOption.setOnceLocationLatest(true);
        clientOption.setNeedAddress(false);
        clientOption.setLocationCacheEnable(false);
        locationClient.setLocationOption(clientOption);
        // The client is stopped and destroyed as soon as the single callback fires, before the
        // error check, so no client is left running on either path.
        AMapLocationListener listener = amapLocation -> {
            String longitude = String.valueOf(amapLocation.getLongitude());
            String latitude = String.valueOf(amapLocation.getLatitude());
            locationClient.stopLocation();
            locationClient.onDestroy();
            // Error code 0 means success; any other code ends the share with a hint to turn
            // location on.
            if (amapLocation.getErrorCode() != 0) {
                hideLoadingView();
                RxToast.showToast("定位失败，请检查定位是否开启");
                return;
            }

            String userId = App.getInstance().getLoginUser().getUser_id();
            ShareWorkParams shareWorkParams;
            String requestUrl;
            if (isPatrol) {
                shareWorkParams = ShareWorkParams.getPatrolShareWorkParams(id, userId, longitude, latitude);
                requestUrl = HttpConfig.RequestUrl.getPatrolShareWork();
            } else {
                shareWorkParams = ShareWorkParams.getMaintenanceShareWorkParams(id, userId, longitude, latitude);
                requestUrl = HttpConfig.RequestUrl.getMaintenanceShareWork();
            }
            String json = new Gson().toJson(shareWorkParams);
            Log.i("addExecute", json);
            RequestBody requestBody = RequestBody.create(HttpConfig.JsonMediaType, json);
            RetrofitClient.getInstance().postAsync(BaseJsonData.class, requestUrl, requestBody)
                    .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<BaseJsonData>() {
                @Override
                public void onSucessed(BaseJsonData data) {
                    hideLoadingView();
                    if (data == null) return;
                    // A reply with success false shows the server's message and does not open the
                    // page.
                    if (!data.isSuccess()) {
                        ToastUtil.show(data.getMsg());
                        return;
                    }
                    ToastUtil.show("任务分享成功");
                    // After sharing, the task page opens with the same page path and id.
                    DWebViewActivity.launch(HomeActivity.this, page, id);
                }

                @Override
                public void onFailed(ResultExceptionUtil.ResponseThrowable error) {
                    hideLoadingView();
                    RxToast.showToast(error.getMessage());
                }
            }));
        };
        // The listener is set before startLocation so the single fix is delivered to it.
        locationClient.setLocationListener(listener);
        locationClient.startLocation();
    }
}
