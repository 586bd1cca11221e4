package com.jalroza.agrinet;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	@Before
	public void setUp() {
		TestSupport.setUp();
	}

	@Test
	public void launcherShowsTheLoginForm() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.user).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.password).getVisibility());
		assertNotNull(activity.findViewById(R.id.btnLogin));
	}
}
