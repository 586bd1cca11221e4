/*
 * Saves the application context in a static field when the process starts and returns it through a
 * static getter.
 */
package com.jalroza.agrinet;

import android.app.Application;
import android.content.Context;

/**
 * The application class named in the manifest. It keeps the application context for code that
 * has no activity at hand, such as ToastUtils.
 */
public class App extends Application {

	/**
	 * Null until onCreate runs. As the application context, it outlives every activity.
	 */
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}
}
