/*
 * Fills UnansweredActivity's unansweredList field from the source view by id and requires a
 * ListView there. unbind clears nothing.
 */
package com.jalroza.agrinet;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UnansweredActivity_ViewBinding implements Unbinder {
  public UnansweredActivity_ViewBinding(UnansweredActivity target, View source) {
    target.unansweredList = Utils.findRequiredViewAsType(source, R.id.unansweredList, "field 'unansweredList'", ListView.class);
  }

  @Override
  public void unbind() {
  }
}
