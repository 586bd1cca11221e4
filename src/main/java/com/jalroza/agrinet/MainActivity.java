/*
 * Runs the login screen. After ButterKnife binds the views, API levels 23 to 32 must grant read
 * and write storage and boot-completed permissions before the page is set up; other levels set it
 * up at once. initLoginPage fills in stored credentials, starts a version check when online and
 * reads the saved FCM token. attemptLogin logs in through LoginTask when online; offline, it
 * accepts only credentials matching the stored ones and opens HomeActivity. VersionCheckTask shows
 * or hides the update link, and it runs again on each successful SuccessResult event received from
 * EventBus between onStart and onDestroy.
 */
package com.jalroza.agrinet;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.jalroza.agrinet.model.SuccessResult;
import com.jalroza.agrinet.tasks.LoginTask;
import com.jalroza.agrinet.utils.AppInfoUtils;
import com.jalroza.agrinet.utils.DebugLog;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.FileUtils;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.UrlUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {

	/**
	 * Refers to the same object as activity, but it is set when the object is built, while
	 * activity is only set in onCreate.
	 */
	private MainActivity mainActivity = this;
	Activity activity;
	String logTag = MainActivity.class.getSimpleName();

	@BindView(R.id.loginPageFooter)
	TextView loginPageFooter;
	@BindView(R.id.cbRemember)
	CheckBox cbRemember;
	@BindView(R.id.user)
	TextInputEditText etUID;
	@BindView(R.id.password)
	TextInputEditText etPassword;
	@BindView(R.id.btnLogin)
	Button btnLogin;
	@BindView(R.id.debugModeNotification)
	TextView debugModeNotification;
	@BindView(R.id.newVersionAvailableTV)
	 TextView newVersionAvailableTV;
	@BindView(R.id.tvPrivacyLink)
	 TextView tvPrivacyLink;

	String userId;
	String password;
	/**
	 * Stays null until initLoginPage runs. VersionCheckTask.onPostExecute parses it, so that task
	 * is only started after this value is set.
	 */
	String versionCode;
	String fcmToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		setContentView(R.layout.activity_main);
		ButterKnife.bind(this);

		try {
			if (getSupportActionBar() != null) getSupportActionBar().setTitle(getString(R.string.app_name));


		} catch (Exception e) {
			e.printStackTrace();
		}

		// The check covers SDK 23 (M) up to 32, since TIRAMISU is 33. Below 23 permissions are
		// granted at install time, and from 33 on this request is skipped.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
			if (!hasStoragePermissions()) {
				requestPermissions();
			} else {
				proceedAfterPermissions();
			}
		} else {
			proceedAfterPermissions();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 149: {
				if (grantResults.length > 0) {
					boolean READ_EXTERNAL_STORAGE_GRANTED = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
					boolean WRITE_EXTERNAL_STORAGE_GRANTED = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
					boolean RECEIVE_BOOT_COMPLETED_GRANTED = (grantResults[2] == PackageManager.PERMISSION_GRANTED);

					if(READ_EXTERNAL_STORAGE_GRANTED && WRITE_EXTERNAL_STORAGE_GRANTED && RECEIVE_BOOT_COMPLETED_GRANTED){
						proceedAfterPermissions();
					}else {
						Popups.showToast(mainActivity,"Permission denied! You need to allow the permission to run this application.");
						finish();
					}
				}
				break;
			}
		}
	}

	public void requestPermissions() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_BOOT_COMPLETED}, 149);
	}

	/**
	 * Checks write storage and boot-completed only; read storage is not checked here.
	 */
	public boolean hasStoragePermissions() {
		int permissionStorage = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int permissionReceiveBoot = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.RECEIVE_BOOT_COMPLETED);
		return permissionStorage == PackageManager.PERMISSION_GRANTED && permissionReceiveBoot == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Reached from onCreate when no permission request is needed, or from
	 * onRequestPermissionsResult once all three are granted.
	 */
	public void proceedAfterPermissions() {
		try {
			hideKeyboard();
			initLoginPage();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.reportError(e);
		}
	}

	private void hideKeyboard() {
		Popups.hideKeyboard(activity);
	}

	private void initLoginPage() {

		// The qz_start_tag preference is reset to false every time the login page is set up.
		SharedPrefUtils.saveBooleanPref(activity, "qz_start_tag", false);

		versionCode = String.valueOf(AppInfoUtils.getVersionCode(mainActivity));
		DebugLog.logError(logTag, "App version code:" + versionCode);
		loginPageFooter.setText(AppInfoUtils.getCopyright(activity));

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptLogin();
			}
		});

		// The fields are filled in only when SharedPrefUtils reports a stored login.
		if (SharedPrefUtils.isLoggedIn(activity)) {
			etUID.setText(SharedPrefUtils.getUserId(activity));
			etPassword.setText(SharedPrefUtils.getPassword(activity));
		}

		// When offline, no check starts here. A later successful SuccessResult event starts it
		// through onConnectionEvent.
		if (HttpUtils.isNetworkAvailable(mainActivity)) {
			try {
				new VersionCheckTask(activity).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		fcmToken = SharedPrefUtils.getStringPref(activity, "spl_agrinet_fcm_token");
		DebugLog.logError(logTag, "FCM token:" + fcmToken);
	}

	/**
	 * Empty fields stop at a toast. Online, LoginTask receives the remember-me choice. Offline,
	 * the typed pair must match the stored one; if remember-me is unchecked the stored credentials
	 * are cleared before HomeActivity opens.
	 */
	private void attemptLogin() {
		try {

			userId = etUID.getText().toString();
			password = etPassword.getText().toString();
			if (userId.isEmpty() || password.isEmpty()) {
				Popups.showToast(activity, getString(R.string.enter_userid_pass_msg));
				return;
			}

			if (HttpUtils.isNetworkAvailable(activity)) {
				new LoginTask(activity, userId, password, versionCode, fcmToken, cbRemember.isChecked()).execute();
			} else {
				if (SharedPrefUtils.isLoggedIn(activity)) {
					if (SharedPrefUtils.isCredentialsValid(activity, userId, password)) {
						if (!cbRemember.isChecked()) {
							SharedPrefUtils.clearCredentials(activity);
						}
						Intent intent = new Intent(activity, HomeActivity.class);
						// finish() removes the login screen from the back stack, so pressing back
						// from home does not return to it.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					} else {
						Popups.showToast(activity, "Cannot login, please try again");
					}
				} else {
					Popups.showToast(activity, "Please connect to internet");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.reportError(e);
		}
	}

	/**
	 * MainActivity_ViewBinding attaches this handler to newVersionAvailableTV. It opens the store
	 * URL with an ACTION_VIEW intent, and only when a network is available.
	 */
	@OnClick
	void onClickNewVersionAvailableTV() {
		if (HttpUtils.isNetworkAvailable(mainActivity)) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(UrlUtils.getPlayStoreUrl()));
			startActivity(browserIntent);
		} else {
			Popups.showToast(mainActivity, "Please connect to internet");
		}

	}

	/**
	 * Attached by MainActivity_ViewBinding to tvPrivacyLink.
	 */
	@OnClick
	void onClickPrivacyLink() {
		PrivacyPolicyActivity.launch(mainActivity);
	}

	/**
	 * As an inner class it reads the activity's versionCode and newVersionAvailableTV when the
	 * result arrives on the main thread.
	 */
	private class VersionCheckTask extends AsyncTask<String, Void, Integer> {
		private Context context;

		public VersionCheckTask(Context context) {
			this.context = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Any failure, such as a network error or a body that is not an integer, leaves the
			// result at 0. That is never above an installed version code, so the link is hidden.
			int serverVersionCode = 0;
			try {
				String jsonResponse = HttpUtils.getInstance(context).getJsonResponse(UrlUtils.getVersionUrl(), context);
				serverVersionCode = Integer.parseInt(jsonResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return serverVersionCode;
		}

		@Override
		protected void onPostExecute(Integer serverVersionCode) {
			super.onPostExecute(serverVersionCode);
			// Example: the server returns 42 and the installed code is "41", so the link is shown;
			// if both are 41 it is hidden.
			if (serverVersionCode > Integer.parseInt(versionCode)) {
				newVersionAvailableTV.setVisibility(View.VISIBLE);
			} else {
				newVersionAvailableTV.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Skipped until the permissions are granted, so nothing is deleted on a first launch while
		// the request is still pending.
		if (hasStoragePermissions())
			FileUtils.deleteUnusedFiles(activity);
	}


	/**
	 * Event handler for eventbus
	 *
	 * @param successResult successResult
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onConnectionEvent(SuccessResult successResult) {
		// Received only while registered, from onStart until onDestroy. Before the login page is set up
		// (permissions pending) there is no version code yet; initLoginPage runs the check then.
		if (successResult.getSuccess() && versionCode != null) {
			try {
				new VersionCheckTask(activity).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs each time the screen becomes visible, and EventBus throws if the same
		// subscriber registers twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
