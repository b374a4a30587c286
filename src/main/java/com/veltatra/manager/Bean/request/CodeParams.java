/*
 * Wraps a phone number in a one-field request object, built through a static factory.
 */
package com.veltatra.manager.Bean.request;

public class CodeParams {
    private String phone;

    public CodeParams(String phone) {
        this.phone = phone;
    }

    public static CodeParams getCodeParams(String phone) {
        return new CodeParams(phone);
    }
}
