/*
 * Holds the process-wide Application object. onCreate records the singleton, a main-looper Handler
 * and the "app" SharedPreferences, and restores the saved user from JSON. It then sets up RxTool,
 * Fresco with native code off, and a crash-log handler. The login token is read from preferences
 * on every call, while the user object is kept in mUser and written next to the token, so setLogin
 * and logout must update both. The other getters and setters persist small flags and durations in
 * the same preferences; the menu message count lives only in memory. getInstance returns null
 * until onCreate has run.
 */
package com.veltatra.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.gson.Gson;
import com.veltatra.manager.Bean.UserBean;
import com.veltatra.manager.Bean.jsondata.DataAppAuth;
import com.veltatra.manager.base.ActivityManager;
import com.veltatra.manager.ui.activity.LoginActivity;
import com.vondear.rxtool.RxTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Application: 登录信息和需要在重启后保留的标记存在 SharedPreferences 里
 */
public class App extends Application {

    private static final String SP_NAME = "app";
    private static final String KEY_NOT_FIRST_OPEN = "not_first_open";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER = "user";
    private static final String KEY_CLEAR_WEBVIEW_CACHE_DATE = "clear_webview_cache_date";
    private static final String KEY_SHAKE_TIME_LIGHT = "shake_time_light";
    private static final String KEY_SHAKE_TIME_COMM = "shake_time_comm";
    private static final String KEY_SHAKE_TIME_IMPORTANT = "shake_time_important";
    private static final String KEY_LOCATION_LOG_VISIABLE = "location_log_visiable";

    /**
     * Set once in onCreate; AppConstant.SDCard and the helpers reach the app context through it,
     * so they must not run before that.
     */
    private static App instance;
    /**
     * Bound to the main looper so code on any thread can post work onto the UI thread.
     */
    public static Handler mMainThreadHandler;

    //扫描键打开扫描页
    public boolean needOpenScan;

    private SharedPreferences mSp;
    private UserBean mUser;
    /**
     * Not persisted, so it starts at 0 again in every new process.
     */
    private int mMenuMessageNumber;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        mSp = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // When nothing is stored the string is null, and Gson returns null for null input, so
        // mUser stays null for a user who is not logged in.
        mUser = new Gson().fromJson(mSp.getString(KEY_USER, null), UserBean.class);

        RxTool.init(this);

