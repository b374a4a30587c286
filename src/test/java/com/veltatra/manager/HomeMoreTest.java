/*
 * Robolectric tests that drive the manager app's home features through the backend fixture
 * inherited from AppTestCase. Each test signs in, opens a screen and taps views, then checks
 * started intents, toasts, dialogs or the records the backend kept. Every tap goes through tap,
 * which idles the main looper so the work it queued runs before the next step. Started intents are
 * read with nextStarted, and startedWith drops each intent it passes over, so checks must follow
 * the order in which the app launches screens. Text lookups walk the live view tree depth-first
 * and match only shown views.
 */
package com.veltatra.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.veltatra.backend.Backend;
import com.veltatra.manager.ui.activity.AboutActivity;
import com.veltatra.manager.ui.activity.ClearCacheActivity;
import com.veltatra.manager.ui.activity.HomeActivity;
import com.veltatra.manager.ui.activity.ScanQRCodeActivity;
import com.veltatra.manager.ui.activity.UploadLogOptionActivity;
import com.veltatra.manager.ui.activity.UserDetailActivity;
import com.veltatra.manager.ui.activity.UserInfoActivity;
import com.veltatra.manager.util.WebViewPool;
import com.veltatra.manager.weigit.CommMessageDialog;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profiles, about and update, clear cache, upload logs, task orders, sockets, QR scan. */
public class HomeMoreTest extends AppTestCase {

    @Test
    public void profilesShowTheStaffDetailAndDial() throws Exception {
        signIn("zhangsan", "Zs123456");
        Activity own = open(UserInfoActivity.class);
        // The account field is filled only after a load, so the test waits for it before asserting
        // the other fields.
        waitFor(() -> text(own, R.id.tv_account).equals("S1001"));
        assertEquals("站长", text(own, R.id.tv_tenant));
        // Tapping the work phone must start an ACTION_CALL intent whose data is a tel: URI of that
        // number.
        tap(own.findViewById(R.id.tv_work_phone));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02088880001", call.getDataString());
        // launch takes the caller and a staff id, and openNext opens the activity it started.
        UserDetailActivity.launch(own, "1002");
        Activity detail = openNext();
        waitFor(() -> text(detail, R.id.tv_dept).equals("巡检部"));
        assertEquals("李四", text(detail, R.id.tv_username));
        tap(detail.findViewById(R.id.tv_phone));
        assertEquals("tel:13800000002", nextStarted().getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndANewerOneDownloadsAndInstalls() throws Exception {
        signIn("zhangsan", "Zs123456");
        Activity about = open(AboutActivity.class);
        assertEquals("V1.5.3", text(about, R.id.tv_version_name));
        waitFor(() -> text(about, R.id.tv_version_content).startsWith("1.优化轨迹上传"));
        // Allows the app to request package installs before the update flow runs.
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        home(); // the stand-in offers 1.5.4 (154), newer than 153
        // Opening home starts the version check, and the update offer is expected as the latest
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.findViewById(R.id.tv_message)).contains("新版本:1.5.4"));
        tap(dialog.findViewById(R.id.tv_positive));
        // startedWith skips other intents until the ACTION_VIEW install intent, whose MIME type
        // must be the APK type.
        Intent install = startedWith(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // After the download the dialog is dismissed, but its button still shows the final 100%
        // progress text.
        assertFalse(dialog.isShowing());
        assertEquals("正在下载(100%)", text(dialog.findViewById(R.id.tv_positive)));
        List<Map<String, Object>> files = backend.files();
        // reduce((a, b) -> b) keeps the last apk record, so the size compared is that of the most
        // recent apk; get() throws if there is none.
        Object size = files.stream().filter(f -> "apk".equals(f.get("kind"))).reduce((a, b) -> b).get().get("size");
        // The download lands in the app's external Downloads directory under a fixed name, and its
        // length must equal the stored size.
        File apk = new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "xyygxt.apk");
        assertEquals(((Number) size).longValue(), apk.length());
    }

