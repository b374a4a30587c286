/*
 * Drives DWebViewActivity through Robolectric the way its web page would. Each test signs in
 * against the test backend and opens a page by capturing the Intent that a launch method starts.
 * It then plays the page's side: it pushes history entries and page-finished callbacks into the
 * shadow WebView, and it calls bridge methods by name with a dsBridge-style JSON argument. Answers
 * come back either as the JSON string that call returns, read through ret, or as scripts the
 * activity sends into the WebView, read through scripts. Side effects are checked through
 * Robolectric shadows (started activities and services, toasts, dialogs) and through EventBus
 * events that the test collects once it registers itself.
 */
package com.veltatra.manager.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.veltatra.manager.AppTestCase;
import com.veltatra.manager.Bean.UserBean;
import com.veltatra.manager.Bean.event.DateTimeChanedEvent;
import com.veltatra.manager.Bean.event.RefreshMyMessageEvent;
import com.veltatra.manager.Bean.event.RefreshNoticeEvent;
import com.veltatra.manager.R;
import com.veltatra.manager.network.config.HttpConfig;
import com.veltatra.manager.service.FileDownloadService;
import com.veltatra.manager.service.LocationService;
import com.veltatra.manager.service.ReportSafeHintService;
import com.veltatra.manager.service.RestEndHintService;
import com.veltatra.manager.weigit.DownloadFileDialog;
import com.vondear.rxtool.RxTimeTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page container: page URLs and the bridge methods a page calls. */
public class WebBridgeTest extends AppTestCase {

    /**
     * Every expected page URL is this base with the route and query appended directly after the
     * '#/' marker. The assertions compare whole strings, so one extra slash or parameter fails
     * them.
     */
    private static final String H5 = "https://h5.example:28082/#/";
    /**
     * Filled by onEvent in posting order, and only after the test registers with EventBus. The
     * checks of index 0 and index 1 rely on that order.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * EventBus delivers events to superclass subscribers by default, so an Object parameter
     * receives every event posted while this test is registered.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Test
    public void pagesOpenTheirUrlsWalkBackAndLeave() throws Exception {
        signIn("zhangsan", "Zs123456");
        // A path with its own query is expected to come through unchanged, giving exactly H5 +
        // "a/b?x=1".
        assertEquals(H5 + "a/b?x=1", url(page(c -> DWebViewActivity.launch(c, "a/b?x=1", true))));
        // The two-string launch with "check_task_detail" is expected to open the scan route, with
        // type and taskId as query parameters.
        DWebViewActivity scan = page(c -> DWebViewActivity.launch(c, "check_task_detail", "t1"));
        assertEquals(H5 + "scan?type=check_task_detail&taskId=t1", url(scan));
        // Two history entries, the second being the scan URL itself, so the back press below
        // happens on a page that has history behind it.
        visit(scan, H5 + "other");
        visit(scan, url(scan));
        scan.onBackPressed(); // back on the scan entry leaves, whatever came before it
        assertTrue(scan.isFinishing());
        // With "preventiveTrial" the route differs: the id becomes positionId on
        // preventiveTrial/scan instead of taskId on scan.
        assertEquals(H5 + "preventiveTrial/scan?positionId=p1", url(page(c -> DWebViewActivity.launch(c, "preventiveTrial", "p1"))));
        // launchOfMine is expected to append the signed-in user's id, which the assertion fixes at
        // 1001 for the account used above.
        assertEquals(H5 + "jkWorkLog?userId=1001", url(page(c -> DWebViewActivity.launchOfMine(c, "jkWorkLog"))));
        // Registering only now keeps the list to events from the steps below, which the index
        // checks at events.get(0) and events.get(1) depend on.
        EventBus.getDefault().register(this);

        // back inside the page walks its history; back on the list leaves and refreshes the notices
        DWebViewActivity notice = page(c -> DWebViewActivity.launch(c, "notice", "n1"));
        String list = H5 + "notice?noticeId=n1&isHomeLaunch=1";
        assertEquals(list, url(notice));
        // The list and then a detail page become the WebView history, so the detail page is
        // current at the first back press.
        visit(notice, list);
        visit(notice, H5 + "notice/detail?noticeId=n1");
        notice.onBackPressed();
        // Back on the detail page is expected to call goBack exactly once, keep the activity open
        // and post no event yet.
        assertEquals(1, shadowOf(notice.mWebView).getGoBackInvocations());
        assertTrue(events.isEmpty());
        // Reports the list page as finished by hand, so the next back press happens while the list
        // is the current page.
        shadowOf(notice.mWebView).getWebViewClient().onPageFinished(notice.mWebView, list);
        notice.onBackPressed();
        // Leaving from the list must both finish the activity and post RefreshNoticeEvent, the
        // first event collected since registration.
        assertTrue(notice.isFinishing() && events.get(0) instanceof RefreshNoticeEvent);

        // the page closes itself (to-dos refresh) or returns home
        DWebViewActivity todo = page(c -> DWebViewActivity.launch(c, "todoTasks"));
        // The page shown when closeTopPage is called is the to-do list with an empty userId.
        visit(todo, H5 + "todoTasks?userId=");
        call(todo, "closeTopPage", null);
        // closeTopPage is expected to finish the activity and post RefreshMyMessageEvent, the
        // second event collected.
        assertTrue(todo.isFinishing() && events.get(1) instanceof RefreshMyMessageEvent);
        call(page(), "returnHomePage", null);
        // returnHomePage is expected to start HomeActivity, read from the next started intent.
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // a page that fails to load is loaded once more in a new WebView; a failing part of it or
        // a second failure changes nothing
        DWebViewActivity failing = page();
        // The original WebView is kept so that identity checks can tell whether the activity
        // swapped in a new one.
        WebView first = failing.mWebView;
        // An error for a sub-resource (isForMainFrame false) must leave the same WebView in place.
        loadError(first, false);
        assertSame(first, failing.mWebView);
        // A main-frame error is expected to replace mWebView with a new instance. The next
        // assertion requires the new WebView to load the URL the old one had last loaded.
        loadError(first, true);
        WebView second = failing.mWebView;
        assertNotSame(first, second);
        assertEquals(url(failing), shadowOf(first).getLastLoadedUrl());
        // A second main-frame error on the replacement keeps it, so the reload happens at most
        // once per page.
        loadError(second, true);
        assertSame(second, failing.mWebView);
    }

    /**
     * Fires onReceivedError on the client the shadow holds, with a request for the last loaded URL
     * and a host-lookup error. mainFrame decides whether the request counts as the main document.
     */
    private static void loadError(WebView view, boolean mainFrame) {
        shadowOf(view).getWebViewClient().onReceivedError(view, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(shadowOf(view).getLastLoadedUrl());
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        }, new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
    }

