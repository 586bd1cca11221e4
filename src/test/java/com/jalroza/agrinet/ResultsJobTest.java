/*
 * Robolectric tests that open ResultsActivity and read its rows back as text. They check those
 * rows against the Results that BackendStub holds for the logged-in user, the copy that
 * AgrinetDatabaseHelper keeps for offline use, and the narrowing done by the filter box. Each test
 * starts from TestSupport.setUp, so BackendStub is back at its seed and the database helper is
 * new. The helpers store a login through SharedPrefUtils (as) and append results to BackendStub's
 * live data (taken). Both are called before open, so the screen's first load sees them.
 */
package com.jalroza.agrinet;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.jalroza.agrinet.TestSupport.text;

/** Job: the user's quiz results (ResultsActivity), online from the stand-in and stored, offline stored, filter. */
@RunWith(RobolectricTestRunner.class)
public class ResultsJobTest {
	/**
	 * The toast text the test expects when neither the server nor the database has a result.
	 */
	static final String NONE = "Nothing found, please attend some quizzes and come back";
	AgrinetDatabaseHelper db;

	@Before
	public void setUp() {
		// getInstance runs after setUp has cleared the helper's singleton, so rows stored by an
		// earlier test are not visible here.
		db = AgrinetDatabaseHelper.getInstance(TestSupport.setUp());
	}

	/** Each row as "title marks/total date". */
	static List<String> rows(ResultsActivity activity) {
		ListView list = activity.findViewById(R.id.lvResults);
		List<String> rows = new ArrayList<>();
		// The loop stops at once when the list has no adapter, which is how the empty case shows,
		// so rows then gives an empty list rather than failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// With a null convertView, getView builds a new row for each position, whether or not
			// the ListView has laid out any children.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.tvChapterTitle) + " " + text(row, R.id.tvMarkReceived) + "/" + text(row, R.id.tvMarkTotal)
				+ " " + text(row, R.id.tvDateTime));
		}
		return rows;
	}

	static ResultsActivity open() {
		return TestSupport.start(ResultsActivity.class, null);
	}

	static void as(String user, String password) {
		SharedPrefUtils.saveLoginCredentials(TestSupport.context(), user, password);
	}

	static String date(int result) {
		// Gives the DateTime of the result at that index in BackendStub's Results array; reset has
		// already turned its relative form into a time.
		return BackendStub.data().getAsJsonArray("Results").get(result).getAsJsonObject().get("DateTime").getAsString();
	}

	static void taken(int chapter, double marks, String when) {
		JsonObject r = new JsonObject();
		r.addProperty("Kind", "Chapter");
		r.addProperty("ID", chapter);
		r.addProperty("UserID", "farmer2");
		r.addProperty("Marks", marks);
		r.addProperty("DateTime", BackendStub.when(when));
		BackendStub.data().getAsJsonArray("Results").add(r);
	}

	@Test
	public void loginThenResultsCellShowsTheUsersResultsAndStoresThem() {
		// Home is paused before the tap. Its timer is then cancelled and the notice wait inside
		// tapCell returns at once.
		HomeActivity home = TestSupport.loginToHome("farmer2", "pass456").pause().get();
		ResultsActivity results = TestSupport.start(ResultsActivity.class, TestSupport.tapCell(home, 3));

		// farmer2 took chapter 1 twice (6 then 8 of 4 questions at 2 marks)
		assertEquals(Arrays.asList("Preparing a Boro rice seedbed 8.0/8.0 " + date(1)), rows(results));
		ListView list = results.findViewById(R.id.lvResults);
		View row = list.getAdapter().getView(0, null, list);
		// BackendStub.results takes Average and Best over every result for the chapter: (6 + 8) /
		// 2 = 7.0, and the maximum is 8. The row itself shows only the latest result, so the two
		// attempts give one row.
		assertEquals("Average: 7.0", text(row, R.id.tvAverage));
		assertEquals("Best: 8.0", text(row, R.id.tvBest));
		assertEquals(1, db.getResults(false).size());
	}

	@Test
	public void offlineOrOnAServerErrorTheStoredResultsShowAndNoneGivesTheToast() {
		as("farmer2", "pass456");
		// The rows shown online, which the offline and server-error cases must repeat.
		List<String> online = rows(open());

		TestSupport.online(false);
		assertEquals(online, rows(open()));
		TestSupport.online(true);
		// With no Results array, BackendStub's handler throws and answers 500. The screen must
		// then fall back to its stored rows.
		BackendStub.data().remove("Results");
		assertEquals(online, rows(open()));

		// Emptying the stored results and going offline leaves no source at all, so no adapter is
		// set and the NONE toast shows.
		db.replaceResults(new ArrayList<>());
		TestSupport.online(false);
		ResultsActivity none = open();
		assertNull(((ListView) none.findViewById(R.id.lvResults)).getAdapter());
		assertEquals(NONE, TestSupport.toast());
	}

	@Test
	public void filterNarrowsByTitleCategorySubCategoryOrDate() {
		as("farmer2", "pass456");
		taken(2, 1, "now-5d");
		taken(3, 0, "now-1d");
		ResultsActivity results = open();
		EditText filter = results.findViewById(R.id.tvFilter);
		// Each case pairs a filter text with the expected number of rows; farmer2 now has chapters
		// 1, 2 and 3. CROPS in upper case still finds two rows, so the match ignores case. The
		// first ten characters of when's output are the yyyy-MM-dd day. Empty text shows all three
		// rows.
		String[][] cases = {{"boro", "1"}, {"CROPS", "2"}, {"poultry", "1"}, {BackendStub.when("now-1d").substring(0, 10), "1"}, {"", "3"}};
		for (String[] c : cases) {
			filter.setText(c[0]);
			// c[0] is the failure message, so a failing case names its filter text.
			assertEquals(c[0], Integer.parseInt(c[1]), rows(results).size());
		}
	}
}
