/*
 * Covers the Downloads screen: listing the chapters BackendStub offers, filtering, and the per-row
 * options popup that downloads, reads, updates and deletes a chapter file. Helpers render rows
 * through the adapter and report which popup buttons are visible. stored() reads a chapter back
 * through QuizUtils, as the reader would. Outcomes are checked on toasts, AgrinetDatabaseHelper's
 * chapter records, the file under FileUtils.getDirectoryPath(), AppState.chapterIds and
 * AppState.contentId.
 */
package com.jalroza.agrinet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.FileUtils;
import com.jalroza.agrinet.utils.QuizUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jalroza.agrinet.TestSupport.text;

@RunWith(RobolectricTestRunner.class)
public class DownloadsJobTest {
	AgrinetDatabaseHelper db;

	@Before
	public void setUp() {
		TestSupport.setUp();
		db = AgrinetDatabaseHelper.getInstance(TestSupport.context());
		// AppState is static and survives between tests, so chapterIds and monthlyQuizMode are
		// cleared before each one.
		AppState.chapterIds = null;
		AppState.monthlyQuizMode = false;
	}

	static DownloadsActivity open() {
		return TestSupport.start(DownloadsActivity.class, null);
	}

	static ListView list(DownloadsActivity activity) {
		return activity.findViewById(R.id.lvUpdate);
	}

	static View row(DownloadsActivity activity, int i) {
		ListView lv = list(activity);
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Taps the row at i and returns the options popup's content view. */
	static View options(DownloadsActivity activity, View row, int i) {
		list(activity).performItemClick(row, i, i);
		View popup = TestSupport.popup();
		// The popup's title must name the tapped row, so a click that lands on another item fails
		// here.
		assertEquals(text(row, R.id.tvName), text(popup, R.id.popupTitle));
		return popup;
	}

	static List<Integer> shown(View popup) {
		// Visibility of Read, Download, Update, Delete and Close, in that order, compared against
		// View constants such as GONE and VISIBLE.
		Integer[] visible = new Integer[5];
		int[] ids = {R.id.btnRead, R.id.btnDownload, R.id.btnUpdate, R.id.btnDelete, R.id.btnClose};
		for (int i = 0; i < ids.length; i++) visible[i] = popup.findViewById(ids[i]).getVisibility();
		return Arrays.asList(visible);
	}

	/** The stored chapter file's text, decrypted by the app, as the reader gets it. */
	String stored(int chapterId) {
		// getHtmlContent reads the chapter named by AppState.contentId, so this sets it first and
		// leaves it changed.
		AppState.contentId = chapterId;
		return QuizUtils.getHtmlContent(TestSupport.context());
	}

	@Test
	public void loginHomeDownloadsDownloadOpensReader() {
		HomeActivity home = TestSupport.loginToHome(TestSupport.USER, TestSupport.PASSWORD).pause().get();
		// Home is paused as it would be beneath the new screen. Cell 2 opens Downloads.
		DownloadsActivity downloads = TestSupport.start(DownloadsActivity.class, TestSupport.tapCell(home, 2));

		assertEquals(3, list(downloads).getAdapter().getCount());
		View first = row(downloads, 0);
		assertEquals("Preparing a Boro rice seedbed", text(first, R.id.tvName));
		assertEquals("Crops -> Rice", text(first, R.id.tvUpdateCatSubCat));
		assertFalse(text(first, R.id.tvUpdateDate).isEmpty());
		assertEquals(View.INVISIBLE, first.findViewById(R.id.ivIsLocallyAvailable).getVisibility());
		EditText filter = downloads.findViewById(R.id.tvFilter);
		// Upper-case POULTRY still matches a chapter whose name lacks the word, so the filter
		// ignores case and looks past the name.
		filter.setText("POULTRY");
		assertEquals(1, list(downloads).getAdapter().getCount());
		assertEquals("Vaccinating layer chickens", text(row(downloads, 0), R.id.tvName));
		filter.setText("");
		assertEquals(3, list(downloads).getAdapter().getCount());

		View popup = options(downloads, first, 0);
		// A chapter not yet stored offers only Download and Close.
		assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE), shown(popup));
		popup.findViewById(R.id.btnClose).performClick();
		assertFalse(shadowOf(downloads.getApplication()).getLatestPopupWindow().isShowing());
		popup = options(downloads, first, 0);
		popup.findViewById(R.id.btnDownload).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// The download runs in the background. idle() lets it finish, after which the progress
		// dialog is gone.
		TestSupport.idle();