    @Test
    public void anEqualVersionOrAFailedCheckBringsNoUpdate() throws Exception {
        // Offers the same version code, 153, that About shows as installed, so the check finds
        // nothing newer.
        backend.setAppVersion(153, "1.5.3", "无");
        try {
            HomeActivity home = home();
            tap(home.findViewById(R.id.tab_user));
            settle();
            tap(home.findViewById(R.id.rl_check_version));
            waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
            // Looks at every dialog shown so far, not only the latest.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CommMessageDialog));
            // The next backend call is made to fail, and the second check must then show the
            // failure toast.
            backend.failNext(500);
            tap(home.findViewById(R.id.rl_check_version));
            waitFor(() -> "检查更新失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Puts back the 1.5.4 offer in finally, so later tests that expect an update still get
            // one.
            backend.setAppVersion(154, "1.5.4", "1.优化轨迹上传\n2.修复已知问题");
        }
    }

    @Test
    public void clearCacheRowsClearWhatTheyName() throws Exception {
        // Writes a 2048-byte trace log so the shown cache size is nonzero before clearing.
        File log = new File(AppConstant.SDCard.getUserTraceLogDir("zhangsan"), "2024-05-01");
        Files.write(log.toPath(), new byte[2048]);
        WebViewPool.init(app()); // as the home screen keeps one web view ready
        // Reads the pool's private mAvailable list to get the pooled web view checked later;
        // get(0) needs init to have created at least one.
        WebView pooled = ReflectionHelpers.<List<WebView>>getField(WebViewPool.getInstance(), "mAvailable").get(0);
        ClearCacheActivity screen = open(ClearCacheActivity.class);
        assertFalse(text(screen, R.id.tv_cache_size).equals("0B"));
        tap(screen.findViewById(R.id.rl_clear_file_cache));
        // Clearing the file cache asks for confirmation first; after it the log is gone and the
        // size reads 0B.
        confirm();
        assertFalse(log.exists());
        assertEquals("0B", text(screen, R.id.tv_cache_size));
        tap(screen.findViewById(R.id.rl_clear_webview_cache));
        // WebView clearing needs no confirmation, and the pooled view's cache must be cleared
        // including disk files.
        assertTrue(shadowOf(pooled).wasClearCacheCalled() && shadowOf(pooled).didClearCacheIncludeDiskFiles());
        tap(screen.findViewById(R.id.rl_clear_all));
        // Clear all is confirmed and must clear the application's user data through
        // ActivityManager.
        confirm();
        assertTrue(shadowOf((android.app.ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .isApplicationUserDataCleared());
    }

    @Test
    public void chosenTraceAndCrashLogsAreZippedAndUploaded() throws Exception {
        signIn("zhangsan", "Zs123456");
        Files.write(new File(AppConstant.SDCard.getUserTraceLogDir("zhangsan"), "2024-05-01").toPath(), "trace".getBytes());
        Files.write(new File(AppConstant.SDCard.getCrashLogDir(), "crash-1.log").toPath(), "crash".getBytes());
        Activity option = open(UploadLogOptionActivity.class);
        // Trace logs upload with type 1 and crash logs with type 2.
        upload(option, R.id.tv_trace_log, "2024-05-01", "1");
        upload(option, R.id.tv_crash_log, "crash-1.log", "2");
    }

    /**
     * Opens the log list from an option row, picks the file by its shown name and uploads it. It
     * then checks the new backend record: kind log, the given type, and a zip that holds exactly
     * that one entry.
     */
    private void upload(Activity option, int row, String name, String type) throws Exception {
        // The count is taken first so that the new upload is expected at index before.
        int before = backend.files().size();
        tap(option.findViewById(row));
        Activity screen = openNext();
        clickText(screen.getWindow().getDecorView(), name);
        tap(screen.findViewById(R.id.tv_start_upload));
        waitFor(() -> backend.files().size() > before);
        Map<String, Object> file = backend.files().get(before);
        assertEquals("log", file.get("kind"));
        assertEquals(type, file.get("type"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(backend.fileBytes((String) file.get("id"))));
        assertEquals(name, zip.getNextEntry().getName());
        // A second entry would mean more than the chosen file was zipped.
        assertNull(zip.getNextEntry());
    }

    @Test
    public void taskOrderTileOpensItsPages() throws Exception {
        HomeActivity home = home();
        View root = home.getWindow().getDecorView();
        // Waiting for the tile's count of 3 makes sure home data has loaded before the click.
        waitFor(() -> "3".equals(count(root, "任务工单")));
        clickText(root, "任务工单");
        // The orders screen is opened from its started intent, which is matched by class-name
        // suffix.
        Activity orders = open(startedWith("HomeTaskOrderActivity"));
        String[][] pages = {{"每日任务", "dailyTask"}, {"外出登记", "outTask"}, {"报警查询", "monitorLog"},
                {"报警反馈", "monitorFeedback"}};
        // Each page title must start a DWebViewActivity that carries its page key and the user id
        // 1001.
        for (String[] page : pages) {
            clickText(orders.getWindow().getDecorView(), page[0]);
            Intent web = startedWith("DWebViewActivity");
            assertEquals(page[1], web.getStringExtra("EXTRA_KEY_PAGE"));
            assertEquals("1001", web.getStringExtra("EXTRA_KEY_USER_ID"));
        }
    }

    @Test
    public void socketPushesRefreshMessagesAndAppsAndShowThePopup() throws Exception {
        HomeActivity home = home();
        View root = home.getWindow().getDecorView();
        // Waits until the backend counts at least one socket of each kind for user 1001 and the
        // tiles have loaded, so the pushes below reach a live home.
        waitFor(() -> backend.socketCount(Backend.SOCKET_MSG, "1001") > 0 && backend.socketCount(Backend.SOCKET_MENU, "1001") > 0
                && backend.socketCount(Backend.SOCKET_POP, "1001") > 0 && "3".equals(count(root, "任务工单")));
        // rows is the adapter's live data list; a refreshing push replaces the element at index 2,
        // and the identity check detects that.
        List<?> rows = ((BaseQuickAdapter<?, ?>) ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter()).getData();
        Object messages = rows.get(2);
        backend.addNotice("消息推送测试", 1);
        waitFor(() -> rows.get(2) != messages);

        // The renamed menu item is restored in finally so other tests see the original name.
        backend.changeMenu("m04", "巡检任务(改)");
        try {
            waitFor(() -> find(root, "巡检任务(改)") != null);
        } finally {
            backend.changeMenu("m04", "巡检任务");
        }

        // popup returns the business id; the app must report feedback for it with popup type 2
        // before the dialog is checked.
        String businessId = backend.popup("1001", "停电通知", "今晚检修", "http://127.0.0.1/outage", "2");
        waitFor(() -> backend.feedbacks().stream().anyMatch(f -> businessId.equals(f.get("businessId"))
                && "2".equals(f.get("popupWindowType"))));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("停电通知", text(popup.findViewById(R.id.tv_title)));
        tap(popup.findViewById(R.id.tv_positive));
        // Confirming the popup opens its URL, passed as the web page key.
        assertEquals("http://127.0.0.1/outage", startedWith("DWebViewActivity").getStringExtra("EXTRA_KEY_PAGE"));
    }

    @Test
    public void scannedCodesOpenTheirResults() throws Exception {
        HomeActivity home = home();
        // The scan tab starts the scanner, and its request intent is reused for each scan below.
        tap(home.findViewById(R.id.tab_scan));
        Intent request = startedWith("ScanQRCodeActivity");
        // An equipment_position code opens the web page with positionId as its id.
        scan(home, request, "{\"taskDefinition\":\"equipment_position\",\"positionId\":\"P-01\"}");
        assertPage("equipment_position", "P-01");

        // A check_task_detail scan also records a share that holds the current location, so a
        // location is set first.
        simulateLocation(23.12, 113.32);
        scan(home, request, "{\"taskDefinition\":\"check_task_detail\",\"id\":\"ct-1001\"}");
        assertPage("check_task_detail", "ct-1001");
        Map<String, Object> share = lastShare();
        assertEquals("check_task", share.get("category"));
        assertEquals("1001", share.get("userId"));
        // Coordinates are stored as strings in the share record.
        assertEquals("113.32", share.get("longitude"));
        assertEquals("23.12", share.get("latitude"));

        // Launching in preventive-trial mode maps a bare positionId code to the preventiveTrial
        // page.
        ScanQRCodeActivity.launchForPreventivetrial(home);
        scan(home, startedWith("ScanQRCodeActivity"), "{\"positionId\":\"P-02\"}");
        assertPage("preventiveTrial", "P-02");
    }

    @Test
    public void qrDispatchRejectsOtherCodesAndSharesMaintenanceTasks() throws Exception {
        HomeActivity home = home();
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With location turned off, a check task scan must end in the location toast and record no
        // share.
        shadowOf(locationManager).setLocationEnabled(false);
        ScanQRCodeActivity.launch(home);
        int before = backend.shares().size();
        scan(home, startedWith("ScanQRCodeActivity"), "{\"taskDefinition\":\"check_task_detail\",\"id\":\"ct-1001\"}");
        waitFor(() -> "定位失败，请检查定位是否开启".equals(ShadowToast.getTextOfLatestToast()));
        // settle lets pending work finish, so the share count and loading state are final when
        // checked.
        settle();
        assertEquals(before, backend.shares().size());
        assertFalse(loadingShown());
        shadowOf(locationManager).setLocationEnabled(true);
        simulateLocation(23.4, 113.6);
        ScanQRCodeActivity.launchForPreventivetrial(home);
        // In preventive-trial mode a code without positionId is rejected.
        scan(home, startedWith("ScanQRCodeActivity"), "{\"id\":\"P-03\"}");
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
        ScanQRCodeActivity.launch(home);
        Intent request = startedWith("ScanQRCodeActivity");
        // A plain URL and an unknown taskDefinition are both rejected; the toast is reset each
        // time so a stale toast cannot pass the check.
        for (String code : new String[]{"http://example.com/x", "{\"taskDefinition\":\"unknown\",\"id\":\"1\"}"}) {
            ShadowToast.reset();
            scan(home, request, code);
            assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
        }
        int shares = backend.shares().size();
        // An id the backend does not know yields a not-found toast and no share.
        scan(home, request, "{\"taskDefinition\":\"check_task_detail\",\"id\":\"ct-404\"}");
        waitFor(() -> "任务不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(shares, backend.shares().size());
        // Maintenance tasks are shared under category maintain_work_order, using the location set
        // after re-enabling.
        scan(home, request, "{\"taskDefinition\":\"maintenance_task_detail\",\"id\":\"mt-2001\"}");
        assertPage("maintenance_task_detail", "mt-2001");
        assertEquals("maintain_work_order", lastShare().get("category"));
        assertEquals("113.6", lastShare().get("longitude"));
    }

    @Test
    public void homeDeletesTraceLogsOlderThan72Hours() throws Exception {
        File dir = new File(AppConstant.SDCard.getUserTraceLogDir("zhangsan"));
        File old = new File(dir, "2020-01-01");
        // Today's file is named with the same yyyy-MM-dd pattern, so it is within 72 hours and
        // must survive.
        File today = new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        assertTrue(old.createNewFile() && today.createNewFile());
        home();
        // Waits for the old file to be deleted, then checks that the recent one was kept.
        waitFor(() -> !old.exists());
        assertTrue(today.exists());
    }

    // ---- helpers ----

    private HomeActivity home() throws Exception {
        // Marks the app as not first opened so start-up does not route to the guide.
        app().setNotFirstOpen();
        signIn("zhangsan", "Zs123456");
        return open(HomeActivity.class);
    }

    /** Decodes the text in the scanner opened by request and hands its result back to home. */
    private void scan(HomeActivity home, Intent request, String text) {
        ScanQRCodeActivity scanner = open(request);
        // Feeds the text as a decoded frame; the scanner must accept it and finish itself.
        assertTrue(((ZXingView) scanner.findViewById(R.id.zxingview)).onPreviewFrameDecoded(text));
        assertTrue(scanner.isFinishing());
        // Hands the scanner's result code and intent back to home as the result of request, as the
        // system does for startActivityForResult.
        shadowOf(home).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }


    private void assertPage(String page, String id) {
        // Reads the next DWebViewActivity start and checks its page key and item id.
        Intent web = startedWith("DWebViewActivity");
        assertEquals(page, web.getStringExtra("EXTRA_KEY_PAGE"));
        assertEquals(id, web.getStringExtra("EXTRA_KEY_ID"));
    }

    private Map<String, Object> lastShare() {
        List<Map<String, Object>> shares = backend.shares();
        // Returns the newest share record; with no records, get(-1) throws.
        return shares.get(shares.size() - 1);
    }

    /** Waits for the next started intent with this action or class name, skipping others. */
    private Intent startedWith(String what) {
        // A one-element array lets the lambda store its hit across polls.
        Intent[] hit = new Intent[1];
        waitFor(() -> {
            // Reads started intents until one matches or none is left; hit[0] is tested before
            // each read, so intents after the match stay queued.
            for (Intent i; hit[0] == null && (i = nextStarted()) != null; ) {
                // Matches either the action or a component class name ending with what, so a
                // simple class name is enough.
                if (what.equals(i.getAction()) || i.getComponent() != null && i.getComponent().getClassName().endsWith(what)) {
                    hit[0] = i;
                }
            }
            return hit[0] != null;
        });
        return hit[0];
    }

    /** Clicks as a user does: ButterKnife takes the next click only after the looper ran. */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Used after actions that ask for confirmation; settle then lets the confirmed work run.
     */
    private static void confirm() {
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive));
        settle();
    }

    /** Waits for a view showing the text and clicks it or its nearest clickable parent. */
    private static void clickText(View root, String text) {
        waitFor(() -> find(root, text) != null);
        View view = find(root, text);
        // Climbs from the text view to the nearest ancestor with a click listener, and fails if no
        // ancestor has one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** The tv_num of the tile titled text, or null. */
    private static String count(View root, String text) {
        View view = find(root, text);
        // Same climb as clickText, but returns null when no shown view has the text.
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view == null ? null : text(view.findViewById(R.id.tv_num));
    }

    /**
     * Depth-first search that returns the first shown TextView whose text equals text exactly;
     * contentEquals compares the content of any CharSequence, spans included.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
