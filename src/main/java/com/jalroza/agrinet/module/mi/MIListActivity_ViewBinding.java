/*
 * Looks up the lvMi ListView in the given view and assigns it to the activity's field, failing
 * when the view is absent; unbind does nothing.
 */
package com.jalroza.agrinet.module.mi;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalroza.agrinet.R;

public class MIListActivity_ViewBinding implements Unbinder {
  public MIListActivity_ViewBinding(MIListActivity target, View source) {
    target.lvMi = Utils.findRequiredViewAsType(source, R.id.lvMi, "field 'lvMi'", ListView.class);
  }

  @Override
  public void unbind() {
  }
}
