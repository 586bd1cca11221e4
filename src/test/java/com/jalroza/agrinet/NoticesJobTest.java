/*
 * Drives the notices screen under Robolectric against the backend data held in BackendStub, with
 * setUp putting the app in a logged-in state before each test. Small helpers read back the
 * rendered rows of lvNotices: a row's title, its background color and whether its read marker is
 * visible. The tests check three things. The unread count follows the notices from the Home bubble
 * through the list. Checked rows are highlighted and can be marked read together. Offline, the
 * list falls back to the stored copy and toasts when nothing is there.
 */
package com.jalroza.agrinet;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: the notices list, its details popup and multi-select, and the Home bubble that counts unread ones. */
@RunWith(RobolectricTestRunner.class)
public class NoticesJobTest {

	@Before
	public void setUp() {
		TestSupport.setUp();
		TestSupport.loggedIn();
	}

	/**
	 * Starts NoticesActivity with the given intent (null in most tests) and returns its list;
	 * tests reach the activity itself through list.getContext().
	 */
	private static ListView open(Intent intent) {
		NoticesActivity notices = TestSupport.start(NoticesActivity.class, intent);
		return notices.findViewById(R.id.lvNotices);
	}

	private static String title(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.tvNotice)).getText().toString();
	}

	/**
	 * Returns 0 when the row background is not a plain ColorDrawable, so a comparison with the
	 * selected color then fails instead of throwing.
	 */
	private static int background(ListView list, int row) {
		android.graphics.drawable.Drawable drawn = list.getChildAt(row).findViewById(R.id.main_ll).getBackground();
		return drawn instanceof android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) drawn).getColor() : 0;
	}

	/**
	 * A row counts as read only when its tvNoticeRead marker is visible; unread rows must keep it
	 * hidden.
	 */
	private static boolean read(ListView list, int row) {
		return list.getChildAt(row).findViewById(R.id.tvNoticeRead).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aNoticeAddedLaterIsCountedOnHomeAndReadFromTheList() throws Exception {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		JsonObject added = new JsonObject();
		added.addProperty("ID", 4);
		added.addProperty("Title", "Urea price");
		added.addProperty("Text", "Urea is sold at the fixed price.");
		added.addProperty("DateTime", BackendStub.when("now"));
		// The notice is added after Home is set up, so the expected "4" shows the count is checked
		// again rather than kept from start-up; the newest notice then heads the list at row 0.
		BackendStub.data().getAsJsonArray("Notices").add(added);
		assertEquals("4", HomeJobTest.noticeCheck(home));

		ListView list = open(TestSupport.tapCell(home.get(), 1));
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Urea price", title(list, 0));
		assertTrue(!read(list, 0) && !read(list, 1));

		list.performItemClick(list.getChildAt(0), 0, 0);
		TestSupport.idle();
		View popup = TestSupport.popup();
		assertEquals("Urea is sold at the fixed price.", ((TextView) popup.findViewById(R.id.tvNoticeText)).getText().toString());
		// Closing the popup is what marks the notice read: the row marker appears and the unread
		// count drops from 4 to 3, both in AppState and on the Home bubble.
		popup.findViewById(R.id.btnClose).performClick();
		assertTrue(read(list, 0));
		assertEquals(3, AppState.unreadNoticeCount);
		assertEquals("3", HomeJobTest.noticeCheck(home));
	}

	@Test
	public void multiSelectMarksTheSelectedNoticesRead() {
		ListView list = open(null);
		NoticesActivity activity = (NoticesActivity) list.getContext();
		// Rows 0, 1 and 2 are checked and row 1 is unchecked again, so the title must count 2 and
		// only rows 0 and 2 carry the selected color.
		list.setItemChecked(0, true);
		list.setItemChecked(1, true);
		list.setItemChecked(2, true);
		list.setItemChecked(1, false);
		TestSupport.idle();
		TextView modeTitle = activity.findViewById(androidx.appcompat.R.id.action_bar_title);
		assertEquals("2 items selected", modeTitle.getText().toString());
		int selected = activity.getColor(R.color.selected);
		assertTrue(background(list, 0) == selected && background(list, 1) != selected && background(list, 2) == selected);

		activity.findViewById(R.id.menu_mark_read).performClick();
		TestSupport.idle();
		assertTrue(read(list, 0) && !read(list, 1) && read(list, 2));
		// The persisted read marks are compared as one exact string, so the order and separator
		// SharedPrefUtils uses matter here.
		assertEquals("0-1-3", SharedPrefUtils.getReadNotices(activity));
	}

	@Test
	public void offlineListsTheStoredNoticesAndNothingFoundWhenThereAreNone() {
		TestSupport.online(false);
		open(null);
		assertEquals("Nothing found, please try again later", TestSupport.toast());

		// online: the stand-in's list replaces the stored one, read marks kept apart
		TestSupport.online(true);
		SharedPrefUtils.addReadNotice(TestSupport.context(), 2);
		open(null);
		// The second online open, made after the first notice is removed, stores the shorter list,
		// which the offline open then shows with two rows and the earlier read mark still applied.
		BackendStub.data().getAsJsonArray("Notices").remove(0);
		open(null);
		TestSupport.online(false);
		ListView list = open(null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Monthly quiz", title(list, 0));
		assertTrue(!read(list, 0) && read(list, 1));

		TestSupport.online(true);
		// An empty array from the backend counts as nothing found, even when online.
		BackendStub.data().add("Notices", new JsonArray());
		open(null);
		assertEquals("Nothing found, please try again later", TestSupport.toast());
	}
}
