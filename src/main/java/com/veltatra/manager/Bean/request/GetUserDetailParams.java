/*
 * Wraps a user id in a one-field request object, built through a static factory.
 */
package com.veltatra.manager.Bean.request;

public class GetUserDetailParams {
    private String userId;

    public GetUserDetailParams(String userId) {
        this.userId = userId;
    }

    public static GetUserDetailParams getUserDetailParams(String userId){
        return new GetUserDetailParams(userId);
    }
}
