/*
 * Single-button message dialog inflated from dialog_comm_message, with title, message, button text
 * and listener set through chained setters that return this. The button runs its listener if set
 * and then dismisses unless setClickDismiss(false) was called; cancelling by back-press or outside
 * touch starts enabled and follows setCancel.
 */
package com.veltatra.manager.weigit;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.veltatra.manager.R;

public class CommMessageDialog extends Dialog {

    private TextView mTitleView;
    private TextView mMessageView;
    private TextView mPositiveView;

    private OnPositiveClickListener mOnPositiveClickListener;

    /**
     * Checked at click time; false keeps the dialog open after the button runs its listener.
     */
    private boolean isClickDismiss = true;
    private boolean isCancel = true;

    public CommMessageDialog(Context context) {
        super(context, R.style.CustomDialog);
        //查找布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_comm_message, null);
        mTitleView = view.findViewById(R.id.tv_title);
        mMessageView = view.findViewById(R.id.tv_message);
        mPositiveView = view.findViewById(R.id.tv_positive);

        // The listener runs before dismiss, so it sees the dialog still showing.
        mPositiveView.setOnClickListener(v -> {
            if (mOnPositiveClickListener != null)
                mOnPositiveClickListener.onPositive();
            if (isClickDismiss)
                dismiss();
        });

        //将布局设置给Dialog
        setContentView(view);

        //获取Dialog的窗体
        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The constructor applies the default true to both cancel settings.
        setCancelable(isCancel);
        setCanceledOnTouchOutside(isCancel);
    }

    /**
     * A String overload beside Dialog's setTitle(CharSequence); it writes to the layout's title
     * view.
     */
    public CommMessageDialog setTitle(String title) {
        mTitleView.setText(title);
        return this;
    }

    public CommMessageDialog setMessage(String message) {
        mMessageView.setText(message);
        return this;
    }

    public CommMessageDialog setPositiveText(String positive) {
        mPositiveView.setText(positive);
        return this;
    }

    public CommMessageDialog setOnPositiveClickListener(OnPositiveClickListener onPositiveClickListener) {
        mOnPositiveClickListener = onPositiveClickListener;
        return this;
    }

    /**
     * Sets both cancel behaviours together so they never differ.
     */
    public CommMessageDialog setCancel(boolean cancel) {
        isCancel = cancel;
        setCancelable(isCancel);
        setCanceledOnTouchOutside(isCancel);
        return this;
    }

    public CommMessageDialog setClickDismiss(boolean clickDismiss) {
        isClickDismiss = clickDismiss;
        return this;
    }

    public interface OnPositiveClickListener {
        void onPositive();
    }
}
