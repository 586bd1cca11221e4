/*
 * Exercises the app's broadcast and push handling under Robolectric, with BackendStub's JSON as
 * the server's state. Each test arranges local work or server data, then fires one event: a
 * connectivity broadcast, a shutdown broadcast or a message to MyFirebaseMessagingService. It then
 * checks the database, the SharedPrefUtils flags, BackendStub's arrays and the activity or
 * notification that follows. storeUnsentWork, passwordChangedElsewhere and reconnect are the
 * shared arrange and act steps.
 */
package com.jalroza.agrinet;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.jalroza.agrinet.fcm.MyFirebaseMessagingService;
import com.jalroza.agrinet.model.Feedback;
import com.jalroza.agrinet.model.ScoreRecord;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.DateUtils;
import com.jalroza.agrinet.utils.ResultUtils;
import com.jalroza.agrinet.utils.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the connection receiver and the Firebase messaging service, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobTest {
	Context context;
	AgrinetDatabaseHelper db;

	@Before
	public void setUp() {
		context = TestSupport.setUp();
		// db is read afterwards to see what the receiver left in local storage.
		db = AgrinetDatabaseHelper.getInstance(context);
	}

	/** An unsent chapter-quiz result and a feedback stored offline, as the quiz and feedback screens leave them. */
	private void storeUnsentWork() {
		ScoreRecord result = new ScoreRecord();
		result.setChapterType("0");
		result.setChapterId(1);
		result.setDateTime(DateUtils.formatDate(DateUtils.fromFormat));
		// saveResult always inserts a new row, so this record is among db.getResults(true) until
		// the receiver sends it.
		ResultUtils.saveResult(context, result);
		Feedback feedback = new Feedback();
		feedback.setText("Good app");
		feedback.setDateTime(DateUtils.formatDate(DateUtils.DATE_FORMAT));
		db.insertFeedback(feedback);
	}

	private void passwordChangedElsewhere() {
		// Changes the first Users entry's password on the server, so the login stored on the
		// device no longer matches.
		BackendStub.data().getAsJsonArray("Users").get(0).getAsJsonObject().addProperty("Password", "changed");
	}

	private void reconnect() {
		// The network is marked online before CONNECTIVITY_ACTION is sent, and idle() lets the
		// receiver's queued work finish before the caller asserts.
		TestSupport.online(true);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idle();
	}

	@Test
	public void reconnectionSendsStoredWorkAndLogsOutARefusedUser() {
		TestSupport.loggedIn();
		HomeActivity home = TestSupport.start(HomeActivity.class, null);
		storeUnsentWork();
		passwordChangedElsewhere();
		reconnect();

		JsonArray results = BackendStub.data().getAsJsonArray("Results");
		// One reconnection both empties the local result and feedback stores and logs the user
		// out. The last Results entry carries the logged-in UserID, and Home goes on to
		// MainActivity.
		assertEquals(0, db.getResults(true).size());
		assertEquals(TestSupport.USER, results.get(results.size() - 1).getAsJsonObject().get("UserID").getAsString());
		assertEquals(0, db.getFeedbacks().size());
		assertTrue(BackendStub.data().getAsJsonArray("Feedback").get(0).getAsJsonObject().get("Text").getAsString().startsWith("Good app"));
		assertFalse(SharedPrefUtils.isLoggedIn(context));
		assertEquals(MainActivity.class, TestSupport.nextStarted(home));
	}

	@Test
	public void inTheBackgroundAndDuringAQuizTheLoginAndResultsAreLeft() {
		TestSupport.loggedIn();
		storeUnsentWork();
		passwordChangedElsewhere();
		int sent = BackendStub.data().getAsJsonArray("Results").size();
		// An empty process list and qz_start_tag set to true are both in place. With them, the
		// reconnection must keep the login, start nothing and post no result, though the stored
		// feedback still leaves local storage.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setProcesses(Collections.emptyList());
		SharedPrefUtils.saveBooleanPref(context, "qz_start_tag", true);
		reconnect();

		assertTrue(SharedPrefUtils.isLoggedIn(context));
		assertNull(shadowOf((android.app.Application) context).getNextStartedActivity());
		// sent was counted before reconnecting, so an unchanged size shows no result was posted.
		assertEquals(sent, BackendStub.data().getAsJsonArray("Results").size());
		assertEquals(0, db.getFeedbacks().size());
	}

	@Test
	public void loginScreenRechecksTheVersionOnReconnection() {
		TestSupport.online(false);
		// The login screen is built offline, so it cannot yet have seen Version raised to 2. The
		// label turns visible only after reconnect, which shows the version is asked for again on
		// the broadcast.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		BackendStub.data().addProperty("Version", 2);
		assertEquals(View.GONE, activity.newVersionAvailableTV.getVisibility());
		reconnect();
		assertEquals(View.VISIBLE, activity.newVersionAvailableTV.getVisibility());
	}

	@Test
	public void shutdownSetsTheQuizShutdownFlag() {
		TestSupport.online(false);
		context.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		// idle() lets the shutdown receiver run before isQuizShutDown is read.
		TestSupport.idle();
		assertTrue(SharedPrefUtils.isQuizShutDown(context));
	}

	/**
	 * Delivers a data message with a Tag and a Title, checks that notification id 0 shows the
	 * Title, and returns the Intent saved in its PendingIntent, which is where a tap would lead.
	 */
	private Intent notified(MyFirebaseMessagingService service, String tag) {
		service.onMessageReceived(new RemoteMessage.Builder("agrinet@fcm.googleapis.com")
			.addData("Tag", tag).addData("Title", "New notice").build());
		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("New notice", shadowOf(notification).getContentText().toString());
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void newTokenGoesWithTheLoginAndANoticeMessageOpensNotices() {
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		// The token arrives before any login. The Logins entry checked below shows that it is kept
		// and sent with the next login request.
		service.onNewToken("token-1");
		MainActivity login = TestSupport.start(MainActivity.class, null);
		login.etUID.setText(TestSupport.USER);
		login.etPassword.setText(TestSupport.PASSWORD);
		login.cbRemember.setChecked(true);
		login.btnLogin.performClick();
		TestSupport.idle();
		assertEquals("token-1", BackendStub.data().getAsJsonArray("Logins").get(0).getAsJsonObject().get("Token").getAsString());

		assertEquals(NoticesActivity.class.getName(), notified(service, "Notice").getComponent().getClassName());
	}

	@Test
	public void otherTagsAndNoStoredLoginOpenTheLoginScreen() {
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		// The first call runs with no stored login, so even a Notice tag opens MainActivity. After
		// loggedIn, a tag other than Notice still does.
		assertEquals(MainActivity.class.getName(), notified(service, "Notice").getComponent().getClassName());
		TestSupport.loggedIn();
		assertEquals(MainActivity.class.getName(), notified(service, "Query").getComponent().getClassName());
	}
}
