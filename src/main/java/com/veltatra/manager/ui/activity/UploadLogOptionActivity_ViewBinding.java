/*
 * Connects the two option entries of UploadLogOptionActivity to its navigation methods. Each entry
 * gets a debounced click listener, so fast repeated taps do not launch a screen twice. unbind
 * detaches both listeners and refuses to run twice.
 */
package com.veltatra.manager.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltatra.manager.R;

public class UploadLogOptionActivity_ViewBinding implements Unbinder {

  private UploadLogOptionActivity target;
  private View traceLogView;
  private View crashLogView;

  public UploadLogOptionActivity_ViewBinding(UploadLogOptionActivity target){
    // The decor view is used as the root for the lookups, so the activity's content view must
    // already be in place.
    this(target, target.getWindow().getDecorView());
  }

  public UploadLogOptionActivity_ViewBinding(final UploadLogOptionActivity target, View source){
    this.target = target;
    // The lookup throws if tv_trace_log is missing from the layout, and the description string
    // names the method in that error.
    traceLogView = Utils.findRequiredView(source, R.id.tv_trace_log, "method 'goTraceLogPage'");
    traceLogView.setOnClickListener(new DebouncingOnClickListener(){
      @Override
      public void doClick(View source){
        target.goTraceLogPage();
      }
    });
    crashLogView = Utils.findRequiredView(source, R.id.tv_crash_log, "method 'goCrashLogPage'");
    crashLogView.setOnClickListener(new DebouncingOnClickListener(){
      @Override
      public void doClick(View source){
        target.goCrashLogPage();
      }
    });
  }

  public void unbind(){
    // The field is checked directly here, with no local copy, because no activity fields need to
    // be cleared, only the two stored views.
    if(target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    this.target = null;

    // Both listeners are removed before the views are dropped, so neither view can still call back
    // into the activity.
    traceLogView.setOnClickListener(null);
    this.traceLogView = null;
    crashLogView.setOnClickListener(null);
    this.crashLogView = null;
  }
}
