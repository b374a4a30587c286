/*
 * Gson target for the permission config. Each permission arrives as a string, and getAuth turns it
 * into a boolean.
 */
package com.veltatra.manager.Bean.jsondata;

/**
 * 参数 app.auth.conf 的值: 各项权限 "1" 为开启, shakeTime 为提醒时长(秒)
 */
public class DataAppAuth {
    private String camera;
    private String notice;
    private String location;
    private String album;
    private ShakeTime shakeTime;

    public String getCamera() {
        return camera;
    }

    public String getNotice() {
        return notice;
    }

    public String getLocation() {
        return location;
    }

    public String getAlbum() {
        return album;
    }

    public ShakeTime getShakeTime() {
        return shakeTime;
    }

    public static boolean getAuth(String value) {
        // Only the exact string "1" counts; null, "0", "true" and " 1" all give false, so a
        // missing field means off.
        return "1".equals(value);
    }

    /**
     * 按紧急程度的振动和响铃时长, 单位秒
     */
    public static class ShakeTime {
        /**
         * These are seconds. App.setShakeTime multiplies each by 1000, and a field absent from the
         * JSON stays 0.
         */
        private int light;
        private int comm;
        private int important;

        public int getLight() {
            return light;
        }

        public int getComm() {
            return comm;
        }

        public int getImportant() {
            return important;
        }
    }
}
