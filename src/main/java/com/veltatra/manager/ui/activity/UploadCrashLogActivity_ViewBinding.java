/*
 * Binds UploadCrashLogActivity's file list and upload button by view id. It also wires a debounced
 * click on the button to startUploadClick. unbind clears both fields and detaches the listener,
 * and calling it a second time throws.
 */
package com.veltatra.manager.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltatra.manager.R;

public class UploadCrashLogActivity_ViewBinding implements Unbinder {
  private UploadCrashLogActivity target;

  private View startUploadView;

  public UploadCrashLogActivity_ViewBinding(UploadCrashLogActivity target) {
    // Uses the activity's decor view as the root, so the ids are looked up in the whole window.
    this(target, target.getWindow().getDecorView());
  }

  public UploadCrashLogActivity_ViewBinding(final UploadCrashLogActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // One lookup serves both the field and the click handler; a missing view or a non-TextView
    // throws with the quoted names.
    view = Utils.findRequiredView(source, R.id.tv_start_upload, "field 'mStartUploadView' and method 'startUploadClick'");
    target.mStartUploadView = Utils.castView(view, R.id.tv_start_upload, "field 'mStartUploadView'", TextView.class);
    startUploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startUploadClick();
      }
    });
  }

  @Override
  public void unbind() {
    UploadCrashLogActivity target = this.target;
    // A repeated unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mStartUploadView = null;

    // Detaching the listener means a later tap cannot start an upload on the unbound activity.
    startUploadView.setOnClickListener(null);
    startUploadView = null;
  }
}
