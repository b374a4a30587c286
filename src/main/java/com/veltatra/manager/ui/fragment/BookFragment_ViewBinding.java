/*
 * Connects BookFragment's Butter Knife fields and click methods to views found under a root view.
 * The constructor looks up each required view, casts it to its field type, and for the three
 * clickable views wraps the fragment's handler in a debouncing listener. The clickable views are
 * kept so unbind can later detach their listeners and null every bound field.
 */
package com.veltatra.manager.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.veltatra.manager.R;

public class BookFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses the null value to detect a second call.
   */
  private BookFragment target;

  private View mBackClickView;
  private View mReturnHomeClickView;
  private View mSearchClickView;

  public BookFragment_ViewBinding(final BookFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method, so a missing view reports what needed it.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'mBackView' and method 'onBackClick'");
    target.mBackView = Utils.castView(view, R.id.iv_back, "field 'mBackView'", ImageView.class);
    mBackClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_return_home, "field 'mReturnHomeView' and method 'onReturnHomeClick'");
    target.mReturnHomeView = Utils.castView(view, R.id.tv_return_home, "field 'mReturnHomeView'", TextView.class);
    mReturnHomeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReturnHomeClick();
      }
    });
    target.mCurrentDeptTitleView = Utils.findRequiredViewAsType(source, R.id.tv_current_dept_title, "field 'mCurrentDeptTitleView'", TextView.class);
    target.mRecyclerViewDept = Utils.findRequiredViewAsType(source, R.id.recycler_view_dept, "field 'mRecyclerViewDept'", RecyclerView.class);
    target.mRecyclerViewUser = Utils.findRequiredViewAsType(source, R.id.recycler_view_user, "field 'mRecyclerViewUser'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    // The search view binds only a click method, not a field. It is kept here so unbind can remove
    // its listener.
    view = Utils.findRequiredView(source, R.id.tv_search, "method 'onSearchClick'");
    mSearchClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClick();
      }
    });
  }

  @Override
  public void unbind() {
    BookFragment target = this.target;
    // A second unbind throws instead of running the cleanup again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackView = null;
    target.mReturnHomeView = null;
    target.mCurrentDeptTitleView = null;
    target.mRecyclerViewDept = null;
    target.mRecyclerViewUser = null;
    target.mRefreshLayout = null;

    // Listeners are removed so the detached views no longer hold a reference to the fragment.
    mBackClickView.setOnClickListener(null);
    mBackClickView = null;
    mReturnHomeClickView.setOnClickListener(null);
    mReturnHomeClickView = null;
    mSearchClickView.setOnClickListener(null);
    mSearchClickView = null;
  }
}
