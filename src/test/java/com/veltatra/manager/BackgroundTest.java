/*
 * Exercises the app's background work end to end under Robolectric, against the shared backend
 * from AppTestCase. It covers the location trace service, the report-safe and rest-end reminders
 * driven by time ticks, the scan-key service, crash logs and their upload, and the launcher badge
 * for three manufacturer settings. Services are created with service() from the intents the app
 * started, and time ticks and the looper clock are moved by hand. stopAll destroys what each test
 * created and restores the time zone.
 */
package com.veltatra.manager;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.veltatra.manager.Bean.event.RefreshMyMessageEvent;
import com.veltatra.manager.Bean.event.ToggleLocationLogVisiableEvent;
import com.veltatra.manager.service.LocationService;
import com.veltatra.manager.service.ReportSafeHintService;
import com.veltatra.manager.service.RestEndHintService;
import com.veltatra.manager.service.ScanService;
import com.veltatra.manager.ui.activity.HomeActivity;
import com.veltatra.manager.ui.activity.ScanQRCodeActivity;
import com.veltatra.manager.ui.activity.SplashActivity;
import com.veltatra.manager.ui.activity.UploadCrashLogActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.IntSupplier;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Background work: trace, reminders, scan key, crash logs, launcher badge. */
public class BackgroundTest extends AppTestCase {
    /**
     * Service controllers made by service(). stopAll destroys each one, so a test that destroys
     * one itself removes it from this list first, which avoids a second destroy.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    /**
     * Activities built directly instead of through open. They are kept so that stopAll can close
     * them, and so a test can send a new intent through the controller.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The default time zone when the test instance is made. stopAll restores it because the
     * report-safe test moves the phone's clock into another zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * JUnit runs this before the base class's closeScreens, so services and these screens end
     * before the shared statics are reset.
     */
    @After
    public void stopAll() {
        for (ServiceController<?> s : services) s.destroy();
        for (ActivityController<?> a : screens) a.pause().stop().destroy();
        TimeZone.setDefault(zone);
    }

    /** Creates the service from the last intent the app started for it, as the system does. */
    private <T extends Service> ServiceController<T> service(Class<T> cls) {
        // Every started service intent is scanned and the last one for cls is kept, so for a
        // service started twice the later intent is used.
        Intent intent = null;
        for (Intent i : shadowOf(app()).getAllStartedServices()) {
            if (i.getComponent().getClassName().equals(cls.getName())) intent = i;
        }
        assertNotNull(cls.getSimpleName() + " not started", intent);
        // Creates the service and delivers that intent once as start id 1, as the system would
        // after startService.
        ServiceController<T> controller = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        services.add(controller);
        return controller;
    }

    /**
     * Sends the broadcast the system sends each minute, which the hint services listen for, then
     * lets their network replies arrive.
     */
    private void tick() {
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        settle();
    }

