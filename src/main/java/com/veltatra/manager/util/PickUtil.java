/*
 * Copies a file chosen through a content URI into a "pick" folder in the cache, so it can be used
 * by path, and removes such copies later. getPath names the copy with getFileName and streams the
 * bytes across. deleteFileFromCache deletes only files that sit directly in that folder; passing
 * any other file does nothing.
 */
package com.veltatra.manager.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择文件: 把选中的文件复制到缓存目录, 上传后删除
 */
public class PickUtil {

    private static final String PICK_DIR = "pick";

    /**
     * 复制 uri 指向的文件到缓存目录, 文件名保持不变
     *
     * @return 复制后文件的路径
     */
    public static String getPath(Context context, Uri uri) throws IOException {
        String name = getFileName(context, uri);
        File dir = new File(context.getCacheDir(), PICK_DIR);
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("创建缓存目录失败");

        // A copy with the same name replaces the earlier one, because FileOutputStream truncates
        // an existing file.
        File file = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("读取文件失败");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * 只删除 getPath 复制到缓存目录里的文件
     */
    public static void deleteFileFromCache(Context context, File file) {
        if (file == null) return;
        File dir = new File(context.getCacheDir(), PICK_DIR);
        // Files in subfolders of pick, or anywhere else, are left alone.
        if (dir.equals(file.getParentFile())) {
            file.delete();
        }
    }

    private static String getFileName(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        // If the provider gives no display name, the last segment of the URI path is used instead.
        // The directory part is then dropped, so "docs/a.pdf" becomes "a.pdf".
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        // 去掉名字中的目录部分
        return new File(name).getName();
    }
}
