package com.jalroza.agrinet;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
	 * Leaves Home and comes back, waits for the timer's first notice check and returns the bubble's text once it
	 * reads as expected (the check's result reaches the main looper from the timer's thread), or after 10 s.
	 */
	static String noticeCheck(ActivityController<HomeActivity> home, String expected) throws InterruptedException {
		TestSupport.idle();
		home.pause();
		AppState.unreadNoticeCount = -1;
		home.resume();
		for (int i = 0; i < 200 && AppState.unreadNoticeCount == -1; i++) Thread.sleep(50);
		String text = "";
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			TestSupport.idle();
			LinearLayout texts = ((GridView) home.get().findViewById(R.id.gvHome)).getChildAt(1).findViewById(R.id.llTexts);
			text = texts.getChildCount() < 2 ? "" : ((TextView) texts.getChildAt(1).findViewById(R.id.tvCounter)).getText().toString();
			if (text.equals(expected)) break;
		}
		return text;
	}

	static Class<?> tapCell(HomeActivity home, int position) {
		GridView grid = home.findViewById(R.id.gvHome);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		TestSupport.idle();
		return TestSupport.nextStarted(home);
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void loginOpensHomeWhoseCellsOpenTheirScreens() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TextView) main.findViewById(R.id.user)).setText(TestSupport.USER);
		((TextView) main.findViewById(R.id.password)).setText(TestSupport.PASSWORD);
		main.findViewById(R.id.btnLogin).performClick();
		TestSupport.idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		HomeActivity home = controller.get();

		GridView grid = home.findViewById(R.id.gvHome);
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals("Notices", ((TextView) grid.getChildAt(1).findViewById(R.id.gvText)).getText().toString());
		assertEquals("3", noticeCheck(controller, "3"));

		Class<?>[] screens = {CategoriesActivity.class, NoticesActivity.class, DownloadsActivity.class, ResultsActivity.class,
			SurveyListActivity.class, FeedbackActivity.class, UpdateInfoActivity.class};
		for (int i = 0; i < screens.length; i++) assertEquals(screens[i], tapCell(home, i));

		// Monthly Quiz: no screen of its own, it fetches the markets and shows the market popup
		assertNull(tapCell(home, 7));
		assertTrue(AppState.quizPaused);
		assertTrue(popup().isShowing());
	}

	@Test
	public void aboutMenuHostsFirstAndSecondFragment() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		home.onOptionsItemSelected(menu.findItem(R.id.action_about));
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		TestSupport.idle();
		about.findViewById(R.id.button_first).performClick();
		TestSupport.idle();
		assertNull(about.findViewById(R.id.button_first));
		about.findViewById(R.id.button_second).performClick();
		TestSupport.idle();
		assertNotNull(about.findViewById(R.id.button_first));
		assertNull(about.findViewById(R.id.button_second));
	}

	@Test
	public void offlineUnsentMarketResultShowsTheSendResultPopupAndSurveysNeedAConnection() {
		ScoreRecord result = new ScoreRecord();
		result.setDefaultValue("1");
		ResultUtils.saveResult(TestSupport.context(), result);
		TestSupport.online(false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.idle();

		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btnOk).performClick();
		assertFalse(popup.isShowing());

		assertNull(tapCell(home, 4));
		assertEquals("Please connect to internet", TestSupport.toast());
		assertEquals(FeedbackActivity.class, tapCell(home, 5));
	}

	@Test
	public void bubbleCountsUnreadOnlineAndOfflineAndTheReceiverPairsWithResume() throws Exception {
		SharedPrefUtils.addReadNotice(TestSupport.context(), 1);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals("2", noticeCheck(controller, "2"));
		Robolectric.buildActivity(NoticesActivity.class).setup();
		TestSupport.idle();

		TestSupport.online(false);
		assertEquals("2", noticeCheck(controller, "2"));
		SharedPrefUtils.addReadNotice(TestSupport.context(), 2);
		SharedPrefUtils.addReadNotice(TestSupport.context(), 3);
		assertEquals("", noticeCheck(controller, ""));

		// the manifest's receiver stays; Home's own comes with resume and goes with pause
		int resumed = receivers();
		controller.pause();
		assertEquals(resumed - 1, receivers());
		controller.resume();
		assertEquals(resumed, receivers());
	}

	private static int receivers() {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (wrapper.getBroadcastReceiver() instanceof NetworkChangeReceiver) count++;
		}
		return count;
	}
}
