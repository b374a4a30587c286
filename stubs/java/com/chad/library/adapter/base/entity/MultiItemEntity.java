// A small stand-in for BRVAH 2.x (com.chad.library.adapter.base) written for this project, not the real library.
package com.chad.library.adapter.base.entity;

/**
 * A row whose item type picks the layout registered with BaseMultiItemQuickAdapter.addItemType.
 */
public interface MultiItemEntity {
    int getItemType();
}
