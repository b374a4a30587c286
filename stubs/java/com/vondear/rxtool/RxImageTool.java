// A small stand-in for RxTool (com.vondear.rxtool) written for this project, not the real library.
package com.vondear.rxtool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RxImageTool {

    public static int dip2px(float dpValue) {
        return dp2px(dpValue);
    }

    /**
     * dp to pixels with the screen density of the context given to RxTool.init.
     */
    public static int dp2px(float dpValue) {
        float scale = RxTool.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(float spValue) {
        float fontScale = RxTool.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * True when the path ends with an image extension (png, jpg, jpeg, bmp, gif).
     */
    public static boolean isImage(String filePath) {
        if (filePath == null) {
            return false;
        }
        String path = filePath.toUpperCase();
        return path.endsWith(".PNG") || path.endsWith(".JPG") || path.endsWith(".JPEG")
                || path.endsWith(".BMP") || path.endsWith(".GIF");
    }

    public static Bitmap getBitmap(String filePath) {
        if (filePath == null) {
            return null;
        }
        return BitmapFactory.decodeFile(filePath);
    }

    public static Bitmap getBitmap(File file) {
        if (file == null) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Writes the bitmap to the path (replacing any file there) at full quality. True on success.
     */
    public static boolean save(Bitmap src, String filePath, Bitmap.CompressFormat format) {
        if (src == null || src.getWidth() == 0 || src.getHeight() == 0 || filePath == null) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists() && !file.delete()) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
            return src.compress(format, 100, os);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