    @Test
    public void sessionDataForThePage() throws Exception {
        signIn("zhangsan", "Zs123456");
        DWebViewActivity page = page();
        // getToken must hand the page the same token the app holds after sign-in.
        assertEquals(app().getToken(), ret(page, "getToken", null));
        // getUser answers with a UserBean serialized as JSON, and the account inside must be the
        // one that signed in.
        assertEquals("zhangsan", new Gson().fromJson(ret(page, "getUser", null), UserBean.class).getAccount());
        // The dictionary comes back as one string. The test expects it to contain 维修 and not 日常工作.
        String dict = ret(page, "getSystemDict", "watermark_camera_type");
        assertTrue(dict.contains("维修") && !dict.contains("日常工作"));
        // An unknown dictionary code is expected to give an empty string, not a failure.
        assertEquals("", ret(page, "getSystemDict", "no_such_dict"));
        // getButtonPermission returns a JSON object keyed by button code, and task_share must map
        // to true for this account.
        assertEquals(true, new Gson().fromJson(ret(page, "getButtonPermission", null), Map.class).get("task_share"));
        // The location-log flag is exchanged as the strings "true" and "false";
        // toggleLocationLogVisiable with "true" changes what later reads return.
        assertEquals("false", ret(page, "getLocationLogVisiable", null));
        call(page, "toggleLocationLogVisiable", "true");
        assertEquals("true", ret(page, "getLocationLogVisiable", null));
    }

