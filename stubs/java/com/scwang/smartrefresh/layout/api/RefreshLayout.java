// A small stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout) written for this project, not the real library.
package com.scwang.smartrefresh.layout.api;

/**
 * The refresh layout as its listeners see it.
 */
public interface RefreshLayout {
    RefreshLayout finishRefresh();
}
