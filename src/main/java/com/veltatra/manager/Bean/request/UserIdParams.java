/*
 * Wraps a user id in a one-field request object, built through a static factory.
 */
package com.veltatra.manager.Bean.request;

public class UserIdParams {
    private String userId;

    public UserIdParams(String userId) {
        this.userId = userId;
    }

    public static UserIdParams getUserIdParams(String userId) {
        return new UserIdParams(userId);
    }
}
