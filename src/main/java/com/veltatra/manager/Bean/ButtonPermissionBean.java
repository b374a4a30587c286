package com.veltatra.manager.Bean;

import java.util.List;

/**
 * 按钮权限 (getButtonPermissions), a tree: JSON code, children
 */
public class ButtonPermissionBean {
    private String code;
    private List<ButtonPermissionBean> children;

    public String getCode() {
        return code;
    }

    public List<ButtonPermissionBean> getChildren() {
        return children;
    }
}
