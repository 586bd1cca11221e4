/*
 * Connects MainActivity's view fields and click handlers to views in the given source. The
 * constructor looks up each view by id, checks its type and assigns it to the target field. It
 * then attaches debounced click listeners to the update-available text and the privacy link, which
 * call the target's handler methods. unbind does nothing, so the fields and listeners stay in
 * place.
 */
package com.jalroza.agrinet;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

public class MainActivity_ViewBinding implements Unbinder {
	/**
	 * If any id is missing from source, or has the wrong type, the lookup throws with the quoted
	 * description in its message, so activity_main must contain every view listed.
	 */
	public MainActivity_ViewBinding(final MainActivity target, View source) {
		target.loginPageFooter = Utils.findRequiredViewAsType(source, R.id.loginPageFooter, "field 'loginPageFooter'", TextView.class);
		target.cbRemember = Utils.findRequiredViewAsType(source, R.id.cbRemember, "field 'cbRemember'", CheckBox.class);
		target.etUID = Utils.findRequiredViewAsType(source, R.id.user, "field 'etUID'", TextInputEditText.class);
		target.etPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'etPassword'", TextInputEditText.class);
		target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btnLogin, "field 'btnLogin'", Button.class);
		target.debugModeNotification = Utils.findRequiredViewAsType(source, R.id.debugModeNotification, "field 'debugModeNotification'", TextView.class);

		// Reused for the two views that need both a field and a click listener.
		View view;
		view = Utils.findRequiredView(source, R.id.newVersionAvailableTV, "field 'newVersionAvailableTV' and method 'onClickNewVersionAvailableTV'");
		target.newVersionAvailableTV = Utils.castView(view, R.id.newVersionAvailableTV, "field 'newVersionAvailableTV'", TextView.class);
		// The debouncing listener drops a quick repeat tap, so one double tap does not open the
		// store twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClickNewVersionAvailableTV();
			}
		});

		view = Utils.findRequiredView(source, R.id.tvPrivacyLink, "field 'tvPrivacyLink' and method 'onClickPrivacyLink'");
		target.tvPrivacyLink = Utils.castView(view, R.id.tvPrivacyLink, "field 'tvPrivacyLink'", TextView.class);
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClickPrivacyLink();
			}
		});
	}

	/**
	 * Clears nothing, so the target keeps its view references after unbinding.
	 */
	@Override
	public void unbind() {

	}
}
