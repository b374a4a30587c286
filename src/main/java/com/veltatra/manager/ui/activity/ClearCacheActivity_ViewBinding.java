/*
 * Connects ClearCacheActivity to its layout. The constructor finds the cache-size TextView and the
 * three clear rows, and wires each row to its click method through a DebouncingOnClickListener.
 * unbind() releases all of it. The one-argument constructor searches the window's decor view, so
 * the content view must be set first.
 */
package com.veltatra.manager.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltatra.manager.R;

public class ClearCacheActivity_ViewBinding implements Unbinder {
    private ClearCacheActivity target;
    private View clearFileCacheView;
    private View clearWebviewCacheView;
    private View clearAllView;

    public ClearCacheActivity_ViewBinding(ClearCacheActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ClearCacheActivity_ViewBinding(final ClearCacheActivity target, View source) {
        this.target = target;

        // findRequired* throws when the id is missing from the layout; the quoted text names the
        // field or method in that error.
        target.mCacheSizeView = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'mCacheSizeView'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.rl_clear_file_cache, "method 'clearFileCacheClick'");
        clearFileCacheView = view;
        // DebouncingOnClickListener drops a click that arrives while the previous one is still
        // being handled, so a quick double tap does not open two dialogs.
        clearFileCacheView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearFileCacheClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_clear_webview_cache, "method 'clearWebviewCacheClick'");
        clearWebviewCacheView = view;
        clearWebviewCacheView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearWebviewCacheClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_clear_all, "method 'clearAllClick'");
        clearAllView = view;
        clearAllView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearAllClick();
            }
        });
    }

    @Override
    public void unbind() {
        ClearCacheActivity target = this.target;
        // A second unbind() throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the field and the listeners drops every reference that leads back to the
        // activity.
        target.mCacheSizeView = null;

        clearFileCacheView.setOnClickListener(null);
        clearFileCacheView = null;
        clearWebviewCacheView.setOnClickListener(null);
        clearWebviewCacheView = null;
        clearAllView.setOnClickListener(null);
        clearAllView = null;
    }
}
