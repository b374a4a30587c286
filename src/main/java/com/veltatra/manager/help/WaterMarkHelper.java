/*
 * Lays a full-size View over the activity's content root, and that view's background draws the
 * text repeatedly along a -30 degree slant. show finds an earlier overlay by its class-name tag
 * and removes it before adding a new one, so a content root holds at most one overlay. Text size
 * and spacing are settings on the shared singleton and only affect overlays created after they
 * change.
 */
package com.veltatra.manager.help;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * 界面水印: 把文字斜着平铺在整个界面上, 不拦截点击
 */
public class WaterMarkHelper {

    private static WaterMarkHelper instance;

    private int mTextSize = 40; // px
    private int mHSpaceWidth = 200; // px, 同一行两条水印之间的间距

    public static WaterMarkHelper getInstance() {
        if (instance == null) {
            instance = new WaterMarkHelper();
        }
        return instance;
    }

    public WaterMarkHelper setTextSize(int textSize) {
        mTextSize = textSize;
        return this;
    }

    public WaterMarkHelper setHSpaceWidth(int hSpaceWidth) {
        mHSpaceWidth = hSpaceWidth;
        return this;
    }

    /**
     * 水印文字: 姓名 账号
     */
    public static String subWaterMark(String name, String account) {
        // Plain concatenation, so a null name or account shows up as "null" in the text.
        return name + " " + account;
    }

    /**
     * 在界面内容之上盖一层水印, 重复调用时替换上一次的水印
     */
    public void show(Activity activity, String text) {
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        // The class name serves as the tag, which is how a repeated show finds the overlay it
        // added before.
        View old = rootView.findViewWithTag(WaterMarkHelper.class.getName());
        if (old != null) {
            rootView.removeView(old);
        }
        View waterMarkView = new View(activity);
        waterMarkView.setTag(WaterMarkHelper.class.getName());
        waterMarkView.setBackground(new WaterMarkDrawable(text, mTextSize, mHSpaceWidth));
        // A non-clickable, non-focusable view does not consume touches, so they reach the views
        // beneath it.
        waterMarkView.setClickable(false);
        waterMarkView.setFocusable(false);
        // Added as the last child, so it is drawn above everything already in the content root.
        rootView.addView(waterMarkView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static class WaterMarkDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String mText;
        private final int mHSpaceWidth;

        WaterMarkDrawable(String text, int textSize, int hSpaceWidth) {
            mText = text;
            mHSpaceWidth = hSpaceWidth;
            // Alpha 0x1F is 31 of 255, about 12 percent opaque black, which keeps the content
            // readable.
            mPaint.setColor(Color.parseColor("#1F000000"));
            mPaint.setTextSize(textSize);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            int width = bounds.width();
            int height = bounds.height();
            // 旋转后仍要铺满, 按对角线长度画
            int diagonal = (int) Math.sqrt(width * width + height * height);
            float stepX = mPaint.measureText(mText) + mHSpaceWidth;
            // Rows are five text heights apart, e.g. 200 px at the default size of 40.
            float stepY = mPaint.getTextSize() * 5;

            canvas.save();
            // Rotates about the center, so the diagonal-sized grid drawn around the center stays
            // centered.
            canvas.rotate(-30, width / 2f, height / 2f);
            int row = 0;
            // With the 1080x1920 example, y runs from about -141 to 2061, starting above the view
            // so the rotated grid still covers the top corners.
            for (float y = (height - diagonal) / 2f; y < (height + diagonal) / 2f; y += stepY) {
                // 相邻两行错开半个水印
                float startX = (width - diagonal) / 2f - (row++ % 2) * stepX / 2;
                for (float x = startX; x < (width + diagonal) / 2f; x += stepX) {
                    canvas.drawText(mText, x, y, mPaint);
                }
            }
            // Undoes the rotation so the canvas returns in the state it was received.
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and color filter are applied to the shared paint, so they affect every copy of
            // the text at once.
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reports translucent because the text only partly covers the area.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
