/*
 * Callback for the action icon on rows of both work-menu editors.
 */
package com.veltatra.manager.ui.adapter;

public interface OnItemActionClickListener {
    void onItemActionClick(int pos, WorkListBean item);
}
