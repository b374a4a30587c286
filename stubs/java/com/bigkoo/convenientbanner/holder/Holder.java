// A small stand-in for ConvenientBanner 2.x (com.bigkoo.convenientbanner) written for this project, not the real library.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One banner page: initView finds the page's views once, updateUI shows a data item.
 */
public abstract class Holder<T> extends RecyclerView.ViewHolder {

    public Holder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
