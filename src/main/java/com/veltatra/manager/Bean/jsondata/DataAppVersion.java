/*
 * Gson-filled version response. Its data holds an int versionCode, a display name, the change
 * notes, and the installer's file ID rather than a URL.
 */
package com.veltatra.manager.Bean.jsondata;

/**
 * app版本信息
 */
public class DataAppVersion extends BaseJsonData<DataAppVersion.DataBean> {

    public static class DataBean {
        private int versionCode;
        private String versionName;
        //更新内容
        private String content;
        //安装文件ID
        private String apk;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getContent() {
            return content;
        }

        public String getApk() {
            return apk;
        }
    }
}
