package com.veltatra.manager.weigit;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * 带清除按钮的输入框: 有焦点且有内容时显示末尾的清除图标, 点击清空内容.
 * The end drawable given in XML is the clear icon; without one a system icon is used.
 */
public class ClearableEditText extends AppCompatEditText {
    private Drawable mClearDrawable;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = getCompoundDrawablesRelative()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
            // the system icon is scaled to the text height
            int size = (int) getTextSize();
            mClearDrawable.setBounds(0, 0, size, size);
        }
        setClearIconVisible(false);
    }

    private void setClearIconVisible(boolean visible) {
        // onTextChanged runs inside the super constructor, before mClearDrawable is set
        if (mClearDrawable == null) return;
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        setClearIconVisible(hasFocus() && text.length() > 0);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null) {
            // a tap on the icon at the end (right) clears the text
            int iconLeft = getWidth() - getPaddingRight() - mClearDrawable.getBounds().width();
            if (event.getX() >= iconLeft) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }
}
