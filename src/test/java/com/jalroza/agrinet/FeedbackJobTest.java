/*
 * Robolectric tests of sending feedback. Each test types text into FeedbackActivity's field,
 * clicks send, and then checks the Feedback rows BackendStub recorded, the toast and whether the
 * screen finished. One test reaches the screen from the sixth Home cell. One checks that short
 * text is refused. One goes offline, expects the feedback kept in the local database, and then,
 * after a connectivity broadcast, expects it sent and the local row gone.
 */
package com.jalroza.agrinet;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

	@Before
	public void setUp() {
		TestSupport.setUp();
	}

	/**
	 * Rereads BackendStub's Feedback array on every call, so a size check made after a step sees
	 * that step's sends.
	 */
	private static JsonArray sent() {
		return BackendStub.data().getAsJsonArray("Feedback");
	}

	/**
	 * Builds FeedbackActivity with no intent, so callers must log in first; the activity is
	 * returned so the test can check isFinishing after the send.
	 */
	private static FeedbackActivity type(String text) {
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.etFeedback)).setText(text);
		activity.findViewById(R.id.btnFeedback).performClick();
		TestSupport.idle();
		return activity;
	}

	@Test
	public void feedbackFromHomeIsSentWithTimeAndUser() {
		ActivityController<HomeActivity> home = TestSupport.loginToHome(TestSupport.USER, TestSupport.PASSWORD);
		// Index 5 of the Home grid must start the feedback screen; that intent is passed on below,
		// so the screen gets what Home sent.
		Intent feedback = TestSupport.tapCell(home.get(), 5);
		home.pause();
		assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());

		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
		((EditText) activity.findViewById(R.id.etFeedback)).setText("The wheat chapter helped a lot");
		activity.findViewById(R.id.btnFeedback).performClick();
		TestSupport.idle();

		assertEquals(1, sent().size());
		JsonObject row = sent().get(0).getAsJsonObject();
		assertEquals(TestSupport.USER, row.get("UserID").getAsString());
		// The expected date is today's date in the same DATE_FORMAT, so the send and this check
		// have to fall in the same formatted period.
		assertEquals(DateUtils.formatDate(DateUtils.DATE_FORMAT), row.get("DateTime").getAsString());
		// Only the prefix is checked, so anything the app appends after the typed text does not
		// fail the test.
		assertTrue(row.get("Text").getAsString().startsWith("The wheat chapter helped a lot"));
		assertEquals("Feedback sent, thank you", TestSupport.toast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fiveCharactersOrFewerAreNotSent() {
		TestSupport.loggedIn();
		// "great" is exactly five characters, the length the test name calls too short; nothing is
		// sent and the screen stays open.
		FeedbackActivity activity = type("great");
		assertEquals(0, sent().size());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void offlineFeedbackIsStoredAndSentOnReconnection() {
		TestSupport.loggedIn();
		// The connection is cut before typing, so the click takes the offline path.
		TestSupport.online(false);
		FeedbackActivity activity = type("Please add a chapter on jute");
		assertEquals("We'll send automatically when you'll be online", TestSupport.toast());
		assertTrue(activity.isFinishing());
		assertEquals(0, sent().size());
		AgrinetDatabaseHelper db = AgrinetDatabaseHelper.getInstance(activity);
		assertEquals(1, db.getFeedbacks().size());
		// The stored row keeps the same formatted date that an online send would carry.
		assertEquals(DateUtils.formatDate(DateUtils.DATE_FORMAT), db.getFeedbacks().get(0).getDateTime());

		TestSupport.online(true);
		// The connectivity broadcast should trigger the resend; afterwards exactly one row must be
		// sent and the database must be empty, so a double send or a leftover row fails.
		TestSupport.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idle();

		assertEquals(1, sent().size());
		assertTrue(sent().get(0).getAsJsonObject().get("Text").getAsString().startsWith("Please add a chapter on jute"));
		assertEquals(0, db.getFeedbacks().size());
	}
}
