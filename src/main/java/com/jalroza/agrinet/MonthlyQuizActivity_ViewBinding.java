/*
 * Fills the @BindView fields of MonthlyQuizActivity from the inflated layout when ButterKnife.bind
 * runs. Utils.findRequiredViewAsType looks up each field by its view id and casts it to the
 * declared type. Its description string names the field in the error raised when a view is absent.
 * The fields and types here must stay in step with the annotated fields and the layout ids.
 */
package com.jalroza.agrinet;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MonthlyQuizActivity_ViewBinding implements Unbinder {
  /**
   * Takes the activity and its root view. ButterKnife.bind(this) in onCreate reaches it after
   * setContentView, so every id must exist in activity_monthly_quiz.
   */
  public MonthlyQuizActivity_ViewBinding(MonthlyQuizActivity target, View source) {
    target.tvMQTitle = Utils.findRequiredViewAsType(source, R.id.tvMQTitle, "field 'tvMQTitle'", TextView.class);
    target.tvMQDescription = Utils.findRequiredViewAsType(source, R.id.tvMQDescription, "field 'tvMQDescription'", TextView.class);
    target.btnDownload = Utils.findRequiredViewAsType(source, R.id.btnDownload, "field 'btnDownload'", Button.class);
    target.clockDay = Utils.findRequiredViewAsType(source, R.id.clockDay, "field 'clockDay'", TextView.class);
    target.clockHour = Utils.findRequiredViewAsType(source, R.id.clockHour, "field 'clockHour'", TextView.class);
    target.clockMin = Utils.findRequiredViewAsType(source, R.id.clockMin, "field 'clockMin'", TextView.class);
    target.clockSec = Utils.findRequiredViewAsType(source, R.id.clockSec, "field 'clockSec'", TextView.class);
    target.btnAttended = Utils.findRequiredViewAsType(source, R.id.btnAttended, "field 'btnAttended'", Button.class);
    target.llStatus = Utils.findRequiredViewAsType(source, R.id.llStatus, "field 'llStatus'", LinearLayout.class);
    target.tvTotalQuestion = Utils.findRequiredViewAsType(source, R.id.tvTotalQuestion, "field 'tvTotalQuestion'", TextView.class);
    target.tvTotalMarks = Utils.findRequiredViewAsType(source, R.id.tvTotalMarks, "field 'tvTotalMarks'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
    target.tvInternetStatus = Utils.findRequiredViewAsType(source, R.id.tvInternetStatus, "field 'tvInternetStatus'", TextView.class);
    target.tvRequestStatus = Utils.findRequiredViewAsType(source, R.id.tvRequestStatus, "field 'tvRequestStatus'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
