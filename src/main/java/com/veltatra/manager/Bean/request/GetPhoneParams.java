/*
 * Wraps an account name in a one-field request object, built through a static factory.
 */
package com.veltatra.manager.Bean.request;

public class GetPhoneParams {
    private String account;

    public GetPhoneParams(String account) {
        this.account = account;
    }

    public static GetPhoneParams getGetPhoneParams(String account) {
        return new GetPhoneParams(account);
    }
}
