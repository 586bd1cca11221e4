/*
 * Looks up the mRecyclerView RecyclerView in the given view and assigns it to the activity's
 * field, failing when the view is absent; unbind does nothing.
 */
package com.jalroza.agrinet.module.mi;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalroza.agrinet.R;

public class MiFormActivity_ViewBinding implements Unbinder {
  public MiFormActivity_ViewBinding(MiFormActivity target, View source) {
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
