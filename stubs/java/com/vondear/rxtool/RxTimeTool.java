// A small stand-in for RxTool (com.vondear.rxtool) written for this project, not the real library.
package com.vondear.rxtool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RxTimeTool {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * The current time as yyyy-MM-dd HH:mm:ss.
     */
    public static String getCurTimeString() {
        return getCurTimeString(new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()));
    }

    public static String getCurTimeString(SimpleDateFormat format) {
        return format.format(new Date());
    }

    /**
     * The current time in the given pattern, e.g. yyyy-MM-dd.
     */
    public static String getCurrentDateTime(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    /**
     * Milliseconds of a yyyy-MM-dd HH:mm:ss time, or -1 when it does not parse.
     */
    public static long string2Milliseconds(String time) {
        try {
            return new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
