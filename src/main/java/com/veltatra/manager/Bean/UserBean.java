/*
 * Plain read-only holder. App stores it as JSON under the "user" key, and DataLogin builds it
 * straight from the login data object.
 */
package com.veltatra.manager.Bean;

/**
 * 登录用户, 来自登录返回; 以 JSON 交给网页 (getUser), 字段名不能改
 */
public class UserBean {
    private String user_id;
    private String real_name;
    private String account;
    private String avatar;

    public String getUser_id() {
        return user_id;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getAccount() {
        return account;
    }

    public String getAvatar() {
        return avatar;
    }
}
