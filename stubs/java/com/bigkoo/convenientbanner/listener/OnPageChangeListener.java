// A small stand-in for ConvenientBanner 2.x (com.bigkoo.convenientbanner) written for this project, not the real library.
package com.bigkoo.convenientbanner.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface OnPageChangeListener {
    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    /**
     * The page (0 .. count - 1) the banner has settled on.
     */
    void onPageSelected(int index);
}
