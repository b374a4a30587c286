/*
 * Holds the result of a face check together with the device details sent with it, which are the
 * address, serial code and system version strings.
 */
package com.veltatra.manager.Bean;

public class FaceCheckBean {
    private boolean success;
    private String punchIp; // 应用ip
    private String equipmentCode; // 序列号
    private String systemVersionInfo; // 系统版本号

    /**
     * Sets only the flag and leaves the three strings null, so readers must allow for null when
     * only a result was recorded.
     */
    public FaceCheckBean(boolean success) {
        this.success = success;
    }

    /**
     * Sets every field at once without checking any of them, so null strings are stored as given.
     */
    public FaceCheckBean(boolean success, String punchIp, String equipmentCode,
                         String systemVersionInfo) {
        this.success = success;
        this.punchIp = punchIp;
        this.equipmentCode = equipmentCode;
        this.systemVersionInfo = systemVersionInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getPunchIp() {
        return punchIp;
    }

    public void setPunchIp(String punchIp) {
        this.punchIp = punchIp;
    }

    public String getEquipmentCode() {
        return equipmentCode;
    }

    public void setEquipmentCode(String equipmentCode) {
        this.equipmentCode = equipmentCode;
    }

    public String getSystemVersionInfo() {
        return systemVersionInfo;
    }

    public void setSystemVersionInfo(String systemVersionInfo) {
        this.systemVersionInfo = systemVersionInfo;
    }
}
