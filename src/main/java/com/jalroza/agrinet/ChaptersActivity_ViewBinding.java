/*
 * Assigns ChaptersActivity's filter field and chapter list from the layout. Each lookup throws,
 * naming the field, if the id is missing or the view has another type; unbind() has an empty body.
 */
package com.jalroza.agrinet;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChaptersActivity_ViewBinding implements Unbinder {
  public ChaptersActivity_ViewBinding(ChaptersActivity target, View source) {
    target.etFilter = Utils.findRequiredViewAsType(source, R.id.chapterFilter, "field 'etFilter'", EditText.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.lvChapters, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
  }
}
