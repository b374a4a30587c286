// A small stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout) written for this project, not the real library.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
