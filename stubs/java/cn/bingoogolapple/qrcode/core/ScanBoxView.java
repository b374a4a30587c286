// A small stand-in for BGAQRCode (cn.bingoogolapple.qrcode) written for this project, not the real library.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

/**
 * The scan frame drawn over the camera preview, with a tip text below it.
 */
public class ScanBoxView extends View {
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String mTipText = "将二维码放入框内，即可自动扫描";

    public ScanBoxView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(2 * density);
        mBoxPaint.setColor(Color.WHITE);
        mTipPaint.setColor(Color.WHITE);
        mTipPaint.setTextSize(14 * density);
    }

    public String getTipText() {
        return mTipText;
    }

    public void setTipText(String tipText) {
        mTipText = tipText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        // Draws only a plain white outline square; the library's scan box also dims the
        // surrounding area and draws corner marks and a moving scan line.
        canvas.drawRect(left, top, left + size, top + size, mBoxPaint);
        if (mTipText != null) {
            StaticLayout tip = StaticLayout.Builder.obtain(mTipText, 0, mTipText.length(), mTipPaint, size)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            canvas.save();
            canvas.translate(left, top + size + mTipPaint.getTextSize());
            tip.draw(canvas);
            canvas.restore();
        }
    }
}
