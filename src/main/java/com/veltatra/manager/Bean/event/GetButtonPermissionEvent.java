/*
 * Event carrying a single success flag, set once in the constructor and only readable afterwards.
 */
package com.veltatra.manager.Bean.event;

public class GetButtonPermissionEvent {
    private boolean isSuccess;

    public GetButtonPermissionEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
