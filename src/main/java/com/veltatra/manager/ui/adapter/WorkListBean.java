/*
 * Wraps a WorkBean, or a header title, as one row for the section adapter, and can store an extra
 * position index.
 */
package com.veltatra.manager.ui.adapter;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.veltatra.manager.Bean.WorkBean;

public class WorkListBean extends SectionEntity<WorkBean> {
    private int inAllListPosition;//在原始数据列表中的集合position

    public WorkListBean(boolean isHeader, String header) {
        super(isHeader, header);
    }

    /**
     * Builds a plain item row; the position index stays 0 until it is set.
     */
    public WorkListBean(WorkBean workBean) {
        super(workBean);
    }

    public int getInAllListPosition() {
        return inAllListPosition;
    }

    public void setInAllListPosition(int inAllListPosition) {
        this.inAllListPosition = inAllListPosition;
    }
}
