/*
 * Drives the Update Info screen from HomeActivity's grid and checks outcomes through toasts, the
 * next started activity and the Users array in BackendStub. setUp logs the test user in. open()
 * checks that the grid leads to UpdateInfoActivity and builds it from that intent. submit() fills
 * the three fields, clicks Update and waits for the request, and password() reads a user's
 * password on the server side.
 */
package com.jalroza.agrinet;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalroza.agrinet.utils.UrlUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: change the password on the Update Info screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobTest {

	@Before
	public void setUp() {
		TestSupport.setUp();
		TestSupport.loggedIn();
	}

	/** The Update Info screen as the Home grid's seventh cell opens it. */
	private UpdateInfoActivity open() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Index 6 is zero-based, hence the seventh cell. The assertion catches a reordered grid
		// before the rest of the test runs against the wrong screen.
		Intent intent = TestSupport.tapCell(home, 6);
		assertEquals(UpdateInfoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(UpdateInfoActivity.class, intent).setup().get();
	}

	private void submit(UpdateInfoActivity activity, String current, String next, String repeat) {
		activity.currentPassword.setText(current);
		activity.newPassword.setText(next);
		activity.newPassword2.setText(repeat);
		activity.btnUpdate.performClick();
		// The update is answered asynchronously, so idle() lets it finish before the caller reads
		// the toast or the started activity.
		TestSupport.idle();
	}

	private static String password(String user) {
		// Takes the first Users entry for farmer1 and the second for any other name.
		return BackendStub.data().getAsJsonArray("Users").get(user.equals("farmer1") ? 0 : 1).getAsJsonObject().get("Password").getAsString();
	}

	@Test
	public void changedPasswordOpensHomeAndServesTheNextLogin() {
		UpdateInfoActivity activity = open();
		// The new password contains &, # and +, which need escaping in a request. loginToHome
		// afterwards must succeed with exactly this text.
		submit(activity, TestSupport.PASSWORD, "new&pass#1+", "new&pass#1+");

		assertEquals("Password updated successfully", TestSupport.toast());
		assertEquals(HomeActivity.class, TestSupport.nextStarted(activity));

		TestSupport.loginToHome(TestSupport.USER, "new&pass#1+");
	}

	@Test
	public void wrongCurrentPasswordEmptyFieldsAndMismatchAreRefused() {
		UpdateInfoActivity activity = open();
		submit(activity, "wrong", "newpass1", "newpass1");
		assertEquals("Cannot update your password", TestSupport.toast());

		submit(activity, TestSupport.PASSWORD, "", "newpass1");
		assertEquals("Please fill the form correctly", TestSupport.toast());

		submit(activity, TestSupport.PASSWORD, "newpass1", "newpass2");
		assertEquals("Both new passwords are not same", TestSupport.toast());
		// None of the three refused attempts left the screen or changed the server's copy of the
		// password.
		assertNull(TestSupport.nextStarted(activity));
		assertEquals(TestSupport.PASSWORD, password(TestSupport.USER));
	}

	@Test
	public void checkForUpdateOpensTheStoreOnlineAndToastsOffline() {
		UpdateInfoActivity activity = open();
		ViewGroup form = (ViewGroup) activity.btnUpdate.getParent();
		// The check-for-update control is taken as the last child of the form that holds
		// btnUpdate, since the test uses no id for it.
		View checkForUpdate = form.getChildAt(form.getChildCount() - 1);
		checkForUpdate.performClick();
		assertEquals(UrlUtils.getPlayStoreUrl(), shadowOf(activity).getNextStartedActivity().getDataString());

		// The store intent is cleared so that the null check below sees only what the offline tap
		// starts.
		shadowOf(activity).clearNextStartedActivities();
		TestSupport.online(false);
		checkForUpdate.performClick();
		assertEquals("Please connect to internet", TestSupport.toast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void offlineFormIsDisabledAndShowsTheLoginId() {
		// Going offline before open() means the screen is built without a connection. It then
		// shows the stored login id and disables the form.
		TestSupport.online(false);
		UpdateInfoActivity activity = open();
		assertEquals(View.VISIBLE, activity.offlineId.getVisibility());
		assertEquals("User ID: " + TestSupport.USER, ((TextView) activity.offlineId).getText().toString());
		assertFalse(activity.currentPassword.isEnabled());
		assertFalse(activity.btnUpdate.isEnabled());
	}
}
