package com.jalroza.agrinet;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalroza.agrinet.utils.SharedPrefUtils;

import org.robolectric.RuntimeEnvironment;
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
	public static final String USER = "farmer1";
	public static final String PASSWORD = "pass123";

	private TestSupport() {
	}

	/** Call from each test class's @Before: a fresh stand-in and database, online, background work in turn. */
	public static Context setUp() {
		BackendStub.start();
		BackendStub.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
		RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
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
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest toast's text; for the app's own toast layout (Popups.showToast), the text of its tv_toast. */
	public static String toast() {
		android.widget.Toast latest = ShadowToast.getLatestToast();
		if (latest != null && latest.getView() != null && latest.getView().findViewById(R.id.tv_toast) != null)
			return ((android.widget.TextView) latest.getView().findViewById(R.id.tv_toast)).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}

	public static Class<?> nextStarted(Activity activity) {
		android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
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
