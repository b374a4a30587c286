/*
 * Event holding one success flag that is passed to the constructor and exposed by isSuccess.
 */
package com.veltatra.manager.Bean.event;

public class GetSystemDictEvent {
    private boolean isSuccess;

    public GetSystemDictEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
