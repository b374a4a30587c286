/*
 * Checks that a password has 6 to 16 ASCII letters and digits, with at least one of each; null
 * fails.
 */
package com.veltatra.manager.util;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegexUtil {

    //密码: 6-16位, 必须同时包含字母和数字
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}$");

    public static boolean checkPasswordFormat(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
