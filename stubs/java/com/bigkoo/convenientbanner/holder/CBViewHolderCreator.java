// A small stand-in for ConvenientBanner 2.x (com.bigkoo.convenientbanner) written for this project, not the real library.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

/**
 * Makes the holder for a page inflated from getLayoutId().
 */
public interface CBViewHolderCreator {
    Holder createHolder(View itemView);

    int getLayoutId();
}
