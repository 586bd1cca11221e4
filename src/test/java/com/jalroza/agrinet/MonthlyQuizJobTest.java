/*
 * Robolectric tests of the monthly market quiz, timed partly against real wall-clock time.
 * BackendStub.when sets each quiz's StartAt relative to now, and the countdown runs on its own
 * timer, so waitForStart and the loops sleep in 100 ms steps. Quiz minutes, by contrast, pass
 * through the main looper's clock. setUp keeps the first MarketQuizzes entry as dhaka, so each
 * test can change its start, duration and flexible time before opening MonthlyQuizActivity. The
 * tests follow the path from the market popup through download, countdown and QuizActivity to
 * QuizSubmissionActivity and the sent result, then cover a zero-length quiz, offline market
 * changes, and past, distant and interrupted quizzes.
 */
package com.jalroza.agrinet;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalroza.agrinet.model.ContentEntry;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jalroza.agrinet.TestSupport.text;

@RunWith(RobolectricTestRunner.class)
public class MonthlyQuizJobTest {
	Context context;
	JsonObject dhaka;

	@Before
	public void setUp() throws Exception {
		// setUp returns the context, which later calls need for SharedPrefUtils and the database.
		context = TestSupport.setUp();
		// pageIndex is a static AppState field, so each test starts from page 0.
		AppState.pageIndex = 0;
		// Index 0 is the DHAKA quiz; tests edit this object in place before opening the page,
		// which then shows the changed values.
		dhaka = BackendStub.data().getAsJsonArray("MarketQuizzes").get(0).getAsJsonObject();
	}

	static ActivityController<MonthlyQuizActivity> monthlyQuiz() {
		// Idling after setup lets the page's load finish before tests read its texts.
		ActivityController<MonthlyQuizActivity> controller = Robolectric.buildActivity(MonthlyQuizActivity.class).setup();
		TestSupport.idle();
		return controller;
	}

	/** Waits (real time, up to a minute: the countdown runs on its own timer) until the screen starts its next activity. */
	static Class<?> waitForStart(MonthlyQuizActivity activity, boolean[] countedDown) throws InterruptedException {
		// At most 600 polls of 100 ms, about a minute, stopping as soon as an activity has
		// started.
		for (int i = 0; i < 600 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
			Thread.sleep(100);
			TestSupport.idle();
			// Any poll that sees a non-zero seconds digit sets the flag, returned through the
			// one-element array, so the caller knows the countdown actually ran.
			if (!text(activity, R.id.clockSec).equals("0")) countedDown[0] = true;
		}
		return TestSupport.nextStarted(activity);
	}

