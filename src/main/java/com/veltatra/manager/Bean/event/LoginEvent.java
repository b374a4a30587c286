/*
 * Login result event holding a success flag plus an optional error message, both fixed at
 * construction. The one-argument constructor leaves errorMsg null, so readers must handle a
 * missing message.
 */
package com.veltatra.manager.Bean.event;

/**
 * 登录结果的事件
 */
public class LoginEvent {
    private boolean isLoginSuccess;

    public LoginEvent(boolean isLoginSuccess) {
        this.isLoginSuccess = isLoginSuccess;
    }

    private String errorMsg;

    public LoginEvent(boolean isLoginSuccess, String errorMsg) {
        this.isLoginSuccess = isLoginSuccess;
        this.errorMsg = errorMsg;
    }

    public boolean isLoginSuccess() {
        return isLoginSuccess;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
