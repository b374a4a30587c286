/*
 * Builds server icon URLs and local directory paths. Every SDCard getter appends a subdirectory to
 * the root and passes it through dir, which runs mkdirs on each call. The root comes from
 * App.getInstance(), so these calls need App.onCreate to have run.
 */
package com.veltatra.manager;

import com.veltatra.manager.network.config.HttpConfig;

import java.io.File;

/**
 * 常量: 菜单图标地址, 本地文件目录
 */
public class AppConstant {

    /**
     * 菜单图标在服务器上的地址
     */
    public static String getIconPath(String iconId) {
        return HttpConfig.BaseUrl + "file/icon/" + iconId;
    }

    /**
     * 本地目录, 都以 "/" 结尾, 调用时创建
     */
    public static class SDCard {

        /**
         * 根目录: 应用的外部文件目录, 没有时用内部文件目录
         */
        public static String getRootDir() {
            File dir = App.getInstance().getExternalFilesDir(null);
            if (dir == null) {
                dir = App.getInstance().getFilesDir();
            }
            // The absolute path has no trailing slash, so one is added here, and the child getters
            // rely on it.
            return dir(dir.getAbsolutePath() + "/");
        }

        //轨迹日志, 每个账号一个目录
        public static String getTraceLogDir() {
            return dir(getRootDir() + "traceLog/");
        }

        public static String getUserTraceLogDir(String account) {
            // The account is inserted as given; a null account yields a directory literally named
            // "null".
            return dir(getTraceLogDir() + account + "/");
        }

        //崩溃日志
        public static String getCrashLogDir() {
            return dir(getRootDir() + "crashLog/");
        }

        //临时文件
        public static String getTmpDir() {
            return dir(getRootDir() + "tmp/");
        }

        //水印相机照片, 按账号和类型分目录
        public static String getWatermarkCameraDir(String type, String account) {
            return dir(getRootDir() + "watermarkCamera/" + account + "/" + type + "/");
        }

        private static String dir(String path) {
            // Creates any missing parent directories too. The result of mkdirs is ignored, so the
            // path is returned even if creation failed.
            new File(path).mkdirs();
            return path;
        }
    }
}
