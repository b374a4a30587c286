package com.veltatra.manager.Bean;

/**
 * 通讯录人员 (getDeptBooks records), JSON: id, realName
 */
public class BookBean {
    private String id;
    private String realName;

    public String getId() {
        return id;
    }

    public String getRealName() {
        return realName;
    }
}