    @Test
    public void callPhoneAndSeekHelpDial() throws Exception {
        signIn("zhangsan", "Zs123456");
        DWebViewActivity page = page();
        call(page, "callPhone", "13800000002");
        // With the permission granted, callPhone starts ACTION_CALL with a tel: URI made from the
        // number as given.
        assertDialed(Intent.ACTION_CALL, "13800000002", nextStarted());
        // one fix near station 2 → its number
        simulateLocation(23.39, 113.59);
        call(page, "doSeekHelp", null);
        // doSeekHelp answers asynchronously. The lambda stores each intent it takes while polling,
        // so the first non-null one is kept for the assertion.
        Intent[] dial = new Intent[1];
        waitFor(() -> (dial[0] = nextStarted()) != null);
        assertDialed(Intent.ACTION_CALL, "02088887777", dial[0]);
        backend.failNext(500); // no number: the user is told, nothing is dialled
        call(page, "doSeekHelp", null);
        // Exactly one toast is the failure notice, and no dial intent may follow it.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertNull(nextStarted());
        // without the call permission the dialer only shows the number
        shadowOf(app()).denyPermissions(Manifest.permission.CALL_PHONE);
        call(page, "callPhone", "13800000002");
        // Without CALL_PHONE, the same call falls back to ACTION_DIAL with the same tel: URI.
        assertDialed(Intent.ACTION_DIAL, "13800000002", nextStarted());
    }

    @Test
    public void locationForThePage() throws Exception {
        signIn("zhangsan", "Zs123456");
        DWebViewActivity page = page();
        // isLocationEnabled answers "1" or "0" as strings, following the LocationManager shadow's
        // setting.
        assertEquals("1", ret(page, "isLocationEnabled", null));
        shadowOf(locationManager()).setLocationEnabled(false);
        assertEquals("0", ret(page, "isLocationEnabled", null));
        call(page, "toLocationSetting", null);
        // With location off, toLocationSetting is expected to open the system location-source
        // settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        shadowOf(locationManager()).setLocationEnabled(true);
        simulateLocation(23.125, 113.375);
        call(page, "getSingleLocation", null);
        // getSingleLocation answers through a script sent into the WebView, so the test waits
        // until the scripts contain both coordinates of the simulated fix.
        waitFor(() -> scripts(page).contains("23.125") && scripts(page).contains("113.375"));

        // startLocation takes a JSON string. Its traceId and isRestart must arrive as the
        // EXTRA_KEY_TRACE_ID and EXTRA_KEY_IS_RESTART extras of the LocationService intent.
        call(page, "startLocation", "{\"traceId\":\"tr9\",\"isRestart\":true}");
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
        assertEquals("tr9", start.getStringExtra("EXTRA_KEY_TRACE_ID"));
        assertTrue(start.getBooleanExtra("EXTRA_KEY_IS_RESTART", false));
        call(page, "stopLocation", null); // not running: nothing to stop
        assertNull(shadowOf(app()).getNextStoppedService());
        // With the service then listed as running, stopLocation must stop LocationService.
        assertStops(page, "stopLocation", LocationService.class);
    }

    @Test
    public void restAlarmStartsAndStopsTheReminder() throws Exception {
        signIn("zhangsan", "Zs123456");
        DWebViewActivity page = page();
        // The end time string is expected to pass unchanged into EXTRA_KEY_END_TIME of the
        // RestEndHintService intent.
        call(page, "setRestAlarm", "2030-01-01 18:00:00");
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(RestEndHintService.class.getName(), start.getComponent().getClassName());
        assertEquals("2030-01-01 18:00:00", start.getStringExtra("EXTRA_KEY_END_TIME"));
        // cancelRestAlarm must stop RestEndHintService once it is listed as running.
        assertStops(page, "cancelRestAlarm", RestEndHintService.class);
    }

