/*
 * Robolectric helpers shared by the job tests, and setUp must run before anything else in a test.
 * It makes AsyncTask and RxJava io and new-thread work run inline on the calling thread, so a
 * click's network call has finished when the click returns. Its results still reach the screen
 * through the main looper, which is why callers run idle afterwards. Home's timer is the one piece
 * of background work left on its own thread, so loginToHome and tapCell wait for its notice check.
 * The other helpers read toasts, popups and view text and drive the login, Home grid and Downloads
 * screens.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalroza.agrinet.utils.SharedPrefUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the backend stand-in reset to its seed, background work run in turn (AsyncTask on
 * the calling thread, RxJava's io and new-thread schedulers as trampolines), the network on or off, and a user
 * logged in as LoginTask leaves it.
 */
public final class TestSupport {
	/**
	 * The credentials that loggedIn stores and that the survey tests expect as UserID;
	 * BackendStub's Users must hold a matching user for Login to answer true.
	 */
	public static final String USER = "farmer1";
	public static final String PASSWORD = "pass123";

	private TestSupport() {
	}

	/** Call from each test class's @Before: a fresh stand-in and database, online, background work in turn. */
	public static Context setUp() {
		// start does nothing when this class copy already serves, so reset is still needed to
		// reload the seed and drop what earlier tests sent.
		BackendStub.start();
		BackendStub.reset();
		// Runnable::run as the executor runs each AsyncTask's background step on the thread that
		// calls execute.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A trampoline runs subscribeOn(io) and new-thread work on the subscribing thread, queued
		// behind any work already running there.
		RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
		RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
		// Tests start online; online(false) afterwards tries the offline paths.
		online(true);
		// The database helper's singleton outlives a test; each test gets a fresh database.
		org.robolectric.util.ReflectionHelpers.setStaticField(com.jalroza.agrinet.utils.AgrinetDatabaseHelper.class, "instance", null);
		return context();
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static void online(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The NetworkInfo's states follow on. Offline sets the active network to null rather than
		// to a disconnected one.
		NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(manager).setActiveNetworkInfo(on ? info : null);
	}

	/** The stored login that LoginTask leaves after a successful login with "remember" ticked. */
	public static void loggedIn() {
		SharedPrefUtils.saveCredentials(context(), USER, PASSWORD);
		SharedPrefUtils.saveLoginCredentials(context(), USER, PASSWORD);
	}

	/** Runs what the main looper holds now. */
	public static void idle() {
		// In Robolectric's paused looper mode, posted messages run only when the test idles the
		// looper, so every screen action here is followed by idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest toast's text; for the app's own toast layout (Popups.showToast), the text of its tv_toast. */
	public static String toast() {
		android.widget.Toast latest = ShadowToast.getLatestToast();
		// A toast with the app's own layout carries its text in tv_toast rather than as toast
		// text, so that view is read first; a plain text toast falls through to ShadowToast.
		if (latest != null && latest.getView() != null && latest.getView().findViewById(R.id.tv_toast) != null)
			return ((android.widget.TextView) latest.getView().findViewById(R.id.tv_toast)).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The activity built, shown and resumed with the intent (may be null), once the main looper is idle. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup takes the activity through create, start, resume and visible. The idle that
		// follows runs what those steps posted, such as the screen's first load.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The text of the TextView with the id under the root (an Activity or a View). */
	public static String text(Object root, int id) {
		// Any root that is not a View is cast to Activity, so any other object throws
		// ClassCastException, and the view found must be a TextView.
		View view = root instanceof View ? ((View) root).findViewById(id) : ((Activity) root).findViewById(id);
		return ((android.widget.TextView) view).getText().toString();
	}

	/** Logs in on the launcher screen as a user does; the Home screen the login opens, started. */
	public static ActivityController<HomeActivity> loginToHome(String user, String password) {
		MainActivity main = start(MainActivity.class, null);
		// The login screen's fields are used directly, so they must be set once start has
		// returned.
		main.etUID.setText(user);
		main.etPassword.setText(password);
		main.btnLogin.performClick();
		idle();
		// Robolectric only records the intent the login starts; Home is built from it here.
		Intent home = shadowOf(main).getNextStartedActivity();
		// Failing here names what the login did start, instead of failing later on a null intent.
		if (home == null || !HomeActivity.class.getName().equals(home.getComponent().getClassName()))
			throw new AssertionError("the login opened no Home screen: " + home);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
		// The first notice check must end before the caller's next requests, or both would set
		// HttpUtils.lastStatus.
		awaitNoticeCheck(controller.get());
		return controller;
	}

	/**
	 * Waits (real time, up to a minute) until the notice check that Home's timer runs 500 ms after its resume has
	 * ended on the timer's thread, then runs what it handed the main looper. On a device Home pauses, and its timer
	 * stops, once another screen opens; here Home stays resumed, so its check would otherwise run beside the next
	 * screen's calls (both write HttpUtils.lastStatus).
	 */
	public static void awaitNoticeCheck(HomeActivity home) {
		// the timer runs its tasks in turn: one due just after the check marks the check's end
		java.util.concurrent.CountDownLatch checked = new java.util.concurrent.CountDownLatch(1);
		try {
			// schedule throws IllegalStateException on a cancelled timer, which is how a paused
			// Home shows up in the catch below.
			home.timer.schedule(new java.util.TimerTask() {
				public void run() {
					checked.countDown();
				}
			}, 501);
			// A check held up for more than a minute fails the test instead of hanging it.
			if (!checked.await(60, java.util.concurrent.TimeUnit.SECONDS)) throw new AssertionError("no notice check within a minute");
		} catch (IllegalStateException paused) {
			return; // Home paused: its timer is cancelled
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// idle runs what the notice check posted to the main looper.
		idle();
	}

	/** Taps the Home grid's cell at the position; the intent the tap starts, if any. */
	public static Intent tapCell(HomeActivity home, int position) {
		// Waiting first means the only intent left after the clear is the one this tap starts.
		awaitNoticeCheck(home);
		// set aside what Home started before (its storage permission request)
		shadowOf(home).clearNextStartedActivities();
		GridView grid = home.findViewById(R.id.gvHome);
		// The position is passed as both the position and the id of the clicked item.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		idle();
		// Gives null when the cell started no activity.
		return shadowOf(home).getNextStartedActivity();
	}

	/** Downloads the chapters at the rows of the Downloads screen (started with the intent, if any); that screen. */
	public static DownloadsActivity download(Intent intent, int... rows) {
		DownloadsActivity downloads = start(DownloadsActivity.class, intent);
		ListView list = downloads.findViewById(R.id.lvUpdate);
		for (int i : rows) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			// Each row click is expected to show a popup; popup() fails when none is showing, and
			// pressing its Download button starts that row's download.
			popup().findViewById(R.id.btnDownload).performClick();
			// Idling per row makes each download's result handled before the next row is clicked.
			idle();
		}
		return downloads;
	}

	/** The content of the latest popup window (Popups' dialogs), which must be showing. */
	public static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A popup that was shown and then dismissed can still be the latest one, so isShowing is
		// checked as well.
		if (popup == null || !popup.isShowing()) throw new AssertionError("no popup showing");
		return popup.getContentView();
	}

	public static Class<?> nextStarted(Activity activity) {
		android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
		// Gives null when nothing was started or the intent names no component; an unknown class
		// name fails the test.
		return intent == null || intent.getComponent() == null ? null : classOf(intent.getComponent().getClassName());
	}

	private static Class<?> classOf(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
