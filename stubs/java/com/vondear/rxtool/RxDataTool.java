// A small stand-in for RxTool (com.vondear.rxtool) written for this project, not the real library.
package com.vondear.rxtool;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public class RxDataTool {
    private static final long KB = 1024;
    private static final long MB = 1024 * KB;
    private static final long GB = 1024 * MB;

    /**
     * True for null, an empty text, an empty array, collection or map.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        return false;
    }

    /**
     * True for null, "" and the text "null".
     */
    public static boolean isNullString(String str) {
        return str == null || str.length() == 0 || "null".equals(str);
    }

    /**
     * True when the text is one or more digits 0-9.
     */
    public static boolean isNumber(String str) {
        return str != null && str.matches("[0-9]+");
    }

    /**
     * 138****5678 for an 11-digit number.
     */
    public static String hideMobilePhone4(String mobilePhone) {
        if (mobilePhone == null || mobilePhone.length() != 11) {
            return "手机号码不正确";
        }
        return mobilePhone.substring(0, 3) + "****" + mobilePhone.substring(7, 11);
    }

    /**
     * A byte count in B, KB, MB or GB with three decimals, e.g. 1536 gives 1.500KB.
     */
    public static String byte2FitSize(long byteNum) {
        if (byteNum < 0) {
            return "shouldn't be less than zero!";
        } else if (byteNum < KB) {
            return String.format(Locale.getDefault(), "%.3fB", (double) byteNum);
        } else if (byteNum < MB) {
            return String.format(Locale.getDefault(), "%.3fKB", (double) byteNum / KB);
        } else if (byteNum < GB) {
            return String.format(Locale.getDefault(), "%.3fMB", (double) byteNum / MB);
        } else {
            return String.format(Locale.getDefault(), "%.3fGB", (double) byteNum / GB);
        }
    }
}
