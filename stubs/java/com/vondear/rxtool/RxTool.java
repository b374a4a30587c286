// A small stand-in for RxTool (com.vondear.rxtool) written for this project, not the real library.
package com.vondear.rxtool;

import android.annotation.SuppressLint;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Holds the application context (init it in Application.onCreate) for the other tools.
 */
public class RxTool {
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void init(Context context) {
        RxTool.context = context.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) {
            throw new NullPointerException("call RxTool.init(context) first");
        }
        return context;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text; null or empty text is returned as it is.
     */
    public static String Md5(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
