/*
 * login() fills the user and password fields, sets the remember box, clicks login and idles. Each
 * test then checks the toast, the next started activity, the Logins rows BackendStub recorded, and
 * what SharedPrefUtils kept. Remembered logins prefill the next start. Logging in online without
 * remember clears isLoggedIn but keeps the user id. Offline, a login needs stored credentials and
 * must match them. Further tests cover passwords with query characters, the new-version label
 * driven by BackendStub's Version, and the privacy page's loading dialog, which follows the
 * WebView client's start and finish callbacks.
 */
package com.jalroza.agrinet;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.UrlUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: log in on the launcher screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	@Before
	public void setUp() {
		TestSupport.setUp();
	}

	/**
	 * Every call starts a fresh MainActivity with no intent, so a second call sees what the first
	 * one stored.
	 */
	private MainActivity start() {
		return TestSupport.start(MainActivity.class, null);
	}

	private void login(MainActivity activity, String user, String password, boolean remember) {
		((TextView) activity.findViewById(R.id.user)).setText(user);
		((TextView) activity.findViewById(R.id.password)).setText(password);
		// The remember box is set through the activity's field rather than by a click, so its
		// state is exact.
		activity.cbRemember.setChecked(remember);
		activity.findViewById(R.id.btnLogin).performClick();
		TestSupport.idle();
	}

	@Test
	public void rememberedLoginOpensHomeAndPrefillsTheNextStart() {
		MainActivity activity = start();
		login(activity, TestSupport.USER, TestSupport.PASSWORD, true);

		assertEquals(HomeActivity.class, TestSupport.nextStarted(activity));
		assertTrue(activity.isFinishing());
		// One Logins row on BackendStub means exactly one login request was made.
		assertEquals(1, BackendStub.data().getAsJsonArray("Logins").size());
		assertEquals(TestSupport.USER, SharedPrefUtils.getUserLoginId(activity));

		MainActivity next = start();
		assertEquals(TestSupport.USER, next.etUID.getText().toString());
		assertEquals(TestSupport.PASSWORD, next.etPassword.getText().toString());
		assertEquals(activity.getString(R.string.copyrightPrefix) + "1.0", next.loginPageFooter.getText().toString());
	}

	@Test
	public void passwordWithQueryCharactersLogsIn() {
		// The stored password gets characters that carry meaning in a URL query string (& splits
		// parameters, # starts a fragment, % starts an escape, + and space), so a password sent
		// without encoding would not match.
		BackendStub.data().getAsJsonArray("Users").get(0).getAsJsonObject().addProperty("Password", "p&ss#1%+ x");
		MainActivity activity = start();
		login(activity, TestSupport.USER, "p&ss#1%+ x", true);
		assertEquals(HomeActivity.class, TestSupport.nextStarted(activity));
	}

	@Test
	public void onlineLoginWithoutRememberClearsStoredCredentials() {
		// Starting from a remembered login, so that clearing it can be seen.
		TestSupport.loggedIn();
		MainActivity activity = start();
		login(activity, "farmer2", "pass456", false);

		assertEquals(HomeActivity.class, TestSupport.nextStarted(activity));
		// Not remembered, but the user id of the new login is still saved.
		assertFalse(SharedPrefUtils.isLoggedIn(activity));
		assertEquals("farmer2", SharedPrefUtils.getUserLoginId(activity));
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() {
		MainActivity activity = start();
		// An empty password is refused before any request, so Logins stays at 0.
		login(activity, TestSupport.USER, "", true);
		assertEquals(activity.getString(R.string.enter_userid_pass_msg), TestSupport.toast());
		assertEquals(0, BackendStub.data().getAsJsonArray("Logins").size());

		login(activity, TestSupport.USER, "wrong", true);
		assertEquals("Cannot login, please try again", TestSupport.toast());
		assertNull(TestSupport.nextStarted(activity));
		assertFalse(SharedPrefUtils.isLoggedIn(activity));
	}

	@Test
	public void offlineLoginChecksTheRememberedCredentials() {
		// Offline with nothing stored, even the right credentials are refused with the connect
		// prompt.
		TestSupport.online(false);
		MainActivity activity = start();
		login(activity, TestSupport.USER, TestSupport.PASSWORD, true);
		assertEquals("Please connect to internet", TestSupport.toast());

		TestSupport.loggedIn();
		// Once a logged-in state exists, the offline check compares against it, so a wrong
		// password is refused.
		login(activity, TestSupport.USER, "wrong", true);
		assertEquals("Cannot login, please try again", TestSupport.toast());
		assertNull(TestSupport.nextStarted(activity));

		login(activity, TestSupport.USER, TestSupport.PASSWORD, false);
		assertEquals(HomeActivity.class, TestSupport.nextStarted(activity));
		assertTrue(activity.isFinishing());
		// The offline login succeeds, but with remember unticked it leaves isLoggedIn false.
		assertFalse(SharedPrefUtils.isLoggedIn(activity));
	}

	@Test
	public void newVersionLabelShowsOnlyForAHigherServerVersionAndOpensTheStore() {
		// With BackendStub's default Version the label stays GONE.
		assertEquals(View.GONE, start().newVersionAvailableTV.getVisibility());

		// Version 2 is above the app's 1.0, so the label must show.
		BackendStub.data().addProperty("Version", 2);
		MainActivity activity = start();
		assertEquals(View.VISIBLE, activity.newVersionAvailableTV.getVisibility());
		activity.newVersionAvailableTV.performClick();
		TestSupport.idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Clicking the label opens an ACTION_VIEW intent whose data is UrlUtils' Play Store URL.
		assertEquals(UrlUtils.getPlayStoreUrl(), store.getDataString());
	}

	@Test
	public void privacyLinkLoadsThePolicyBehindTheLoadingDialog() {
		MainActivity activity = start();
		activity.tvPrivacyLink.performClick();
		TestSupport.idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());

		PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
		WebView web = policy.findViewById(R.id.webView);
		assertEquals("http://portal.example:83/policy/PrivacyPolicy", shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView does not load pages, so the client's callbacks are called by hand
		// to show and then dismiss the loading dialog.
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertFalse(loading.isShowing());
	}
}
