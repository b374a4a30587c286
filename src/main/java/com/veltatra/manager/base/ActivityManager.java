/*
 * Keeps a stack of registered activities, so the newest entry is the foreground screen. Activities
 * are pushed when they register and removed, after being finished, when popped. The singleton can
 * also finish every tracked activity, and it shows at most one prompt dialog over the top activity
 * that opens a web page when confirmed.
 */
package com.veltatra.manager.base;

import android.app.Activity;

import com.veltatra.manager.App;
import com.veltatra.manager.ui.activity.DWebViewActivity;
import com.veltatra.manager.ui.activity.LoginActivity;
import com.veltatra.manager.ui.activity.SplashActivity;
import com.veltatra.manager.weigit.CommConfirmDialog;

import java.util.Stack;

/**
 * 管理所有的activity
 */
public class ActivityManager {

    private static ActivityManager instance;
    /**
     * Created lazily on the first push, so every reader checks for null first.
     */
    private Stack<Activity> activityStack;
    private CommConfirmDialog popDialog = null;

    public static ActivityManager getInstance(){
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * 把当前的Activity压入栈
     */
    public void pushOneActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }

    /**
     * 获取到当前最上的一个Activity，栈为空时返回null
     */
    public Activity getLastActivity() {
        if (activityStack == null || activityStack.isEmpty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    /**
     * 移除一个activity
     *
     * @param activity
     */
    public void popOneActivity(Activity activity) {
        // finish is called before the entry is removed; a second pop of the same activity, as from
        // its own onDestroy, finds nothing to remove and leaves the stack unchanged.
        if (activityStack != null && activityStack.size() > 0 && activity != null) {
            activity.finish();
            activityStack.remove(activity);
        }
    }

    /**
     * 关闭所有的Activity
     */
    public void finishAllActivity() {
        if (activityStack == null){
            return;
        }
        // Works from the top down, so the newest activity is finished first; each pass shrinks the
        // stack by one, since popOneActivity removes the entry.
        while (activityStack.size() > 0) {
            Activity activity = getLastActivity();
            // A null entry on top ends the loop and leaves the entries beneath it in the stack.
            if (activity == null) {
                break;
            }
            popOneActivity(activity);
        }
    }


    public boolean showPop(String title, String msg, String urlStr){
        // Only one prompt at a time: a dialog still showing makes this return false, and a
        // dismissed one is dropped so a new one can be built.
        if (popDialog!=null){
            if (popDialog.isShowing())return false;
            else popDialog=null;
        }
        Activity lastActivity = getLastActivity();
        // No prompt without a login, with no tracked activity, or over the splash or login screen;
        // false tells the caller nothing was shown.
        if (!App.getInstance().isLogined() || lastActivity ==null || lastActivity instanceof SplashActivity || lastActivity instanceof LoginActivity) {
            return false;
        }else {
            // The dialog is tied to the top activity, and its 查看 button opens urlStr in
            // DWebViewActivity from that same activity.
            popDialog = new CommConfirmDialog(lastActivity).setTitle(title).setMessage(msg).setPositiveText("查看").setOnPositiveClickListener(() -> {
                DWebViewActivity.launch(lastActivity, urlStr,true);
            });
            popDialog.show();
            return true;
        }
    }

}
