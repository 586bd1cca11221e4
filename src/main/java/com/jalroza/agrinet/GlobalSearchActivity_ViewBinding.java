/*
 * Assigns GlobalSearchActivity's search bar, results list and empty-state label from the layout.
 * Each lookup throws, naming the field, if the id is missing or the view has another type;
 * unbind() has an empty body.
 */
package com.jalroza.agrinet;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GlobalSearchActivity_ViewBinding implements Unbinder {
  public GlobalSearchActivity_ViewBinding(GlobalSearchActivity target, View source) {
    target.etSearchBar = Utils.findRequiredViewAsType(source, R.id.etSearchBar, "field 'etSearchBar'", EditText.class);
    target.rvSearchResults = Utils.findRequiredViewAsType(source, R.id.rvSearchResults, "field 'rvSearchResults'", RecyclerView.class);
    target.emptyRv = Utils.findRequiredViewAsType(source, R.id.emptyRv, "field 'emptyRv'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
