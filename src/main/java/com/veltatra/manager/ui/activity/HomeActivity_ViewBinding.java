/*
 * Connects HomeActivity to its layout: it binds mTabLayout and sends taps on five tab views to a
 * single onClick(View). Because all five share that method, onClick must tell them apart by the
 * view it receives. unbind drops the layout field and every listener and works once.
 */
package com.veltatra.manager.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltatra.manager.R;

/**
 *
 * 主页
 */
public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private HomeActivity target;

  /**
   * References are kept only so unbind can remove their listeners.
   */
  private View tabHomeView;
  private View tabWorkView;
  private View tabBookView;
  private View tabUserView;
  private View tabScanView;

  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.layout_tab, "field 'mTabLayout'", LinearLayout.class);
    // Each tab is required; a layout missing any of the five ids fails while binding.
    View viewTabHome = Utils.findRequiredView(source, R.id.tab_home, "method 'onClick'");
    tabHomeView = viewTabHome;
    tabHomeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on unchanged, so the activity can switch on its id.
        target.onClick(p0);
      }
    });
    View viewTabWork = Utils.findRequiredView(source, R.id.tab_work, "method 'onClick'");
    tabWorkView = viewTabWork;
    tabWorkView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    View viewTabBook = Utils.findRequiredView(source, R.id.tab_book, "method 'onClick'");
    tabBookView = viewTabBook;
    tabBookView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    View viewTabUser = Utils.findRequiredView(source, R.id.tab_user, "method 'onClick'");
    tabUserView = viewTabUser;
    tabUserView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    View viewTabScan = Utils.findRequiredView(source, R.id.tab_scan, "method 'onClick'");
    tabScanView = viewTabScan;
    tabScanView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // Throws if bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;

    // Listeners are detached so the tabs stop calling into the activity after unbind.
    tabHomeView.setOnClickListener(null);
    tabHomeView = null;
    tabWorkView.setOnClickListener(null);
    tabWorkView = null;
    tabBookView.setOnClickListener(null);
    tabBookView = null;
    tabUserView.setOnClickListener(null);
    tabUserView = null;
    tabScanView.setOnClickListener(null);
    tabScanView = null;
  }
}
