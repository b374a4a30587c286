/*
 * Binds UploadLogActivity's views. It looks up the recycler view and the upload button in a root
 * view, stores them in the activity's fields, and routes debounced clicks on the button to
 * startUploadClick. unbind reverses all of this and throws if it is called a second time.
 */
package com.veltatra.manager.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltatra.manager.R;

public class UploadLogActivity_ViewBinding implements Unbinder {

  private UploadLogActivity target;
  private View startUploadView;

  public UploadLogActivity_ViewBinding(UploadLogActivity target){
    // Without an explicit root, the activity window's decor view is searched, so the activity's
    // content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public UploadLogActivity_ViewBinding(final UploadLogActivity target, View source){
    this.target = target;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // The description string is used in the exception message if the view is missing from the
    // layout. The same view backs both the field and the click method.
    startUploadView = Utils.findRequiredView(source, R.id.tv_start_upload, "field 'mStartUploadView' and method 'startUploadClick'");
    target.mStartUploadView = Utils.castView(startUploadView, R.id.tv_start_upload, "field 'mStartUploadView'", TextView.class);
    startUploadView.setOnClickListener(new DebouncingOnClickListener(){
      @Override
      public void doClick(View source){
        target.startUploadClick();
      }
    });
  }

  public void unbind(){
    final UploadLogActivity target = this.target;
    if(target == null) {
      // A null target means unbind has already run, so a second call fails here instead of
      // clearing bindings that are already cleared.
      throw new IllegalStateException("Bindings already cleared.");
    }

    this.target = null;

    target.mRecyclerView = null;
    target.mStartUploadView = null;

    // The listener is detached so that the view no longer holds a path back to the activity
    // through the click callback.
    this.startUploadView.setOnClickListener(null);
    this.startUploadView = null;
  }

}
