/*
 * Shows a short toast through the application instance, so callers need no Context of their own.
 */
package com.veltatra.manager.util;

import android.widget.Toast;

import com.veltatra.manager.App;

public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
