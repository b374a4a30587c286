/*
 * Only code is read; isMessageCode is false when code is missing or null.
 */
package com.veltatra.manager.Bean.jsondata;

/**
 * WebSocket推送的消息, code 为 message 时表示有新消息
 */
public class BaseWebSocketJsonData {
    public static final String CODE_MESSAGE = "message";

    private String code;

    public boolean isMessageCode() {
        return CODE_MESSAGE.equals(code);
    }
}
