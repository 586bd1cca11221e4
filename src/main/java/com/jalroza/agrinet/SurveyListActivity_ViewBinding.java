/*
 * Assigns SurveyListActivity's surveysListView from lvSurveys, failing with a message naming the
 * field if it is missing. unbind does nothing.
 */
package com.jalroza.agrinet;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SurveyListActivity_ViewBinding implements Unbinder {
  public SurveyListActivity_ViewBinding(final SurveyListActivity target, View source) {

    target.surveysListView = Utils.findRequiredViewAsType(source, R.id.lvSurveys, "field 'surveysListView'", ListView.class);

  }

  @Override
  public void unbind() {
  }
}
