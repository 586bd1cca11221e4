/*
 * Assigns DownloadsActivity's list view from the layout and throws, naming the field, if it is
 * missing or is not a ListView.
 */
package com.jalroza.agrinet;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DownloadsActivity_ViewBinding implements Unbinder {
  public DownloadsActivity_ViewBinding(DownloadsActivity target, View source) {
    target.lvUpdates = Utils.findRequiredViewAsType(source, R.id.lvUpdate, "field 'lvUpdates'", ListView.class);
  }

  @Override
  public void unbind() {
  }
}
