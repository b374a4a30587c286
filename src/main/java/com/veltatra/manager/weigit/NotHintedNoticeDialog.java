/*
 * Lists the titles of the given notices. Tapping a row passes that notice to the listener, if one
 * is set, and then closes the dialog; the positive button only closes it. The listener field is
 * read at the moment of the click, so setOnItemClickListener can be called after construction and
 * returns the dialog for chaining.
 */
package com.veltatra.manager.weigit;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.veltatra.manager.Bean.jsondata.DataHomeNotHintedNotice;
import com.veltatra.manager.R;

import java.util.List;

/**
 * 重要公告弹框: 列出公告标题, 点击一条交给监听并关闭弹框
 */
public class NotHintedNoticeDialog extends Dialog {
    private OnItemClickListener mOnItemClickListener;

    public NotHintedNoticeDialog(Context context, List<DataHomeNotHintedNotice.Notice> notices) {
        super(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_not_hinted_notice, null);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        TextView positiveView = view.findViewById(R.id.tv_positive);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter shows the caller's list as it is, one row of item_not_hinted_notice per
        // notice, filling only the title.
        BaseQuickAdapter<DataHomeNotHintedNotice.Notice, BaseViewHolder> adapter = new BaseQuickAdapter<DataHomeNotHintedNotice.Notice, BaseViewHolder>(R.layout.item_not_hinted_notice, notices) {
            @Override
            protected void convert(BaseViewHolder helper, DataHomeNotHintedNotice.Notice item) {
                helper.setText(R.id.tv_title, item.getTitle());
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((baseQuickAdapter, itemView, position) -> {
            if (mOnItemClickListener != null) {
                // The notice is looked up by the tapped position. Without a listener the tap just
                // closes the dialog.
                mOnItemClickListener.onItemClick(adapter.getItem(position));
            }
            dismiss();
        });
        positiveView.setOnClickListener(v -> dismiss());

        setContentView(view);
        // The width is set after setContentView so that the window spans the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public NotHintedNoticeDialog setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(DataHomeNotHintedNotice.Notice item);
    }
}