		assertFalse(progress.isShowing());
		assertEquals("Chapter saved successfully", TestSupport.toast());
		String[] file = db.getChapterFileInfo(1);
		File saved = new File(FileUtils.getDirectoryPath() + file[0]);
		assertTrue(saved.exists());
		// The file on disk lacks the plain word while stored() returns the full heading, so the
		// chapter is written encoded and decoded on reading.
		assertFalse(new String(readAll(saved)).contains("seedbed"));
		assertTrue(stored(1).contains("<h2>Preparing a Boro rice seedbed</h2>"));
		assertEquals(Arrays.asList(1), AppState.chapterIds);
		// The row rendered before the download now shows the stored tick.
		assertEquals(View.VISIBLE, first.findViewById(R.id.ivIsLocallyAvailable).getVisibility());
		assertEquals(ChapterReadActivity.class, TestSupport.nextStarted(downloads));
		assertEquals(1, AppState.contentId);
		assertEquals("Preparing a Boro rice seedbed", AppState.contentTitle);
	}

	static byte[] readAll(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void storedChapterReadUpdateDelete() {
		// The second chapter is stored before the screen under test opens.
		TestSupport.download(null, 1);
		DownloadsActivity downloads = open();
		View row = row(downloads, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ivIsLocallyAvailable).getVisibility());
		View popup = options(downloads, row, 1);
		// A stored chapter offers Read, Update, Delete and Close but not Download.
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE), shown(popup));
		popup.findViewById(R.id.btnRead).performClick();
		assertEquals(ChapterReadActivity.class, TestSupport.nextStarted(downloads));
		assertEquals(2, AppState.contentId);

		// The server's HtmlContent is changed so the update shows in the stored file. One file
		// remains afterwards, so an update replaces the file rather than adding one.
		BackendStub.data().getAsJsonArray("Chapters").get(1).getAsJsonObject().addProperty("HtmlContent", "<p>Sow by 30 November.</p>");
		options(downloads, row, 1).findViewById(R.id.btnUpdate).performClick();
		TestSupport.idle();
		assertEquals("The chapter has been updated", TestSupport.toast());
		assertEquals("<p>Sow by 30 November.</p>", stored(2));
		assertEquals(1, db.getChapterFileNames().size());

		String file = db.getChapterFileInfo(2)[0];
		options(downloads, row, 1).findViewById(R.id.btnDelete).performClick();
		assertEquals("The chapter has been deleted", TestSupport.toast());
		assertFalse(new File(FileUtils.getDirectoryPath() + file).exists());
		// With the only stored chapter deleted, getChapterServerIds returns null rather than an
		// empty list.
		assertNull(db.getChapterServerIds());
		// Delete restarts the Downloads screen, and the new instance shows the row as not stored.
		Intent again = shadowOf(downloads).getNextStartedActivity();
		assertEquals(DownloadsActivity.class.getName(), again.getComponent().getClassName());
		downloads = TestSupport.start(DownloadsActivity.class, again);
		row = row(downloads, 1);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.ivIsLocallyAvailable).getVisibility());
		assertEquals(View.VISIBLE, options(downloads, row, 1).findViewById(R.id.btnDownload).getVisibility());
	}

	@Test
	public void offlineListsTheStoredChaptersOnly() {
		TestSupport.download(null, 2);
		TestSupport.online(false);
		DownloadsActivity downloads = open();
		// Offline, only stored chapters are listed; here that is chapter 3 alone.
		assertEquals(1, list(downloads).getAdapter().getCount());
		View row = row(downloads, 0);
		assertEquals("Vaccinating layer chickens", text(row, R.id.tvName));
		assertEquals(View.VISIBLE, row.findViewById(R.id.ivIsLocallyAvailable).getVisibility());
		options(downloads, row, 0).findViewById(R.id.btnUpdate).performClick();
		assertEquals("Please connect to internet", TestSupport.toast());
		// The refused offline update leaves chapter 3 stored.
		assertEquals(Arrays.asList(3), db.getChapterServerIds());
	}

	@Test
	public void failedDownloadShowsItsErrorAndMarksNothing() {
		DownloadsActivity downloads = open();
		JsonObject wheat = BackendStub.data().getAsJsonArray("Chapters").get(1).getAsJsonObject();
		// The list was loaded before these edits. Row 0 is therefore a chapter the server no
		// longer has, and row 1 asks for 9 questions, and each download fails with the code listed
		// for its row.
		wheat.addProperty("QuestionForUser", 9);
		BackendStub.data().getAsJsonArray("Chapters").remove(0);
		String[] errors = {"[103]", "[101]"};
		for (int i = 0; i < 2; i++) {
			View row = row(downloads, i);
			options(downloads, row, i).findViewById(R.id.btnDownload).performClick();
			TestSupport.idle();
			assertEquals("Chapter saving failed, please try again " + errors[i], TestSupport.toast());
			assertEquals(View.INVISIBLE, row.findViewById(R.id.ivIsLocallyAvailable).getVisibility());
			assertNull(TestSupport.nextStarted(downloads));
		}
		assertNull(db.getChapterServerIds());
		// After the failures chapterIds may be null or empty, and either passes.
		assertFalse(AppState.chapterIds != null && !AppState.chapterIds.isEmpty());
	}

	@Test
	public void emptyOfferToastsFromTheMainThread() {
		BackendStub.data().add("Chapters", new com.google.gson.JsonArray());
		// as on a device: the list is fetched on a worker thread
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			Thread worker = new Thread(r);
			worker.start();
			try {
				worker.join();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		DownloadsActivity downloads = open();
		assertEquals("List is empty", TestSupport.toast());
		// No adapter is set when the offer is empty.
		assertNull(list(downloads).getAdapter());
	}
}
