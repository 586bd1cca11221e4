package com.jalroza.agrinet;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.b.c_2;

/**
 * Binds only the filter field and chapter list of ChaptersActivity; no listeners are attached
 * here.
 */
public class ChaptersActivity_ViewBinding implements Unbinder {
  public ChaptersActivity_ViewBinding(ChaptersActivity target, View source) {
    target.etFilter = c_2.c(source, R.id.chapterFilter, "field 'etFilter'", EditText.class);
    target.listView = c_2.c(source, R.id.lvChapters, "field 'listView'", ListView.class);
  }
}
