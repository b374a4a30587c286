/*
 * The class is its own data type, so getPhone reads top-level fields, and getData holds a nested
 * copy.
 */
package com.veltatra.manager.Bean.jsondata;

/**
 * 根据账号查询的手机号和用户ID (getPhoneByAccount)
 */
public class DataUserPhone extends BaseJsonData<DataUserPhone> {
    private String phone;
    private String userId;

    public String getPhone() {
        return phone;
    }

    public String getUserId() {
        return userId;
    }
}
