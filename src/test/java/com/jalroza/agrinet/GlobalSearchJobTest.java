/*
 * Robolectric tests of the global search screen. setUp logs in, clears the static AppState quiz
 * mode and chapter ids, and builds GlobalSearchActivity. search() fills the bar and clicks the
 * button beside it; tap() sends a down and up touch to one result row. Online, a search must list
 * a chapter and then a notice: tapping the notice shows its text, and tapping the chapter offers a
 * download that opens the reader. Offline, a search in other letter case must still find the
 * stored chapter and notice.
 */
package com.jalroza.agrinet;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalroza.agrinet.utils.AppState;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jalroza.agrinet.TestSupport.popup;
import static com.jalroza.agrinet.TestSupport.text;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchJobTest {
	GlobalSearchActivity activity;

	@Before
	public void setUp() {
		TestSupport.setUp();
		TestSupport.loggedIn();
		// AppState fields are static, so they are reset here to stop values from other tests
		// changing how the screen behaves.
		AppState.monthlyQuizMode = false;
		AppState.chapterIds = null;
		activity = Robolectric.buildActivity(GlobalSearchActivity.class).setup().get();
	}

	void search(String word) {
		EditText bar = activity.findViewById(R.id.etSearchBar);
		bar.setText(word);
		((ViewGroup) bar.getParent()).getChildAt(1).performClick();
		TestSupport.idle();
	}

	RecyclerView results() {
		return activity.findViewById(R.id.rvSearchResults);
	}

	View row(int i) {
		// findViewByPosition returns null for a row that is not laid out; the tests only use rows
		// 0 and 1.
		return results().getLayoutManager().findViewByPosition(i);
	}

	/** A finger tap on result i, as RecyclerItemTouchListener receives it (a second apart: no double tap). */
	void tap(int i) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View child = row(i);
		// Two pixels inside the row's top-left corner, in the RecyclerView's own coordinates, so
		// the touch lands on that row.
		float x = child.getLeft() + 2, y = child.getTop() + 2;
		long t = SystemClock.uptimeMillis();
		results().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down, at the same point, well inside Android's
		// long-press timeout, so it reads as a plain tap.
		results().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		TestSupport.idle();
	}

	@Test
	public void onlineSearchListsChaptersAndNoticesAndATapDownloadsReadsOrShowsTheNotice() {
		search("rice");
		assertEquals(2, results().getAdapter().getItemCount());
		assertEquals(View.GONE, activity.findViewById(R.id.emptyRv).getVisibility());
		assertEquals("Preparing a Boro rice seedbed", text(row(0), R.id.tvTitle));
		assertEquals("Chapter", text(row(0), R.id.tvDescription));
		// Before any download the local-copy mark is INVISIBLE, not GONE, so the row keeps its
		// space.
		assertEquals(View.INVISIBLE, row(0).findViewById(R.id.ivIsLocallyAvailable).getVisibility());
		assertEquals("Boro seed distribution", text(row(1), R.id.tvTitle));
		assertEquals("Notice", text(row(1), R.id.tvDescription));

		tap(1);
		assertEquals("Boro seed distribution", text(popup(), R.id.popupTitle));
		assertTrue(text(popup(), R.id.tvNoticeText).startsWith("Free Boro rice seed"));

		tap(0);
		assertEquals("Preparing a Boro rice seedbed", text(popup(), R.id.popupTitle));
		// A chapter that has not been downloaded yet offers Download but not Read.
		assertEquals(View.GONE, popup().findViewById(R.id.btnRead).getVisibility());
		popup().findViewById(R.id.btnDownload).performClick();
		TestSupport.idle();
		assertEquals("Chapter saved successfully", TestSupport.toast());
		// A successful download both toasts and starts the reader.
		assertEquals(ChapterReadActivity.class, TestSupport.nextStarted(activity));

		search("rice");
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.ivIsLocallyAvailable).getVisibility());
		// After the download, a new search shows the row as stored and with the book icon.
		assertEquals(R.drawable.ic_book, shadowOf(((ImageView) row(0).findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
		// contentId is zeroed first, so the check that the tap sets it to 1 cannot pass on a stale
		// value.
		AppState.contentId = 0;
		tap(0);
		assertEquals(ChapterReadActivity.class, TestSupport.nextStarted(activity));
		assertEquals(1, AppState.contentId);
		assertEquals("Preparing a Boro rice seedbed", AppState.contentTitle);
	}

	@Test
	public void offlineSearchFindsStoredChaptersAndNoticesOrShowsTheEmptyText() {
		// While still online, the notice is opened and the chapter downloaded; together these are
		// what leave both for the offline search.
		search("boro");
		tap(1);
		tap(0);
		popup().findViewById(R.id.btnDownload).performClick();
		TestSupport.idle();
		TestSupport.online(false);

		// Upper case on purpose: the offline match must ignore case to find the "Boro" titles.
		search("BORO");
		assertEquals(2, results().getAdapter().getItemCount());
		assertEquals("Preparing a Boro rice seedbed", text(row(0), R.id.tvTitle));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.ivIsLocallyAvailable).getVisibility());
		assertEquals("Boro seed distribution", text(row(1), R.id.tvTitle));
		tap(1);
		assertTrue(text(popup(), R.id.tvNoticeText).startsWith("Free Boro rice seed"));

		// Nothing stored matches "jute", so the list is empty and the empty view shows.
		search("jute");
		assertEquals(0, results().getAdapter().getItemCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyRv).getVisibility());
	}
}
