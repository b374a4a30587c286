/*
 * Loading dialog with a text line that callers can change. The constructor decides whether Back
 * cancels it and which listener hears the cancel; a touch outside never cancels it.
 */
package com.veltatra.manager.weigit;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veltatra.manager.R;

/**
 * 加载弹框: 转圈和一行文字
 */
public class DialogLoading extends Dialog {
    private final TextView mLoadingTextView;

    public DialogLoading(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        mLoadingTextView = view.findViewById(R.id.tv_loading_text);
        setContentView(view);
        setCancelable(cancelable);
        // This stays false even when cancelable is true, so only Back can cancel the dialog.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(cancelListener);
    }

    public void setLoadingText(String text) {
        mLoadingTextView.setText(text);
    }
}
