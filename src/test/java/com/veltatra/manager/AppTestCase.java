package com.veltatra.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.veltatra.backend.Backend;
import com.veltatra.manager.Bean.UserBean;
import com.veltatra.manager.Bean.jsondata.DataLogin;
import com.veltatra.manager.base.ActivityManager;
import com.veltatra.manager.help.ButtonPermissionHelper;
import com.veltatra.manager.help.DictHelper;
import com.veltatra.manager.help.WaterMarkHelper;
import com.veltatra.manager.network.config.HttpConfig;
import com.veltatra.manager.util.ClickUtil;
import com.veltatra.manager.util.WebViewPool;
import com.veltatra.manager.weigit.DialogLoading;

import com.vondear.rxtool.RxTool;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in (started once per sandbox, before
 * HttpConfig is loaded), opens screens the way the app starts them, and waits for replies that
 * arrive on the main looper from the network threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static Backend backend;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startBackend() {
        backend = Backend.shared();
    }

    /** The user has allowed every permission the app asks for (a test may revoke one). */
    @Before
    public void allowPermissions() throws Exception {
        // ButterKnife takes clicks again once the main looper runs; a test may end before it does.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        shadowOf(app()).grantPermissions(app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    protected App app() {
        return App.getInstance();
    }

    /**
     * Signs in as the login screen does (same request, same reply class) and syncs the button
     * permissions and dictionaries, without opening a screen.
     */
    protected UserBean signIn(String account, String password) throws Exception {
        String body = new Gson().toJson(Map.of("account", account, "password", RxTool.Md5(password)));
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(HttpConfig.RequestUrl.getLogin())
                .post(RequestBody.create(HttpConfig.JsonMediaType, body)).build()).execute()) {
            DataLogin login = new Gson().fromJson(response.body().string(), DataLogin.class);
            app().setLogin(login.getToken(), login.getUser());
        }
        ButtonPermissionHelper.getInstance().syncButtonPermissions();
        DictHelper.getInstance().syncSystemDicts();
        waitFor(() -> DictHelper.getInstance().getSystemDictsByCode("workbench_type") != null
                && ButtonPermissionHelper.getInstance().getButtonPermissions() != null);
        return app().getLoginUser();
    }

    /** The phone reports this position, as its GPS would. */
    protected void simulateLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Whether a screen shows its loading view. */
    protected static boolean loadingShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof DialogLoading && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Builds and shows the activity of the given intent, as the system does for startActivity. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
            controllers.add(controller);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return open(new Intent(app(), cls));
    }

    /** The next activity the app started, opened; fails when none was started. */
    protected <T extends Activity> T openNext() {
        Intent next = nextStarted();
        assertNotNull("no activity was started", next);
        return open(next);
    }

    protected Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Runs the main looper until the condition holds, 15 s at most, moving the app's clock on by
     * 50 ms each round so that its delayed tasks come due.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the replies already on their way arrive. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @After
    public void closeScreens() throws Exception {
        for (ActivityController<?> controller : controllers) {
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // a screen that fails to close must not hide the test's own result
            }
        }
        // The app keeps these for the life of its process; every test starts a new one.
        for (Class<?> cls : new Class<?>[]{ActivityManager.class, ButtonPermissionHelper.class,
                DictHelper.class, WaterMarkHelper.class, WebViewPool.class}) {
            resetStatic(cls, cls);
        }
        resetStatic(EventBus.class, EventBus.class);
        // the last tap's time, on the clock that each test starts again
        ReflectionHelpers.setStaticField(ClickUtil.class, "sLastClickTime", 0L);
        // FileProvider caches the folders of the first test; each test has new ones.
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
    }

    private static void resetStatic(Class<?> owner, Class<?> type) throws IllegalAccessException {
        for (Field field : owner.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && field.getType() == type) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
