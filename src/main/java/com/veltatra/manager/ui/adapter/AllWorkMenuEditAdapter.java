/*
 * Shows the editable all-apps list in sections, each with a header row showing its title. Every
 * item row shows the app's icon and title plus an action icon that reads delete when the entry is
 * already added and add when it is not. A tap on that icon passes the current adapter position and
 * the item to the listener set through setOnItemActionClickListener.
 */
package com.veltatra.manager.ui.adapter;

import android.net.Uri;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vondear.rxtool.RxDataTool;
import com.veltatra.manager.AppConstant;
import com.veltatra.manager.Bean.WorkBean;
import com.veltatra.manager.R;

/**
 * 全部应用 编辑
 */
public class AllWorkMenuEditAdapter extends BaseSectionQuickAdapter<WorkListBean, BaseViewHolder> {
    /**
     * Receives taps on a row's add or delete icon.
     */
    private OnItemActionClickListener onItemActionClickListener;

    public void setOnItemActionClickListener(OnItemActionClickListener onItemActionClickListener) {
        this.onItemActionClickListener = onItemActionClickListener;
    }

    public AllWorkMenuEditAdapter() {
        // Arguments are the item layout, the section header layout and no initial data, so the
        // list starts empty.
        super(R.layout.item_work_edit, R.layout.item_work_section_head, null);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, final WorkListBean item) {
        helper.setText(R.id.tv_title, item.header);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final WorkListBean item) {
        WorkBean workBean = item.t;
        SimpleDraweeView iconView = helper.getView(R.id.sdv_icon);
        // Without an icon id the bundled resource is shown; otherwise the icon loads from the path
        // AppConstant builds from that id.
        if (RxDataTool.isEmpty(workBean.getIconId())) {
            iconView.setImageResource(workBean.getIconResIdWithDefault());
        } else {
            iconView.setImageURI(Uri.parse(AppConstant.getIconPath(workBean.getIconId())));
        }
        helper.setText(R.id.tv_title, workBean.getTitle());
        ImageView ivAction = helper.getView(R.id.iv_action);
        // isAdded picks the icon only; what a tap does is left to the listener.
        if (item.t.isAdded()) {
            ivAction.setImageResource(R.mipmap.ic_menu_edit_delete);
        } else {
            ivAction.setImageResource(R.mipmap.ic_menu_edit_add);
        }
        // The position is read when the icon is tapped, not when the row is bound, so it stays
        // correct after rows move; the listener field is also read at tap time.
        ivAction.setOnClickListener(v -> {
            if (onItemActionClickListener != null) {
                onItemActionClickListener.onItemActionClick(helper.getAdapterPosition(), item);
            }
        });
    }
}
