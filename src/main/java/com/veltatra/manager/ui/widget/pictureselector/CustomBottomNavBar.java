/*
 * Gives the picture selector's bottom bar the app's own ps_custom_bottom_nav_bar layout by
 * overriding inflateLayout. The three constructors only pass through to the parent, which decides
 * when inflateLayout runs.
 */
package com.veltatra.manager.ui.widget.pictureselector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.luck.picture.lib.widget.BottomNavBar;
import com.veltatra.manager.R;

public class CustomBottomNavBar extends BottomNavBar implements View.OnClickListener {
    public CustomBottomNavBar(Context context) {
        super(context);
    }

    public CustomBottomNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBottomNavBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout() {
        // Passing this as the root attaches the inflated views directly to the bar.
        inflate(getContext(), R.layout.ps_custom_bottom_nav_bar, this);
    }
}
