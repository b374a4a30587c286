/*
 * Lists work entries under section headers for the list of work items. Header rows show the
 * section title, and item rows show an icon, a title and a pending badge taken from the wrapped
 * WorkBean.
 */
package com.veltatra.manager.ui.adapter;

import android.net.Uri;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vondear.rxtool.RxDataTool;
import com.veltatra.manager.AppConstant;
import com.veltatra.manager.Bean.WorkBean;
import com.veltatra.manager.R;

public class WorkAdapter extends BaseSectionQuickAdapter<WorkListBean, BaseViewHolder> {

    public WorkAdapter() {
        // Starts with no data; the entries of WorkListBean type are supplied later through the
        // adapter's data methods.
        super(R.layout.item_work, R.layout.item_work_section_head, null);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, WorkListBean item) {
        helper.setText(R.id.tv_title, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkListBean data) {
        WorkBean workBean = data.t;

        SimpleDraweeView iconView = helper.getView(R.id.sdv_icon);
        // With no icon id, the bean's built-in resource is used; otherwise the icon is loaded from
        // the URI that AppConstant builds from that id.
        if (RxDataTool.isEmpty(workBean.getIconId())) {
            iconView.setImageResource(workBean.getIconResIdWithDefault());
        } else {
            iconView.setImageURI(Uri.parse(AppConstant.getIconPath(workBean.getIconId())));
        }

        helper.setText(R.id.tv_title, workBean.getTitle());
        // The pending badge is visible only when the unhandled count is above 0 and is GONE
        // otherwise.
        helper.setGone(R.id.iv_undo, workBean.getHasNotHandle() > 0);
    }

}
