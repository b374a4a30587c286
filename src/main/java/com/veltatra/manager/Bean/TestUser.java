/*
 * Pairs an account, a password and a display name, and supplies a fixed list of nine sample users
 * built from literal values.
 */
package com.veltatra.manager.Bean;

import java.util.ArrayList;
import java.util.List;

public class TestUser {

    /**
     * Builds a new list on every call, so a caller may change it without affecting later calls.
     * All nine entries share one password string and differ only in account and name.
     */
    public static List<TestUser> getDefaultTestUsers() {
        List<TestUser> testUsers = new ArrayList<>();
        testUsers.add(new TestUser("test_user_01", "PASSWORD_PLACEHOLDER", "测试用户一"));
        testUsers.add(new TestUser("test_user_02", "PASSWORD_PLACEHOLDER", "测试用户二"));
        testUsers.add(new TestUser("test_user_03", "PASSWORD_PLACEHOLDER", "测试用户三"));
        testUsers.add(new TestUser("test_user_04", "PASSWORD_PLACEHOLDER", "测试用户四"));
        testUsers.add(new TestUser("test_user_05", "PASSWORD_PLACEHOLDER", "测试用户五"));
        testUsers.add(new TestUser("test_user_06", "PASSWORD_PLACEHOLDER", "测试用户六"));
        testUsers.add(new TestUser("test_user_07", "PASSWORD_PLACEHOLDER", "测试用户七"));
        testUsers.add(new TestUser("test_user_08", "PASSWORD_PLACEHOLDER", "测试用户八"));
        testUsers.add(new TestUser("test_user_09", "PASSWORD_PLACEHOLDER", "测试用户九"));
        return testUsers;
    }

    private String account;
    private String password;
    private String userName;

    /**
     * Stores the three values as given. There are no setters, so they cannot be changed afterwards
     * through this class.
     */
    public TestUser(String account, String password, String userName) {
        this.account = account;
        this.password = password;
        this.userName = userName;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }
}
