/*
 * Assigns QuizSubmissionActivity's offline banner and refresh button from the given view tree and
 * sends refresh clicks to onClickBtnRefresh. A missing id fails with a message naming the field.
 * unbind does nothing.
 */
package com.jalroza.agrinet;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class QuizSubmissionActivity_ViewBinding implements Unbinder {
  public QuizSubmissionActivity_ViewBinding(final QuizSubmissionActivity target, View source) {

    target.tvInternetStatus = Utils.findRequiredViewAsType(source, R.id.tvInternetStatus, "field 'tvInternetStatus'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnRefresh, "field 'btnRefresh' and method 'onClickBtnRefresh'");
    target.btnRefresh = Utils.castView(view, R.id.btnRefresh, "field 'btnRefresh'", Button.class);
    // DebouncingOnClickListener ignores clicks that arrive right after a handled one.
    view.setOnClickListener(new DebouncingOnClickListener() {
    @Override
          public void doClick(View v) {
      target.onClickBtnRefresh();
     }
    });
  }

  @Override
  public void unbind() {
  }
}
