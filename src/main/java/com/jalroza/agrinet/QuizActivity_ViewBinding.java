/*
 * Fills QuizActivity's annotated view fields from a root view. Each field is looked up by id
 * through ButterKnife's Utils, which casts it to the field's type. The text argument names the
 * field for the error raised when the view is missing. divider is looked up without a cast because
 * it is a plain View.
 */
package com.jalroza.agrinet;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class QuizActivity_ViewBinding implements Unbinder {

  public QuizActivity_ViewBinding(QuizActivity target, View view) {

    target.tvQuestionStatement2 = Utils.findRequiredViewAsType(view, R.id.tvQuestionStatement2, "field 'tvQuestionStatement2'", TextView.class);

    target.qPlace2 = Utils.findRequiredViewAsType(view, R.id.qPlace2, "field 'qPlace2'", LinearLayout.class);

    target.llCountDownTimer = Utils.findRequiredViewAsType(view, R.id.llCountDownTimer, "field 'llCountDownTimer'", LinearLayout.class);

    target.clockMin = Utils.findRequiredViewAsType(view, R.id.clockMin, "field 'clockMin'", TextView.class);

    target.clockSec = Utils.findRequiredViewAsType(view, R.id.clockSec, "field 'clockSec'", TextView.class);

    target.divider = Utils.findRequiredView(view, R.id.divider, "field 'divider'");

    target.add_to_revise_list = Utils.findRequiredViewAsType(view, R.id.add_to_revise_list, "field 'add_to_revise_list'", ImageView.class);
  }

  /**
   * Nothing is released here, so the fields keep their views after unbind.
   */
  @Override
  public void unbind() {
  }
}
