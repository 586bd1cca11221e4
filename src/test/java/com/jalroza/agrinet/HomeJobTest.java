/*
 * Each test starts logged in and drives HomeActivity, checking its grid cells, the intents they
 * return, popups and registered receivers. noticeCheck reads the counter inside the second grid
 * cell and returns an empty string when that cell's text layout has fewer than two children.
 * Online, the bubble counts the backend's notices. Offline, it counts the list stored when
 * NoticesActivity opened, minus the ids marked read through SharedPrefUtils. receivers() counts
 * NetworkChangeReceiver registrations, so the test can check that Home registers on resume and
 * unregisters on pause.
 */
package com.jalroza.agrinet;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalroza.agrinet.broadcast_receivers.NetworkChangeReceiver;
import com.jalroza.agrinet.model.ScoreRecord;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.ResultUtils;
import com.jalroza.agrinet.utils.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the Home screen's grid, unread-notice bubble, About menu and send-result popup. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

	@Before
	public void setUp() {
		TestSupport.setUp();
		TestSupport.loggedIn();
	}

	/**
	 * Leaves Home and comes back, waits (real time, up to a minute) until the timer's first notice check has run on
	 * the timer's thread, runs what it handed the main looper and returns the bubble's text.
	 */
	static String noticeCheck(ActivityController<HomeActivity> home) {
		TestSupport.idle();
		home.pause();
		home.resume();
		TestSupport.awaitNoticeCheck(home.get());
		// The counter view is the second child of llTexts; when no notice is unread it is absent,
		// and that reads as "".
		LinearLayout texts = ((GridView) home.get().findViewById(R.id.gvHome)).getChildAt(1).findViewById(R.id.llTexts);
		return texts.getChildCount() < 2 ? "" : ((TextView) texts.getChildAt(1).findViewById(R.id.tvCounter)).getText().toString();
	}

	@Test
	public void loginOpensHomeWhoseCellsOpenTheirScreens() throws Exception {
		ActivityController<HomeActivity> controller = TestSupport.loginToHome(TestSupport.USER, TestSupport.PASSWORD);
		HomeActivity home = controller.get();

		GridView grid = home.findViewById(R.id.gvHome);
		// Eight cells: seven that open screens, at indexes 0 to 6, plus Monthly Quiz at index 7.
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals("Notices", ((TextView) grid.getChildAt(1).findViewById(R.id.gvText)).getText().toString());
		// Three notices on the backend and none marked read give "3".
		assertEquals("3", noticeCheck(controller));

		Class<?>[] screens = {CategoriesActivity.class, NoticesActivity.class, DownloadsActivity.class, ResultsActivity.class,
			SurveyListActivity.class, FeedbackActivity.class, UpdateInfoActivity.class};
		// The cells are checked in order, so a reordered grid fails at the first cell that moved.
		for (int i = 0; i < screens.length; i++) assertEquals(screens[i].getName(), TestSupport.tapCell(home, i).getComponent().getClassName());

		// Monthly Quiz: no screen of its own, it fetches the markets and shows the market popup
		assertNull(TestSupport.tapCell(home, 7));
		assertTrue(AppState.monthlyQuizMode);
		assertNotNull(TestSupport.popup().findViewById(R.id.llButtonsHolder));
	}

	@Test
	public void aboutMenuHostsFirstAndSecondFragment() {
		// Built directly rather than through login, since setUp already leaves a logged-in state.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		home.onOptionsItemSelected(menu.findItem(R.id.action_about));
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

		AboutActivity about = TestSupport.start(AboutActivity.class, intent);
		about.findViewById(R.id.button_first).performClick();
		TestSupport.idle();
		// After button_first is clicked, its fragment must be replaced, so the button is gone;
		// button_second brings it back.
		assertNull(about.findViewById(R.id.button_first));
		about.findViewById(R.id.button_second).performClick();
		TestSupport.idle();
		assertNotNull(about.findViewById(R.id.button_first));
		assertNull(about.findViewById(R.id.button_second));
	}

	@Test
	public void offlineUnsentMarketResultShowsTheSendResultPopupAndSurveysNeedAConnection() {
		// An unsent result of chapter type "1" is saved before Home starts, so Home finds it when
		// it opens offline.
		ScoreRecord result = new ScoreRecord();
		result.setChapterType("1");
		ResultUtils.saveResult(TestSupport.context(), result);
		TestSupport.online(false);
		HomeActivity home = TestSupport.start(HomeActivity.class, null);

		TestSupport.popup().findViewById(R.id.btnOk).performClick();
		// Pressing OK must dismiss the send-result popup.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// Offline, cell 4 (surveys) starts nothing and toasts, while cell 5 (feedback) still
		// opens.
		assertNull(TestSupport.tapCell(home, 4));
		assertEquals("Please connect to internet", TestSupport.toast());
		assertEquals(FeedbackActivity.class.getName(), TestSupport.tapCell(home, 5).getComponent().getClassName());
	}

	@Test
	public void offlineBubbleCountsStoredUnreadNoticesAndTheReceiverPairsWithResume() throws Exception {
		// Notice id 1 is marked read before Home starts.
		SharedPrefUtils.addReadNotice(TestSupport.context(), 1);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		// the notices screen stores the list the offline count reads
		Robolectric.buildActivity(NoticesActivity.class).setup();
		TestSupport.idle();

		TestSupport.online(false);
		// Three stored notices with id 1 read leaves 2 unread.
		assertEquals("2", noticeCheck(controller));
		SharedPrefUtils.addReadNotice(TestSupport.context(), 2);
		SharedPrefUtils.addReadNotice(TestSupport.context(), 3);
		// With ids 2 and 3 also read, nothing is unread, so the counter is absent.
		assertEquals("", noticeCheck(controller));

		// the manifest's receiver stays; Home's own comes with resume and goes with pause
		int resumed = receivers();
		controller.pause();
		// Exactly one fewer after pause: Home's own receiver goes, and any other registration
		// stays.
		assertEquals(resumed - 1, receivers());
		controller.resume();
		assertEquals(resumed, receivers());
	}

	/**
	 * Counts only registrations whose receiver is a NetworkChangeReceiver; other receivers are
	 * ignored.
	 */
	private static int receivers() {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (wrapper.getBroadcastReceiver() instanceof NetworkChangeReceiver) count++;
		}
		return count;
	}
}