	@Test
	public void marketQuizFromHomeThroughTheTimedQuizToTheResult() throws Exception {
		// A sticky battery broadcast at level 80 of scale 100 gives the submitted result a battery
		// reading starting with "80.".
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		HomeActivity home = TestSupport.loginToHome(TestSupport.USER, TestSupport.PASSWORD).get();
		TestSupport.tapCell(home, 7);
		LinearLayout markets = TestSupport.popup().findViewById(R.id.llButtonsHolder);
		assertEquals(2, markets.getChildCount());
		// The popup lists DHAKA first and KHULNA second; clicking the first picks DHAKA.
		assertEquals("KHULNA", ((TextView) markets.getChildAt(1)).getText().toString());
		markets.getChildAt(0).performClick();
		assertEquals(MonthlyQuizActivity.class, TestSupport.nextStarted(home));

		// A start six seconds away lets the page show a countdown before the quiz opens.
		dhaka.addProperty("StartAt", BackendStub.when("now+6s"));
		MonthlyQuizActivity page = monthlyQuiz().get();
		assertEquals("DHAKA: Dhaka market quiz", text(page, R.id.tvMQTitle));
		assertEquals("Questions: 4", text(page, R.id.tvTotalQuestion));
		assertEquals("Duration: 10 min", text(page, R.id.tvDuration));
		assertEquals("Marks: 20", text(page, R.id.tvTotalMarks));
		page.findViewById(R.id.btnDownload).performClick();
		TestSupport.idle();
		assertEquals("Chapter saved successfully", TestSupport.toast());
		// After the download, the button shows the please-wait text until the start time.
		assertEquals(page.getString(R.string.please_wait_quiz_start), text(page, R.id.btnDownload));
		boolean[] countedDown = {false};
		assertEquals(QuizActivity.class, waitForStart(page, countedDown));
		assertTrue(countedDown[0]);

		QuizActivity quiz = TestSupport.start(QuizActivity.class, null);
		assertEquals("4", text(quiz, R.id.tvQuestionTotalNum));
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.llCountDownTimer).getVisibility());
		LinearLayout options = quiz.findViewById(R.id.llQuestionOptionsHolder);
		// Each option's tag is its ContentEntry, and only the options marked correct are clicked.
		for (int i = 0; i < options.getChildCount(); i++)
			if (((ContentEntry) options.getChildAt(i).getTag()).getCorrect()) options.getChildAt(i).performClick();
		// saved as it is ticked
		assertEquals(1, AgrinetDatabaseHelper.getInstance(context).getResults(true).get(0).getCount());
		// After five of the ten minutes, the minute display reads 4.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals("4", text(quiz, R.id.clockMin));
		// Ten minutes in total uses up the duration, and the quiz moves to submission by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals(QuizSubmissionActivity.class, TestSupport.nextStarted(quiz));

		QuizSubmissionActivity submission = TestSupport.start(QuizSubmissionActivity.class, null);
		// The single correct tick yields 5.0 marks out of 20.
		assertEquals("5.0", text(submission, R.id.tvMarkReceived));
		assertEquals("20.0", text(submission, R.id.tvMarkTotal));
		assertEquals("Market:DHAKA", text(submission, R.id.tvUserMarket));
		assertEquals("Result detail will be available within short time.", text(submission, R.id.tvScoreDescription));
		// Until the result is published no question detail is listed, and refresh only toasts.
		assertEquals(0, ((LinearLayout) submission.findViewById(R.id.llQuestions)).getChildCount());
		submission.findViewById(R.id.btnRefresh).performClick();
		TestSupport.idle();
		assertEquals("Result detail not published yet!", TestSupport.toast());
		JsonArray results = BackendStub.data().getAsJsonArray("Results");
		// The last Results row on BackendStub is this submission, with the Market kind, the quiz
		// id and the user.
		JsonObject sent = results.get(results.size() - 1).getAsJsonObject();
		assertEquals("Market", sent.get("Kind").getAsString());
		assertEquals(101, sent.get("ID").getAsInt());
		assertEquals(TestSupport.USER, sent.get("UserID").getAsString());
		assertEquals(5.0, sent.get("Marks").getAsDouble(), 0);
		assertEquals("DHAKA", sent.get("Market").getAsString());
		assertTrue(sent.get("Battery").getAsString().startsWith("80."));
		// Once the result is sent, no local result remains.
		assertTrue(AgrinetDatabaseHelper.getInstance(context).getResults(true).isEmpty());
	}

	@Test
	public void solutionShowsOnceTheStandInClockIsPastTheQuizEnd_thenTheQuizIsAttended() throws Exception {
		TestSupport.loggedIn();
		// Markets are saved directly rather than through Home's popup, with the "+" on DHAKA, the
		// quiz edited here.
		SharedPrefUtils.saveMarkets(context, new String[]{"+DHAKA", "KHULNA"});
		// a quiz of no minutes with no flexible time ends as it starts
		dhaka.addProperty("StartAt", BackendStub.when("now+6s"));
		// With zero duration and zero flexible time, the quiz ends when it starts, six seconds
		// from now.
		long end = System.currentTimeMillis() + 6000;
		dhaka.addProperty("FlexibleTime", 0);
		dhaka.addProperty("TimeDuration", 0);
		MonthlyQuizActivity page = monthlyQuiz().get();
		page.findViewById(R.id.btnDownload).performClick();
		TestSupport.idle();
		assertEquals(QuizActivity.class, waitForStart(page, new boolean[1]));
		QuizActivity quiz = TestSupport.start(QuizActivity.class, null);
		// A quiz of no minutes moves straight on to submission.
		assertEquals(QuizSubmissionActivity.class, TestSupport.nextStarted(quiz));
		// until the stand-in's clock is a second past the quiz end
		Thread.sleep(Math.max(0, end + 1000 - System.currentTimeMillis()));

		QuizSubmissionActivity submission = TestSupport.start(QuizSubmissionActivity.class, null);
		// Nothing was answered, so the score is 0 of 4; all four questions are listed and refresh
		// is hidden.
		assertTrue(text(submission, R.id.tvScoreDescription).startsWith("Total 0 out of 4, "));
		assertEquals(4, ((LinearLayout) submission.findViewById(R.id.llQuestions)).getChildCount());
		assertEquals(View.GONE, submission.findViewById(R.id.btnRefresh).getVisibility());

		page = monthlyQuiz().get();
		assertEquals("Attended", text(page, R.id.btnDownload));
		// Once attended, the page's Attended button opens the submission screen.
		page.findViewById(R.id.btnAttended).performClick();
		assertEquals(QuizSubmissionActivity.class, TestSupport.nextStarted(page));
	}

	@Test
	public void marketsOfflineAndAChangeOfMarket() throws Exception {
		TestSupport.loggedIn();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.online(false);
		TestSupport.tapCell(home, 7);
		assertEquals("Please connect to internet", TestSupport.toast());
		// Offline with no saved markets, the tap only toasts and no popup is ever created.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		// online: the stand-in's markets are saved; DHAKA's quiz is downloaded
		TestSupport.online(true);
		TestSupport.tapCell(home, 7);
		((LinearLayout) TestSupport.popup().findViewById(R.id.llButtonsHolder)).getChildAt(0).performClick();
		TestSupport.nextStarted(home);
		ActivityController<MonthlyQuizActivity> controller = monthlyQuiz();
		controller.get().findViewById(R.id.btnDownload).performClick();
		TestSupport.idle();
		// The page is closed fully, so the offline part starts without it.
		controller.pause().stop().destroy();

		// offline: the saved markets, the chosen one marked; another one asks first and drops the old quiz
		TestSupport.online(false);
		TestSupport.tapCell(home, 7);
		LinearLayout markets = TestSupport.popup().findViewById(R.id.llButtonsHolder);
		// The market downloaded earlier is labelled "(selected)".
		assertEquals("DHAKA (selected)", ((TextView) markets.getChildAt(0)).getText().toString());
		markets.getChildAt(1).performClick();
		// Choosing a different market starts nothing until the delete prompt is confirmed.
		assertNull(TestSupport.nextStarted(home));
		TestSupport.popup().findViewById(R.id.btnDelete).performClick();
		assertEquals(MonthlyQuizActivity.class, TestSupport.nextStarted(home));
		assertEquals("KHULNA", SharedPrefUtils.getSelectedMarket(context));
		// Confirming switches the saved market to KHULNA and removes the stored DHAKA quiz.
		assertNull(AgrinetDatabaseHelper.getInstance(context).getActiveChapter());
		TestSupport.online(true);
		// BackendStub has no KHULNA quiz, so the page says it is not available.
		assertEquals("KHULNA Not Available", text(monthlyQuiz().get(), R.id.tvMQTitle));
	}

	@Test
	public void quizStateFollowsTheStandInClock() throws Exception {
		TestSupport.loggedIn();
		SharedPrefUtils.saveMarkets(context, new String[]{"+DHAKA", "KHULNA"});
		// past its flexible time (5 minutes): not attended
		dhaka.addProperty("StartAt", BackendStub.when("now-6m"));
		ActivityController<MonthlyQuizActivity> controller = monthlyQuiz();
		MonthlyQuizActivity page = controller.get();
		assertEquals("Not Attended", text(page, R.id.btnDownload));
		assertEquals("PAST", text(page, R.id.clockDay) + text(page, R.id.clockHour) + text(page, R.id.clockMin) + text(page, R.id.clockSec));
		controller.pause().stop().destroy();

		// two days ahead: the countdown shows days, hours and minutes
		dhaka.addProperty("StartAt", BackendStub.when("now+2d"));
		controller = monthlyQuiz();
		page = controller.get();
		page.findViewById(R.id.btnDownload).performClick();
		// Polls for up to 30 seconds, until the countdown has filled in the day field.
		for (int i = 0; i < 300 && text(page, R.id.clockDay).equals("0"); i++) {
			Thread.sleep(100);
			TestSupport.idle();
		}
		// Worked case: two days minus a few elapsed seconds reads 1 day, 23 hours and 59 minutes.
		assertEquals("1 23 59", text(page, R.id.clockDay) + " " + text(page, R.id.clockHour) + " " + text(page, R.id.clockMin));
		controller.pause().stop().destroy();

		// offline, a stored quiz that was never marked downloaded (an interrupted download) is offered again
		SharedPrefUtils.setQuizDownload(context, "");
		TestSupport.online(false);
		controller = monthlyQuiz();
		// Offline, such a quiz offers Download again, and the button is enabled.
		assertEquals("Download", text(controller.get(), R.id.btnDownload));
		assertTrue(controller.get().findViewById(R.id.btnDownload).isEnabled());
		controller.pause().stop().destroy();
	}
}