    /**
     * Formats now plus the given minutes in the current default time zone; at 14:50,
     * at("HH:mm:ss", -45) gives 14:05 and the current seconds. Because minutes is a long, the
     * product is computed as a long.
     */
    private static String at(String pattern, long minutes) {
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + minutes * 60000));
    }

    /**
     * Moves the main looper's clock on and runs the tasks that fall due, without waiting in real
     * time.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Reads the text of a TextView inside a dialog; an id that the dialog lacks gives a
     * NullPointerException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Peeks without consuming, so waitFor can poll again and again; nextStarted takes the intent
     * off later.
     */
    private boolean nextIs(Class<?> cls) {
        Intent next = shadowOf(app()).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(cls.getName());
    }


    /**
     * Home resumes the user's running trace and rest. It starts the rest reminder with the
     * server's end time and starts the location service. The service writes each position to
     * today's log at once and sends positions to the server in batches of three; stopping it ends
     * both.
     */
    @Test
    public void homeResumesTraceThatUploadsBatchesAndKeepsTodaysLog() throws Exception {
        String userId = signIn("zhangsan", "Zs123456").getUser_id();
        // The server already holds a running trace and a rest from now to an hour from now, so
        // home has both to resume.
        String traceId = backend.startTrace(userId);
        String restEnd = at("yyyy-MM-dd HH:mm:ss", 60);
        backend.startRest(userId, at("yyyy-MM-dd HH:mm:ss", 0), restEnd);
        // The points the trace held before this test; later counts are taken relative to this
        // number.
        int before = backend.tracePoints(traceId).size();
        File log = new File(AppConstant.SDCard.getUserTraceLogDir("zhangsan") + at("yyyy-MM-dd", 0));
        // This is set before home opens so that the service's first position is 23.1.
        simulateLocation(23.1, 113.1);
        open(HomeActivity.class);
        // The rest reminder counts as resumed once a started service carries the server's end
        // time.
        waitFor(() -> shadowOf(app()).getAllStartedServices().stream()
                .anyMatch(i -> restEnd.equals(i.getStringExtra("EXTRA_KEY_END_TIME"))));
        ServiceController<LocationService> trace = service(LocationService.class);
        // The trailing comma limits the match to this exact value, so a line for 23.15 would not
        // count.
        waitFor(() -> log.exists() && read(log).contains("纬度=23.1,"));
        // server: a position every 10 s, 30 s a batch, so 3 positions each upload
        simulateLocation(23.2, 113.2);
        idle(10);
        simulateLocation(23.3, 113.3);
        idle(10);
        // The positions 23.1, 23.2 and 23.3 make the first full batch.
        waitFor(() -> backend.tracePoints(traceId).size() == before + 3);
        List<JsonObject> points = backend.tracePoints(traceId);
        // The batch keeps the order in which the positions came in; the 1e-9 delta absorbs the
        // rounding of 23.1 + i * 0.1.
        for (int i = 0; i < 3; i++) {
            assertEquals(23.1 + i * 0.1, points.get(before + i).get("latitude").getAsDouble(), 1e-9);
        }
        // A fourth position starts the next batch, which never fills up; the count after the stop
        // shows it never reaches the server.
        simulateLocation(23.4, 113.4);
        idle(10);
        // the page shows and hides the trace log
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each toggle event shows or hides notification 2 according to the app's flag; when shown,
        // it carries the latest position.
        app().setLocationLogVisiable(true);
        EventBus.getDefault().post(new ToggleLocationLogVisiableEvent());
        Notification shown = shadowOf(manager).getNotification(2);
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("纬度=23.4,"));
        app().setLocationLogVisiable(false);
        EventBus.getDefault().post(new ToggleLocationLogVisiableEvent());
        assertNull(shadowOf(manager).getNotification(2));
        // stop only asks the system to stop the service. Robolectric records the request but does
        // not destroy the service, so the test destroys the controller itself and drops it from
        // services.
        LocationService.stop();
        assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        trace.destroy();
        services.remove(trace);
        // A position that comes after the service is gone, followed by a minute for any late
        // upload, must reach neither the server nor the log.
        simulateLocation(23.5, 113.5);
        idle(60);
        settle();
        assertEquals(before + 3, backend.tracePoints(traceId).size());
        String text = read(log);
        // The log keeps the line that names the resumed trace and the last position before the
        // stop.
        assertTrue(text, text.contains("继续轨迹 " + traceId) && text.contains("纬度=23.4,") && !text.contains("纬度=23.5"));
        // Leaves the shared backend with no running trace for this user.
        backend.finishTrace(userId);
    }

    /** Without the server's intervals the trace stops, so that the next start asks again. */
    @Test
    public void traceStopsWhenIntervalsFail() throws Exception {
        signIn("zhangsan", "Zs123456");
        // Waiting for the sign-in replies to settle makes the forced failure land on the service's
        // request.
        settle();
        // The next backend request answers with status 500.
        backend.failNext(500);
        LocationService.start("tr-1", false);
        ServiceController<LocationService> trace = service(LocationService.class);
        // The service stops itself instead of running a trace without intervals.
        waitFor(() -> shadowOf(trace.get()).isStoppedBySelf());
    }

    /**
     * Returns the file as UTF-8 text. Any error becomes an AssertionError, so the method can be
     * used inside waitFor's lambdas, which cannot throw checked exceptions.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Reported, too early and too late slots bring nothing; one reminder a slot and a tick. */
    @Test
    public void reportSafeReminderOncePerOpenSlot() throws Exception {
        // the phone's clock shows 14:xx: no midnight, no seeded slot (08:00, 12:00, 18:00) due
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(14 - LocalTime.now(ZoneOffset.UTC).getHour())));
        String userId = signIn("lisi", "Ls123456").getUser_id();
        // There are four slots relative to now. One already reported and one open are both 45
        // minutes back, one is 10 minutes back (too early) and one is 70 minutes back (too late);
        // only the open slot may bring a reminder.
        String reported = backend.addReportSafeSlot(at("HH:mm:ss", -45));
        String early = backend.addReportSafeSlot(at("HH:mm:ss", -10));
        String late = backend.addReportSafeSlot(at("HH:mm:ss", -70));
        String open = backend.addReportSafeSlot(at("HH:mm:ss", -45));
        // Marks the first slot as reported by this user.
        backend.reportSafe(userId, reported);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Registers the default notification sound as media 1000 ms long with no preparation
        // delay, so the player that SystemUtil creates for it can play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created, so players.get(0) is the reminder's sound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        open(UploadCrashLogActivity.class);
        // both hint services listen to the ticks
        RestEndHintService.start(at("yyyy-MM-dd HH:mm:ss", 120));
        service(RestEndHintService.class);
        ReportSafeHintService.start();
        service(ReportSafeHintService.class);
        // Both services are ready once two receivers for the time tick are registered.
        waitFor(() -> shadowOf(app()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(Intent.ACTION_TIME_TICK)).count() == 2);
        // The first tick brings the reminder dialog; the second tick must not add another dialog
        // for the same slot.
        tick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        tick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The server records a reminder for the open slot and for no other slot.
        assertTrue(backend.reminded(userId, open));
        assertFalse(backend.reminded(userId, reported) || backend.reminded(userId, early) || backend.reminded(userId, late));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("报平安提示", text(dialog, R.id.tv_title));
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration and the looping sound run while the dialog is shown.
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(players.get(0).isPlaying());
        // Confirming closes the dialog, cancels the vibration and releases the player, which
        // Robolectric reports as state END.
        dialog.findViewById(R.id.tv_positive).performClick();
        assertFalse(dialog.isShowing() || shadowOf(vibrator).isVibrating());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void restEndHintFifteenMinutesBeforeTheEndOnce() {
        open(UploadCrashLogActivity.class);
        RestEndHintService.start(at("yyyy-MM-dd HH:mm:ss", 20));
        ServiceController<RestEndHintService> rest = service(RestEndHintService.class);
        // With 20 minutes left, more than the 15-minute mark, a tick shows nothing.
        tick();
        assertNull(ShadowDialog.getLatestDialog());
        // the rest is cut to 14 minutes from now
        RestEndHintService.start(at("yyyy-MM-dd HH:mm:ss", 14));
        // The second start intent, at index 1, goes to the service already running as start id 2,
        // as a repeated startService would.
        rest.withIntent(shadowOf(app()).getAllStartedServices().get(1)).startCommand(0, 2);
        // Now 14 minutes remain, so the tick shows the rest-end dialog and the service stops
        // itself.
        tick();
        assertEquals("休息即将结束", text(ShadowDialog.getLatestDialog(), R.id.tv_title));
        assertTrue(shadowOf(rest.get()).isStoppedBySelf());
        // Once the service is destroyed, a further tick adds no dialog, so the hint comes only
        // once.
        rest.destroy();
        services.remove(rest);
        tick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void scanKeyOpensScannerFromClosedAppAndFromHome() throws Exception {
        app().setNotFirstOpen();
        signIn("zhangsan", "Zs123456");
        // Starts the service that listens for the scan key; the intent built below is the
        // broadcast that the key press sends.
        ScanService.launch(app());
        service(ScanService.class);
        Intent key = new Intent("android.intent.action.USER.single_press");
        app().sendBroadcast(key);
        settle();
        // With no screen open, the key press starts the splash screen; splash goes on to home, and
        // home opens the scanner.
        assertTrue(nextIs(SplashActivity.class));
        open(nextStarted());
        waitFor(() -> nextIs(HomeActivity.class));
        // Home is built directly so that the test keeps its controller and can send it a new
        // intent later.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, nextStarted()).setup();
        screens.add(home);
        waitFor(() -> nextIs(ScanQRCodeActivity.class));
        // Consumes the scanner intent, so the next check sees only what the second press starts.
        nextStarted();
        // the scanner is closed again; a second press a while later, with home running
        idle(2);
        app().sendBroadcast(key);
        settle();
        // With home running, the press starts home again. That arrives as a new intent to the
        // existing screen, which opens the scanner once more.
        assertTrue(nextIs(HomeActivity.class));
        home.pause().newIntent(nextStarted()).resume();
        waitFor(() -> nextIs(ScanQRCodeActivity.class));
    }

    @Test
    public void crashLeavesLogThatIsListedAndUploaded() throws Exception {
        signIn("zhangsan", "Zs123456");
        // a thread dies of it; App's handler hands on to the JVM's (none here), which ends no test
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("坏了");
        });
        thread.start();
        thread.join();
        // The crash handler has left exactly one log file in the crash folder.
        File[] logs = new File(AppConstant.SDCard.getCrashLogDir()).listFiles();
        assertEquals(1, logs.length);
        assertTrue(read(logs[0]).contains("IllegalStateException: 坏了"));
        // The server's file count before the upload; the uploaded file is the one at this index.
        int files = backend.files().size();
        UploadCrashLogActivity screen = open(UploadCrashLogActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The upload screen lists the log by its file name.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(logs[0].getName(), ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Selecting the row makes the upload button visible.
        list.getChildAt(0).performClick();
        View upload = screen.findViewById(R.id.tv_start_upload);
        assertEquals(View.VISIBLE, upload.getVisibility());
        upload.performClick();
        waitFor(() -> backend.files().size() > files);
        Map<String, Object> file = backend.files().get(files);
        // The upload is filed as a log, and it is a zip whose first entry keeps the log's file
        // name.
        assertEquals("log", file.get("kind"));
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(backend.fileBytes((String) file.get("id"))))) {
            assertEquals(logs[0].getName(), zip.getNextEntry().getName());
        }
    }

    /** Each maker's badge class is chosen when it loads, so each runs in a fresh sandbox. */
    @Test
    @Config(instrumentedPackages = "badge.huawei")
    public void badgeFollowsBacklogOnHuawei() throws Exception {
        // The manufacturer decides how the badge is set; with this value it goes through a content
        // provider.
        ShadowBuild.setManufacturer("HUAWEI");
        // A one-element array lets the anonymous provider hand back the last extras it received.
        Bundle[] last = new Bundle[1];
        // Registers a provider under the authority that BadgeNumberManagerHuaWei calls. It keeps
        // only change_badge calls made for the splash screen's icon.
        ShadowContentResolver.registerProviderInternal("com.huawei.android.launcher.settings", new ContentProvider() {
            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                if ("change_badge".equals(method) && SplashActivity.class.getName().equals(extras.getString("class"))) {
                    last[0] = extras;
                }
                return null;
            }

            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // The value is -1 until the first badge call arrives.
        badgeFollowsBacklog(() -> last[0] == null ? -1 : last[0].getInt("badgenumber"));
    }

    @Test
    @Config(instrumentedPackages = "badge.xiaomi")
    public void badgeFollowsBacklogOnXiaomi() throws Exception {
        // With these manufacturer values the count is carried on a notification instead.
        ShadowBuild.setManufacturer("Xiaomi");
        badgeNotification();
    }

    @Test
    @Config(instrumentedPackages = "badge.hxy")
    public void badgeFollowsBacklogOnHxy() throws Exception {
        ShadowBuild.setManufacturer("HXY");
        badgeNotification();
    }

    /**
     * Reads the count from notification 1, which is -1 while no notification is posted. Afterwards
     * the notification must open the splash screen when tapped.
     */
    private void badgeNotification() throws Exception {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        badgeFollowsBacklog(() -> {
            Notification n = shadowOf(manager).getNotification(1);
            return n == null ? -1 : n.number;
        });
        Notification n = shadowOf(manager).getNotification(1);
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
    }

    /**
     * After sign-in and home, the badge first settles on the current backlog. It rises by one when
     * a task is assigned to the user and a refresh is posted, and it falls back once the task is
     * finished.
     */
    private void badgeFollowsBacklog(IntSupplier badge) throws Exception {
        String userId = signIn("zhangsan", "Zs123456").getUser_id();
        open(HomeActivity.class);
        waitFor(() -> badge.getAsInt() >= 0);
        int count = badge.getAsInt();
        String task = backend.addTask("check_task", null, "巡检任务", userId);
        // The refresh event makes the app fetch the backlog again.
        EventBus.getDefault().post(new RefreshMyMessageEvent());
        waitFor(() -> badge.getAsInt() == count + 1);
        backend.finishTask(task);
        EventBus.getDefault().post(new RefreshMyMessageEvent());
        waitFor(() -> badge.getAsInt() == count);
    }
}
