/*
 * Shows the editable common-apps list as plain rows, each with its icon and title. A tap on a
 * row's action icon passes the current adapter position and the item to the
 * OnItemActionClickListener.
 */
package com.veltatra.manager.ui.adapter;

import android.net.Uri;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vondear.rxtool.RxDataTool;
import com.veltatra.manager.AppConstant;
import com.veltatra.manager.R;

/**
 * 常用应用 编辑
 */
public class CommonWorkMenuEditAdapter extends BaseQuickAdapter<WorkListBean, BaseViewHolder> {
    private OnItemActionClickListener onItemActionClickListener;

    public void setOnItemActionClickListener(OnItemActionClickListener onItemActionClickListener) {
        this.onItemActionClickListener = onItemActionClickListener;
    }

    public CommonWorkMenuEditAdapter() {
        super(R.layout.item_work_edit, null);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final WorkListBean item) {
        SimpleDraweeView iconView = helper.getView(R.id.sdv_icon);
        // Same icon rule as the all-apps editor: the bundled resource when there is no icon id,
        // else a URI built by AppConstant.
        if (RxDataTool.isEmpty(item.t.getIconId())) {
            iconView.setImageResource(item.t.getIconResIdWithDefault());
        } else {
            iconView.setImageURI(Uri.parse(AppConstant.getIconPath(item.t.getIconId())));
        }
        helper.setText(R.id.tv_title, item.t.getTitle());
        // The action icon keeps the image from the layout, unlike the all-apps editor, which sets
        // add or delete for each item.
        helper.getView(R.id.iv_action).setOnClickListener(v -> {
            if (onItemActionClickListener != null) {
                onItemActionClickListener.onItemActionClick(helper.getAdapterPosition(), item);
            }
        });
    }
}
