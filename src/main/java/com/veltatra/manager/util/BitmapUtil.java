/*
 * Draws lines of white, shadowed text at the bottom left of a mutable copy of a bitmap, leaving
 * the source unchanged. Any failure, including running out of memory, returns null.
 */
package com.veltatra.manager.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

public class BitmapUtil {

    /**
     * 在图片左下角逐行添加文字水印, 字号随图片宽度变化
     *
     * @return 加好水印的新图片, 失败返回 null
     */
    public static Bitmap addTextWaterMark(Bitmap src, List<String> textList) {
        if (src == null || textList == null) return null;
        try {
            Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
            if (bitmap == null) return null;

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The size is one 25th of the shorter side, but never below 12. A 1000×800 image gets
            // 32 with 16 padding; a 200×200 image gets 12.
            float textSize = Math.max(12f, Math.min(width, height) / 25f);
            float padding = textSize / 2;

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);

            Canvas canvas = new Canvas(bitmap);
            // 从下往上画, 最后一行贴着底边
            float y = height - padding - paint.descent();
            // Drawing from the last line upward keeps the list order from top to bottom on the
            // image.
            for (int i = textList.size() - 1; i >= 0; i--) {
                canvas.drawText(textList.get(i), padding, y, paint);
                y -= paint.getFontSpacing();
            }
            return bitmap;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