    @Test
    public void reportSafeMakesTheReminderFetchTheSlotsAgain() throws Exception {
        signIn("zhangsan", "Zs123456");
        DWebViewActivity page = page();
        // The reminder service is created and started by hand. The test waits until a receiver for
        // ACTION_TIME_TICK is registered, so the report below happens after the service is
        // listening.
        Robolectric.buildService(ReportSafeHintService.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
        // The slot is added on the backend after the service started, so reportSafe is what must
        // make the service fetch the slot list again.
        String slot = backend.addReportSafeSlot("03:00:00");
        call(page, "reportSafe", null);
        // Today at 03:40:00 in milliseconds, forty minutes after the new 03:00:00 slot.
        long tick = RxTimeTool.string2Milliseconds(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 03:40:00");
        // a minute tick in the new slot's window reminds once the slots are fetched again
        waitFor(() -> {
            // The tick is posted again on every poll, because an early tick may arrive before the
            // refetched slots. Backend.reminded looks for this user and slot under today's date.
            EventBus.getDefault().post(new DateTimeChanedEvent(tick));
            return backend.reminded(backend.userId("zhangsan"), slot);
        });
    }

    @Test
    public void filesAreDownloadedAndOpened() throws Exception {
        signIn("zhangsan", "Zs123456");
        DWebViewActivity page = page();
        // Backend.files lists files in the order they were stored, and the backend stores its APK
        // when it is built, so index 0 is a file known to exist.
        String id = (String) backend.files().get(0).get("id");
        // The requested name "../x/app.apk" is expected to be saved as plain app.apk in the app's
        // Downloads folder. The toast prefix marks the end of the download.
        FileDownloadService service = download(page, id, "../x/app.apk", "文件已下载至");
        File saved = new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        assertArrayEquals(backend.fileBytes(id), Files.readAllBytes(saved.toPath()));
        // Besides the byte-for-byte match above, the service must stop itself when done.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // An id with no stored file must end in the failure toast that names the file.
        download(page, "nofile", "lost.txt", "下载失败：lost.txt");

        // preview 1: a copy in the cache; 2: the progress dialog; otherwise the downloads
        String[][] cases = {{"1", "/cache/"}, {"2", "/external_files/"}, {"0", "/external_files/"}};
        // The same file is opened once per preview mode, and the path of the viewed URI shows
        // which folder it was served from.
        for (String[] c : cases) {
            call(page, "openFile", new JSONObject().put("fileId", id).put("fileName", "app.apk").put("preview", c[0]).toString());
            // Mode 2 is expected to show DownloadFileDialog. For the other modes, the test calls
            // openNext before waiting for the viewer intent.
            if ("2".equals(c[0])) {
                assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadFileDialog);
            } else {
                openNext();
            }
            Intent[] view = new Intent[1];
            // The viewer intent comes asynchronously, so the first non-null started intent is
            // captured while polling.
            waitFor(() -> (view[0] = nextStarted()) != null);
            assertEquals(Intent.ACTION_VIEW, view[0].getAction());
            // The path is also the failure message, so a failed case shows which folder was used.
            assertTrue(view[0].getData().getPath(), view[0].getData().getPath().startsWith(c[1]));
        }
    }

    @Test
    public void scanHandsTheEquipmentPositionToThePage() throws Exception {
        signIn("zhangsan", "Zs123456");
        DWebViewActivity page = page();
        // An equipment_position code must reach the page as a getScanResult script that carries
        // its positionId.
        scan(page, "{\"taskDefinition\":\"equipment_position\",\"positionId\":\"p9\"}");
        assertTrue(scripts(page).contains("getScanResult") && scripts(page).contains("p9"));
        // A code of another task type and text that is not JSON must both give the same toast.
        for (String other : new String[]{"{\"taskDefinition\":\"check_task_detail\",\"positionId\":\"p8\"}", "abc"}) {
            scan(page, other);
            assertEquals("设备二维码不存在", ShadowToast.getTextOfLatestToast());
        }
        // Neither rejected code may reach the page, so p8 must be absent from every script.
        assertFalse(scripts(page).contains("p8"));
    }

    @Test
    public void faceCheckResultReachesThePage() throws Exception {
        signIn("zhangsan", "Zs123456");
        DWebViewActivity page = page();
        // The result is escaped inside the script, so the check looks for the backslash-quoted
        // key.
        assertTrue(faceCheck(page).contains("\\\"success\\\":true"));
        backend.failNext(500); // the check fails: the page is told so
        assertTrue(faceCheck(page).contains("\\\"success\\\":false"));
    }

    /** The page asks for a face check; the camera gives a photo. Returns what reaches the page. */
    private String faceCheck(DWebViewActivity page) throws Exception {
        call(page, "faceRecognition", null);
        // The face check starts asynchronously; the first started intent is captured and then
        // opened as FaceCheckActivity.
        Intent[] request = new Intent[1];
        waitFor(() -> (request[0] = nextStarted()) != null);
        FaceCheckActivity face = open(request[0]);
        // FaceCheckActivity is expected to start the camera straight away, with an EXTRA_OUTPUT
        // URI for the photo.
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a few bytes into the app's cache dir under the output URI's last path segment.
        // This assumes the URI points at a file directly in that directory.
        try (FileOutputStream photo = new FileOutputStream(new File(app().getCacheDir(), out.getLastPathSegment()))) {
            photo.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3});
        }
        // RESULT_OK is delivered to the face activity as the camera's answer, and then the test
        // waits for that activity to finish.
        shadowOf(face).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(face::isFinishing);
        // The face activity's result goes back to the page through the original request intent, so
        // the request code matches.
        shadowOf(page).receiveResult(request[0], shadowOf(face).getResultCode(), shadowOf(face).getResultIntent());
        List<String> scripts = page.mWebView.getBridgeScripts();
        // The last script sent into the WebView is taken as the one that carries the check result.
        return scripts.get(scripts.size() - 1);
    }

    // ---- the page's side of the bridge ----

    /** Opens the page that the launch method starts. */
    private DWebViewActivity page(Consumer<Context> launch) {
        // The ContextWrapper overrides startActivity to keep the intent instead of starting it, so
        // open can build the activity from it.
        Intent[] started = new Intent[1];
        launch.accept(new ContextWrapper(app()) {
            @Override
            public void startActivity(Intent intent) {
                started[0] = intent;
            }
        });
        return open(started[0]);
    }

    private DWebViewActivity page() {
        // The default page for tests that only need a live bridge.
        return page(c -> DWebViewActivity.launch(c, "jkWorkLog"));
    }

    private static String url(DWebViewActivity page) {
        // Read from the shadow's last loaded URL, so after a reload it names the page the current
        // WebView loaded.
        return shadowOf(page.mWebView).getLastLoadedUrl();
    }

    /** The web engine shows the url as a new entry of the page's history. */
    private static void visit(DWebViewActivity page, String url) {
        // Pushing the entry and then reporting it finished mimics one navigation: the history
        // gains the entry and the activity sees that page done.
        shadowOf(page.mWebView).pushEntryToHistory(url);
        shadowOf(page.mWebView).getWebViewClient().onPageFinished(page.mWebView, url);
    }

    /** The page calls the method as dsBridge.call does; returns the bridge's JSON answer. */
    private static String call(DWebViewActivity page, String method, Object data) throws Exception {
        // The argument is {"data":…,"_dscbstub":"cb1"}. Passing null data drops the "data" key,
        // because JSONObject.put with a null value removes the mapping.
        return page.mWebView.call(method, new JSONObject().put("data", data).put("_dscbstub", "cb1").toString());
    }

    private static String ret(DWebViewActivity page, String method, Object data) throws Exception {
        // getString throws JSONException when the answer has no data field, so ret fails on bridge
        // methods that return nothing.
        return new JSONObject(call(page, method, data)).getString("data");
    }

    private static String scripts(DWebViewActivity page) {
        // Every script sent so far, joined by newlines, so contains checks look across all of them
        // at once.
        return String.join("\n", page.mWebView.getBridgeScripts());
    }

    private LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }


    private static void assertDialed(String action, String number, Intent intent) {
        assertEquals(action, intent.getAction());
        // The number must arrive unchanged after the tel: scheme.
        assertEquals("tel:" + number, intent.getDataString());
    }

    /** With the service running, the method stops it. */
    private void assertStops(DWebViewActivity page, String method, Class<?> service) throws Exception {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), service);
        // The ActivityManager shadow is told this service runs. The stopLocation case above shows
        // that a service not listed as running is not stopped.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        call(page, method, null);
        assertEquals(service.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    /** The page has the file downloaded; waits for the toast that ends it. */
    private FileDownloadService download(DWebViewActivity page, String id, String name, String toast) throws Exception {
        // The download URL is built by HttpConfig for the id and sent with the chosen name. The
        // activity is expected to start FileDownloadService.
        call(page, "downloadFile", new JSONObject().put("url", HttpConfig.RequestUrl.downloadAnyFiles(id)).put("fileName", name).toString());
        // Robolectric records started services without running them, so the service is built from
        // the started intent and its startCommand is run here.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.class,
                shadowOf(app()).getNextStartedService()).create().startCommand(0, 1).get();
        // String.valueOf turns a missing toast into "null", so polling can start before any toast
        // without a NullPointerException.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(toast));
        return service;
    }

    /** The page starts the scanner, which reads the text; its result returns to the page. */
    private void scan(DWebViewActivity page, String text) throws Exception {
        // Cleared so that the toast read after each scan is the one that scan produced.
        ShadowToast.reset();
        call(page, "startScan", null);
        Intent[] request = new Intent[1];
        waitFor(() -> (request[0] = nextStarted()) != null);
        // The scanner is opened from the captured intent, and the text is then fed to its QR
        // view's decode callback as if the camera had read it.
        ScanQRCodeActivity scanner = open(request[0]);
        ((QRCodeView) scanner.findViewById(R.id.zxingview)).onPreviewFrameDecoded(text);
        // The scanner's result goes back to the page through the original request intent.
        shadowOf(page).receiveResult(request[0], shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }
}
