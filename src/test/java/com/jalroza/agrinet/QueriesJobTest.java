/*
 * Exercises the query list reached from the chapter reader and the screen for asking a new query,
 * with the user logged in and monthly quiz mode off before each test. queriesOfChapter1 follows
 * the app's own path: download chapter 1, open the reader from the downloads screen's started
 * intent, press its Query button and start the list from the reader's intent. The helpers read
 * rows straight from the list's adapter and open a row's details popup. The tests cover the answer
 * text, filtering, the stored copy used offline and posting a query into BackendStub's data.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalroza.agrinet.utils.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jalroza.agrinet.TestSupport.text;

@RunWith(RobolectricTestRunner.class)
public class QueriesJobTest {

	@Before
	public void setUp() {
		TestSupport.setUp();
		TestSupport.loggedIn();
		AppState.monthlyQuizMode = false;
	}

	/** Chapter 1 downloaded; the reader the download opens, and the query list its Query button opens. */
	static QueryListActivity queriesOfChapter1() {
		DownloadsActivity downloads = TestSupport.download(null, 0);
		// Each screen is started from the intent the previous one launched, so the extras handed
		// along are the ones the app itself puts there.
		ChapterReadActivity reader = TestSupport.start(ChapterReadActivity.class, shadowOf(downloads).getNextStartedActivity());
		reader.findViewById(R.id.toolbarLLQuery).performClick();
		return TestSupport.start(QueryListActivity.class, shadowOf(reader).getNextStartedActivity());
	}

	static ListView list(Activity activity) {
		return activity.findViewById(R.id.lvQueries);
	}

	static View row(Activity activity, int i) {
		// Builds a fresh view from the adapter with no convertView, so it works whether or not the
		// ListView has laid out children and always reflects the current filtered contents.
		return list(activity).getAdapter().getView(i, null, list(activity));
	}

	/** Taps row i and returns the answer line of the details popup. */
	static String tapAnswer(Activity activity, int i) {
		View row = row(activity, i);
		list(activity).performItemClick(row, i, i);
		View popup = TestSupport.popup();
		// The popup must repeat the tapped row's query text before its answer line is returned, so
		// a popup opened for the wrong row fails here.
		assertEquals(text(row, R.id.tvQuery), text(popup, R.id.tvQueryText));
		return text(popup, R.id.tvQueryAns);
	}

	@Test
	public void readerQueryButtonListsTheChapterQueriesFilteredAndDetailed() {
		QueryListActivity activity = queriesOfChapter1();

		assertEquals(2, list(activity).getAdapter().getCount());
		assertEquals("Can I use old seed for the seedbed?", text(row(activity, 0), R.id.tvQuery));
		assertEquals("Answered", text(row(activity, 0), R.id.tvStatus));
		assertEquals("Not answered", text(row(activity, 1), R.id.tvStatus));
		assertEquals("Answer: Use seed from the last season only; test germination first.", tapAnswer(activity, 0));
		// An unanswered query shows a fixed placeholder line instead of an answer.
		assertEquals("Answer: not provided yet", tapAnswer(activity, 1));

		EditText filter = activity.findViewById(R.id.tvFilter);
		// "Not" leaves only the unanswered query, so the filter also matches the status text; "OLD
		// SEED" in capitals still finds "old seed", so matching ignores case.
		filter.setText("Not");
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("How long should seedlings stay in the bed?", text(row(activity, 0), R.id.tvQuery));
		filter.setText("OLD SEED");
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("Answered", text(row(activity, 0), R.id.tvStatus));
		// Clearing the filter brings back both queries.
		filter.setText("");
		assertEquals(2, list(activity).getAdapter().getCount());

		// the action bar's up arrow leaves for the reader
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineTheStoredQueriesAreListedAndAskNeedsTheNetwork() {
		queriesOfChapter1();
		// The first query is removed from the backend only after the list was loaded once, so the
		// offline list still holding 2 comes from the stored copy.
		BackendStub.data().getAsJsonArray("Queries").remove(0);
		TestSupport.online(false);
		QueryListActivity activity = TestSupport.start(QueryListActivity.class, null);

		assertEquals(2, list(activity).getAdapter().getCount());
		assertEquals("Answered", text(row(activity, 0), R.id.tvStatus));
		assertEquals("Answer: Use seed from the last season only; test germination first.", tapAnswer(activity, 0));
		// The options menu is built on a RoboMenu and its item selected directly, since no toolbar
		// is drawn in the test.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.action_ask));
		// Offline, asking starts no screen and only shows a toast.
		assertEquals(null, TestSupport.nextStarted(activity));
		assertEquals("Please connect to internet", TestSupport.toast());
	}

	@Test
	public void askPostsALongEnoughQueryForTheChapter() {
		QueryListActivity activity = queriesOfChapter1();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.action_ask));
		QueryAskActivity ask = Robolectric.buildActivity(QueryAskActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		EditText input = ask.findViewById(R.id.etQuery);

		// A short padded text is refused: nothing is posted, so the backend still holds 2 queries,
		// and the ask screen stays open.
		input.setText("  when ");
		ask.findViewById(R.id.btnQuery).performClick();
		TestSupport.idle();
		assertEquals(2, BackendStub.data().getAsJsonArray("Queries").size());
		assertFalse(ask.isFinishing());

		input.setText("Straw & plastic mulch: which is cheaper? 100% #1+");
		ask.findViewById(R.id.btnQuery).performClick();
		TestSupport.idle();
		assertEquals("Sent successfully", TestSupport.toast());
		assertTrue(ask.isFinishing());
		// The posted query is the third backend entry and carries chapter 1, the logged-in user
		// and the text unchanged, including &, %, # and +.
		JsonObject posted = BackendStub.data().getAsJsonArray("Queries").get(2).getAsJsonObject();
		assertEquals(1, posted.get("ChapterID").getAsInt());
		assertEquals(TestSupport.USER, posted.get("UserID").getAsString());
		assertEquals("Straw & plastic mulch: which is cheaper? 100% #1+", posted.get("QueryText").getAsString());

		// Opening the list again with no intent shows the new query last, still without an answer.
		QueryListActivity again = TestSupport.start(QueryListActivity.class, null);
		assertEquals(3, list(again).getAdapter().getCount());
		assertEquals("Straw & plastic mulch: which is cheaper? 100% #1+", text(row(again, 2), R.id.tvQuery));
		assertEquals("Not answered", text(row(again, 2), R.id.tvStatus));
	}
}