        // 不用 native 代码, Robolectric 下也能加载图片
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
        // Must be set on the builder before build() for the resulting config to carry it.
        builder.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, builder.build());

        // 崩溃日志
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // If the current default is already a CrashHandler, its wrapped handler is reused, so a
        // second run still leaves only one CrashHandler and each crash writes one log file.
        if (previous instanceof CrashHandler) {
            previous = ((CrashHandler) previous).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previous));
    }

    public boolean isNotFirstOpen() {
        return mSp.getBoolean(KEY_NOT_FIRST_OPEN, false);
    }

    public void setNotFirstOpen() {
        mSp.edit().putBoolean(KEY_NOT_FIRST_OPEN, true).apply();
    }

    //------------------------ 登录信息 ------------------------

    public boolean isLogined() {
        // Only the token decides this, so a stored token with no stored user still counts as
        // logged in.
        return !TextUtils.isEmpty(getToken());
    }

    public String getToken() {
        return mSp.getString(KEY_TOKEN, null);
    }

    /**
     * 登录成功后保存 token 和用户
     */
    public void setLogin(String token, UserBean user) {
        mUser = user;
        // Token and user JSON go in one editor, so apply() commits them together. The in-memory
        // preferences update at once, and the disk write happens later.
        mSp.edit().putString(KEY_TOKEN, token).putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    /**
     * 未登录时为 null
     */
    public UserBean getLoginUser() {
        return mUser;
    }

    public String getAccount() {
        // Safe to call when not logged in: it returns null instead of throwing.
        return mUser == null ? null : mUser.getAccount();
    }

    public void logout() {
        mUser = null;
        // Clears the cached user and both keys together, so isLogined and getLoginUser agree
        // afterwards.
        mSp.edit().remove(KEY_TOKEN).remove(KEY_USER).apply();
    }

    /**
     * token 失效: 清除登录信息, 关闭所有页面, 打开登录页
     */
    public void onCheckTokenFail() {
        // Credentials are cleared before the pages close and the login page opens, so nothing
        // started after this point sees the old token.
        logout();
        ActivityManager.getInstance().finishAllActivity();
        LoginActivity.launch(this);
    }

    //------------------------ 其他 ------------------------

    public String getClearWebViewCacheDate() {
        return mSp.getString(KEY_CLEAR_WEBVIEW_CACHE_DATE, null);
    }

    public void setClearWebViewCacheDate(String date) {
        mSp.edit().putString(KEY_CLEAR_WEBVIEW_CACHE_DATE, date).apply();
    }

    /**
     * 公告提醒时长, 服务器给的单位是秒, 保存为毫秒
     */
    public void setShakeTime(DataAppAuth.ShakeTime shakeTime) {
        if (shakeTime == null) return;
        // Converts seconds to milliseconds, e.g. light = 4 is stored as 4000. Because the product
        // is an int, values above 2147483 seconds wrap around.
        mSp.edit().putInt(KEY_SHAKE_TIME_LIGHT, shakeTime.getLight() * 1000)
                .putInt(KEY_SHAKE_TIME_COMM, shakeTime.getComm() * 1000)
                .putInt(KEY_SHAKE_TIME_IMPORTANT, shakeTime.getImportant() * 1000)
                .apply();
    }

    public int getShakeTimeLight() {
        // Falls back to 3000 ms (and to 5000 and 10000 in the two getters below) until
        // setShakeTime has stored a value.
        return mSp.getInt(KEY_SHAKE_TIME_LIGHT, 3000);
    }

    public int getShakeTimeComm() {
        return mSp.getInt(KEY_SHAKE_TIME_COMM, 5000);
    }

    public int getShakeTimeImportant() {
        return mSp.getInt(KEY_SHAKE_TIME_IMPORTANT, 10000);
    }

    public int getMenuMessageNumber() {
        return mMenuMessageNumber;
    }

    public void setMenuMessageNumber(int menuMessageNumber) {
        mMenuMessageNumber = menuMessageNumber;
    }

    public boolean getLocationLogVisiable() {
        return mSp.getBoolean(KEY_LOCATION_LOG_VISIABLE, false);
    }

    public void setLocationLogVisiable(boolean visiable) {
        mSp.edit().putBoolean(KEY_LOCATION_LOG_VISIABLE, visiable).apply();
    }

    /**
     * 本机的 IPv4 地址, 没有网络时为 ""
     */
    public String getLocalIP() {
        try {
            // getNetworkInterfaces may return null when no interface exists. Collections.list then
            // throws, and the catch turns that into "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Returns the first non-loopback IPv4 address in enumeration order and skips
                    // IPv6 addresses, so with several active interfaces that order decides the
                    // result.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 未捕获的异常写入崩溃日志目录(时间, 设备, 堆栈), 再交给原来的处理器
     */
    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        /**
         * The handler that was the default before this one was installed. It may be null.
         */
        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            try {
                // One Date is used for both the log header and the file name, so they show the
                // same second.
                Date now = new Date();
                StringWriter writer = new StringWriter();
                PrintWriter pw = new PrintWriter(writer);
                pw.println("时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now));
                pw.println("设备: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
                pw.println("线程: " + thread.getName());
                ex.printStackTrace(pw);
                pw.flush();
                // The name has second resolution, and FileOutputStream truncates an existing file,
                // so two crashes in the same second keep only the last log.
                String fileName = "crash_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA).format(now) + ".log";
                // getCrashLogDir creates the directory and ends with "/", so the file name can be
                // appended directly.
                try (FileOutputStream out = new FileOutputStream(new File(AppConstant.SDCard.getCrashLogDir() + fileName))) {
                    out.write(writer.toString().getBytes("UTF-8"));
                }
            } catch (Exception e) {
                // A failure to write the log must not stop the crash from being passed on below.
                e.printStackTrace();
            }
            // The log is written before delegating, so it exists before the previous handler runs.
            // With no previous handler, the crash ends here.
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }
    }
}
