/*
 * Event wrapping one PopWebSocketJsonData.DataBean; the reference passed in is stored as is and
 * can be swapped later through setData.
 */
package com.veltatra.manager.Bean.event;

import com.veltatra.manager.Bean.jsondata.PopWebSocketJsonData;

public class PopMsgEvent implements IEvent {
    private PopWebSocketJsonData.DataBean data;

    public PopMsgEvent(PopWebSocketJsonData.DataBean data) {
        this.data = data;
    }

    public PopWebSocketJsonData.DataBean getData() {
        return data;
    }

    public void setData(PopWebSocketJsonData.DataBean data) {
        this.data = data;
    }
}
