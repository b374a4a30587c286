/*
 * One watermark camera photo path plus a selection flag, which starts false and is the only
 * mutable field.
 */
package com.veltatra.manager.Bean;

/**
 * 水印相机图片: 文件路径和是否勾选
 */
public class WatermarkPictureBean {
    private String path;
    private boolean check;

    public WatermarkPictureBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
