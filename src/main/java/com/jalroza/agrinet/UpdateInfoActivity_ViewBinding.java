/*
 * Wires UpdateInfoActivity's five view fields to views found by id in the source view. Each view
 * must exist and have the declared type, so a missing or mismatched view fails at bind time rather
 * than at first use. Ids and field names differ: for example, etCurrentP fills currentPassword and
 * rePassword fills newPassword2. unbind leaves all fields set.
 */
package com.jalroza.agrinet;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UpdateInfoActivity_ViewBinding implements Unbinder {
  public UpdateInfoActivity_ViewBinding(UpdateInfoActivity target, View source) {
    target.offlineId = Utils.findRequiredViewAsType(source, R.id.offlineText, "field 'offlineId'", TextView.class);
    target.currentPassword = Utils.findRequiredViewAsType(source, R.id.etCurrentP, "field 'currentPassword'", EditText.class);
    target.newPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'newPassword'", EditText.class);
    target.newPassword2 = Utils.findRequiredViewAsType(source, R.id.rePassword, "field 'newPassword2'", EditText.class);
    target.btnUpdate = Utils.findRequiredViewAsType(source, R.id.btnUpdate, "field 'btnUpdate'", Button.class);
  }

  @Override
  public void unbind() {
  }
}
