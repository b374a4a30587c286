/*
 * Two-button confirm dialog inflated from dialog_comm_confirm, whose title, message, button texts
 * and listeners are set through chained setters that return this. Each button runs its listener if
 * one is set and then dismisses the dialog, unless setClickDismiss(false) was called. Back-press
 * and outside-touch cancelling start enabled and follow setCancel.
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

public class CommConfirmDialog extends Dialog {

    private TextView mTitleView;
    private TextView mMessageView;
    private TextView mNegativeView;
    private TextView mPositiveView;

    private OnPositiveClickListener mOnPositiveClickListener;
    private OnNegativeClickListener mOnNegativeClickListener;

    /**
     * Read at click time, so it can change after the dialog is shown; false leaves closing to the
     * listener or to cancelling.
     */
    private boolean isClickDismiss = true;
    /**
     * Has effect only through setCancelable and setCanceledOnTouchOutside, so setCancel applies
     * both whenever it changes.
     */
    private boolean isCancel = true;

    public CommConfirmDialog(Context context) {
        super(context, R.style.CustomDialog);
        //查找布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_comm_confirm, null);
        mTitleView = view.findViewById(R.id.tv_title);
        mMessageView = view.findViewById(R.id.tv_message);
        mPositiveView = view.findViewById(R.id.tv_positive);
        mNegativeView = view.findViewById(R.id.tv_negative);

        // The listener runs before dismiss, so it still sees the dialog showing.
        mPositiveView.setOnClickListener(v -> {
            if (mOnPositiveClickListener != null)
                mOnPositiveClickListener.onPositive();
            if (isClickDismiss)
                dismiss();
        });

        mNegativeView.setOnClickListener(v -> {
            if (mOnNegativeClickListener != null)
                mOnNegativeClickListener.onNegative();
            if (isClickDismiss)
                dismiss();
        });

        //将布局设置给Dialog
        setContentView(view);

        //获取Dialog的窗体
        Window win = getWindow();
        // Applied after setContentView: full width, height wrapping the content.
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setCancelable(isCancel);
        setCanceledOnTouchOutside(isCancel);
    }

    /**
     * Overloads Dialog's setTitle(CharSequence) for String arguments and writes to the layout's
     * own title view; a non-String CharSequence reaches Dialog's version instead.
     */
    public CommConfirmDialog setTitle(String title) {
        mTitleView.setText(title);
        return this;
    }

    public CommConfirmDialog setMessage(String message) {
        mMessageView.setText(message);
        return this;
    }

    public CommConfirmDialog setPositiveText(String positive) {
        mPositiveView.setText(positive);
        return this;
    }

    public CommConfirmDialog setNegativeText(String negative) {
        mNegativeView.setText(negative);
        return this;
    }

    public CommConfirmDialog setOnPositiveClickListener(OnPositiveClickListener onPositiveClickListener) {
        mOnPositiveClickListener = onPositiveClickListener;
        return this;
    }

    public CommConfirmDialog setOnNegativeClickListener(OnNegativeClickListener onNegativeClickListener) {
        mOnNegativeClickListener = onNegativeClickListener;
        return this;
    }

    /**
     * Updates back-press and outside-touch cancelling together so the two stay in step.
     */
    public CommConfirmDialog setCancel(boolean cancel) {
        isCancel = cancel;
        setCancelable(isCancel);
        setCanceledOnTouchOutside(isCancel);
        return this;
    }

    public CommConfirmDialog setClickDismiss(boolean clickDismiss) {
        isClickDismiss = clickDismiss;
        return this;
    }

    public interface OnPositiveClickListener {
        void onPositive();
    }

    public interface OnNegativeClickListener {
        void onNegative();
    }
}
