/*
 * Binds WorkFragment's views by id and wires two listeners: a text watcher on the search box that
 * calls onSearchTextChanged, and a debounced click on tv_edit that calls onEditClick. Each
 * required lookup throws, naming the field or method, if the layout lacks that id or the view has
 * the wrong type. unbind reverses all of this, and a second call throws.
 */
package com.veltatra.manager.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.veltatra.manager.R;
import com.veltatra.manager.weigit.ClearableEditText;

public class WorkFragment_ViewBinding implements Unbinder {
  private WorkFragment target;

  /**
   * Kept so that unbind can detach the watcher from the same view.
   */
  private View searchEditView;

  private TextWatcher searchTextWatcher;

  private View editView;

  public WorkFragment_ViewBinding(final WorkFragment target, View source) {
    this.target = target;

    View view;
    target.mSearchLayout = Utils.findRequiredViewAsType(source, R.id.rl_search, "field 'mSearchLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.cet_search, "field 'mSearchEditView' and method 'onSearchTextChanged'");
    target.mSearchEditView = Utils.castView(view, R.id.cet_search, "field 'mSearchEditView'", ClearableEditText.class);
    searchEditView = view;
    // Only onTextChanged forwards to the fragment, so the filter reruns on every change to the
    // text, including changes made from code.
    searchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onSearchTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(searchTextWatcher);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_edit, "method 'onEditClick'");
    editView = view;
    // This debouncing sits in front of the fragment's own fast-click check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
  }

  @Override
  public void unbind() {
    WorkFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call hit the exception above.
    this.target = null;

    target.mSearchLayout = null;
    target.mSearchEditView = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;

    ((TextView) searchEditView).removeTextChangedListener(searchTextWatcher);
    searchTextWatcher = null;
    searchEditView = null;
    editView.setOnClickListener(null);
    editView = null;
  }
}
