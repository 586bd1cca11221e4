/*
 * Assigns SurveyActivity's survey text view, the LinearLayout and RadioGroup option containers and
 * the submit button, each looked up by id and cast to its field type. A missing id fails with a
 * message naming the field. No click handlers are attached, and unbind does nothing.
 */
package com.jalroza.agrinet;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SurveyActivity_ViewBinding implements Unbinder {
  public SurveyActivity_ViewBinding(final SurveyActivity target, View source) {

    target.tvSurveyText = Utils.findRequiredViewAsType(source, R.id.tvSurveyText, "field 'tvSurveyText'", TextView.class);
    target.llOptionsMultiple = Utils.findRequiredViewAsType(source, R.id.llSurveyOptionsMultiple, "field 'llOptionsMultiple'", LinearLayout.class);
    target.llOptionsSingle = Utils.findRequiredViewAsType(source, R.id.llSurveyOptionsSingle, "field 'llOptionsSingle'", RadioGroup.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'btnSubmit'", Button.class);

  }

  @Override
  public void unbind() {
  }
}
