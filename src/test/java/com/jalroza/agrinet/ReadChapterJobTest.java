/*
 * Follows a chapter from download to reading. The tests browse down categories, sub-categories and
 * chapters through their filters, then search the WebView page with find-in-page. They delete
 * chapters by multi-select, fail on missing or damaged files, and try the quiz and query buttons.
 * The bottom sheet's reads, ratings and comments come last. Before each test the database helper
 * is fetched, AppState's chapter ids and quiz mode are reset and login credentials are saved.
 * Screens start either from the intent the previous screen launched or, through read, from
 * AppState's contentId and contentTitle with no intent. Robolectric shadows and reflection drive
 * what the test cannot tap directly.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalroza.agrinet.module.comments.NewCommentsActivity;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.FileUtils;
import com.jalroza.agrinet.utils.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jalroza.agrinet.TestSupport.text;
import static com.jalroza.agrinet.TestSupport.start;

@RunWith(RobolectricTestRunner.class)
public class ReadChapterJobTest {
	/**
	 * The reader wraps each chapter's HtmlContent in this head and foot before loading it, and the
	 * first test compares the whole page exactly.
	 */
	static final String HEAD = "<!DOCTYPE html>\n<html>\n<body>", FOOT = "</body>\n</html>";
	AgrinetDatabaseHelper db;

	@Before
	public void setUp() {
		TestSupport.setUp();
		db = AgrinetDatabaseHelper.getInstance(TestSupport.context());
		// AppState fields are static and outlive a test, so they are cleared here to keep one
		// test's chapter list and quiz mode out of the next.
		AppState.chapterIds = null;
		AppState.monthlyQuizMode = false;
		// logged in as LoginTask leaves it without "remember me"
		SharedPrefUtils.saveLoginCredentials(TestSupport.context(), TestSupport.USER, TestSupport.PASSWORD);
	}

	/**
	 * The reader is started with no intent and takes the chapter from AppState, so both fields
	 * must be set first.
	 */
	static ChapterReadActivity read(int chapterId, String title) {
		AppState.contentId = chapterId;
		AppState.contentTitle = title;
		return start(ChapterReadActivity.class, null);
	}

	/**
	 * Builds each row from the adapter rather than from laid-out children, so the names reflect
	 * the adapter's current, possibly filtered, contents.
	 */
	static List<String> names(ListView lv) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvName)).getText().toString());
		return names;
	}

	/** Filters by typing, checks what is left, clears the filter again and taps the named row. */
	static Intent filterAndTap(Activity activity, int filterId, int listId, String typed, List<String> left, String tap) {
		EditText filter = activity.findViewById(filterId);
		ListView lv = activity.findViewById(listId);
		// The unfiltered names are taken first, so after clearing the filter the list must match
		// them exactly, and the tap index comes from the full list.
		List<String> all = names(lv);
		filter.setText(typed);
		assertEquals(left, names(lv));
		filter.setText("");
		assertEquals(all, names(lv));
		int i = all.indexOf(tap);
		// The named row must be present in the full list, since indexOf gives -1 otherwise; the
		// returned intent is whatever the tap launched.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		return shadowOf(activity).getNextStartedActivity();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling the main looper runs work the click posted, such as dialogs or result handling,
		// before the test looks at the screen.
		TestSupport.idle();
	}

	/** Types into the find field and answers as WebView does: the count of matches in the loaded page. */
	static void find(ChapterReadActivity reader, String word) {
		((EditText) reader.findViewById(R.id.etSearch)).setText(word);
		WebView web = reader.findViewById(R.id.webView);
		// Tags become spaces so markup never counts and words on either side of a tag stay apart;
		// the word is quoted so it is taken literally, and (?i) ignores case.
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ");
		// The -1 limit keeps trailing empty pieces, so a match at the very end still counts: "a
		// seed b seed" splits into three pieces, giving 2. The count then goes to the WebView's
		// private find listener as a finished result.
		int count = page.split("(?i)" + Pattern.quote(word), -1).length - 1;
		((WebView.FindListener) ReflectionHelpers.getField(web, "mFindListener")).onFindResultReceived(0, count, true);
	}

	@Test
	public void loginDownloadThenReadThroughCategoriesWithFindInPage() {
		// stored in lower case, shown capitalized; the tap must hand on the stored name
		BackendStub.data().getAsJsonArray("Chapters").get(0).getAsJsonObject().addProperty("SubCategoryName", "rice");
		// Login runs through the real login screen; Home is paused before its third cell opens the
		// downloads screen, which downloads offers 0, 1 and 2.
		HomeActivity home = TestSupport.loginToHome(TestSupport.USER, TestSupport.PASSWORD).pause().get();
		TestSupport.download(TestSupport.tapCell(home, 2), 0, 1, 2);
		CategoriesActivity categories = start(CategoriesActivity.class, TestSupport.tapCell(home, 0));
		// "LIVE" leaves only "Livestock", so the filter ignores case, and "Crops" is then tapped
		// from the full list.
		Intent next = filterAndTap(categories, R.id.subCatFilter, R.id.lvSubCat, "LIVE", Arrays.asList("Livestock"), "Crops");
		SubCategoriesActivity subCategories = start(SubCategoriesActivity.class, next);
		assertEquals(Arrays.asList("Rice", "Wheat"), names(subCategories.findViewById(R.id.lvSubCat)));
		next = filterAndTap(subCategories, R.id.subCatFilter, R.id.lvSubCat, "wh", Arrays.asList("Wheat"), "Rice");
		ChaptersActivity chapters = start(ChaptersActivity.class, next);
		// "wheat" matches no chapter title under Rice, so the filtered list is empty.
		next = filterAndTap(chapters, R.id.chapterFilter, R.id.lvChapters, "wheat", Arrays.asList(), "Preparing a Boro rice seedbed");
		ChapterReadActivity reader = start(ChapterReadActivity.class, next);

		assertEquals("Preparing a Boro rice seedbed", reader.getSupportActionBar().getTitle());
		String html = BackendStub.data().getAsJsonArray("Chapters").get(0).getAsJsonObject().get("HtmlContent").getAsString();
		// The loaded page must be exactly the chapter's HtmlContent between HEAD and FOOT.
		assertEquals(HEAD + html + FOOT, shadowOf((WebView) reader.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);

		click(reader, R.id.toolbarLLSearch);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.etSearch).getVisibility());
		find(reader, "seed");
		assertEquals("3 matches found!", text(reader, R.id.tvMatchCnt));
		// With 3 matches the next-match control shows; with one it is hidden, so stepping is
		// offered only when there is more than one match.
		assertEquals(View.VISIBLE, reader.findViewById(R.id.tvNextMatched).getVisibility());
		click(reader, R.id.tvNextMatched);
		find(reader, "polythene");
		assertEquals("1 matches found!", text(reader, R.id.tvMatchCnt));
		assertEquals(View.GONE, reader.findViewById(R.id.tvNextMatched).getVisibility());
		find(reader, "wheat");
		assertEquals("No match found!", text(reader, R.id.tvMatchCnt));
		// Toggling search off hides the field and the count and empties the field, so the next
		// search starts blank.
		click(reader, R.id.toolbarLLSearch);
		assertEquals(View.GONE, reader.findViewById(R.id.etSearch).getVisibility());
		assertEquals("", text(reader, R.id.etSearch));
		assertEquals(View.GONE, reader.findViewById(R.id.tvMatchCnt).getVisibility());
	}

	@Test
	public void readWithNoChapterOffersDownloads() {
		// Nothing is downloaded, so the categories screen shows a popup whose button leads to
		// DownloadsActivity.
		CategoriesActivity categories = start(CategoriesActivity.class, null);
		TestSupport.popup().findViewById(R.id.btnGoToDownload).performClick();
		assertEquals(DownloadsActivity.class, TestSupport.nextStarted(categories));
	}

	@Test
	public void longPressSelectsChaptersAndDeletesThem() {
		JsonArray offer = BackendStub.data().getAsJsonArray("Chapters");
		// deepCopy keeps the first chapter unchanged while the copy gets a new ID and title; the
		// copy becomes offer index 3, downloaded together with indices 0 and 1.
		JsonObject second = offer.get(0).getAsJsonObject().deepCopy();
		second.addProperty("ChapterID", 4);
		second.addProperty("ChapterTitle", "Transplanting Boro rice");
		offer.add(second);
		TestSupport.download(null, 0, 1, 3);
		AppState.category = "Crops";
		AppState.subCategory = "Rice";
		// With category and sub-category in AppState and no intent, the list holds both Crops/Rice
		// chapters.
		ChaptersActivity chapters = start(ChaptersActivity.class, null);
		ListView lv = chapters.findViewById(R.id.lvChapters);
		assertEquals(Arrays.asList("Preparing a Boro rice seedbed", "Transplanting Boro rice"), names(lv));

		lv.setItemChecked(0, true);
		lv.setItemChecked(1, true);
		// The choice action mode and its callback are private ListView fields, read by reflection
		// because there is no action bar to tap; the title follows every check change.
		ActionMode mode = ReflectionHelpers.getField(lv, "mChoiceActionMode");
		assertEquals("2 items selected", mode.getTitle().toString());
		lv.setItemChecked(1, false);
		assertEquals("1 items selected", mode.getTitle().toString());
		// Row 1 is checked again so the delete covers both chapters, matching " 2 selected
		// chapters" in the confirmation popup.
		lv.setItemChecked(1, true);
		AbsListView.MultiChoiceModeListener callback = ReflectionHelpers.getField(lv, "mMultiChoiceModeCallback");
		callback.onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_delete));
		View popup = TestSupport.popup();
		assertTrue(((TextView) popup.findViewById(R.id.tvInfo)).getText().toString().contains(" 2 selected chapters"));
		// File names are read before deleting, because the chapter rows they come from are removed
		// by the delete.
		String[] files = {db.getChapterFileInfo(1)[0], db.getChapterFileInfo(4)[0]};
		popup.findViewById(R.id.btnDelete).performClick();

		assertEquals("2 chapters has been deleted successfully", TestSupport.toast());
		assertEquals(0, lv.getAdapter().getCount());
		EditText filter = chapters.findViewById(R.id.chapterFilter);
		// Typing and clearing the filter rebuilds the list from its source, which must also be
		// empty, not only the rows shown.
		filter.setText("boro");
		filter.setText("");
		assertEquals(0, lv.getAdapter().getCount());
		// Only chapter 2, downloaded from offer index 1, remains, and the files of both deleted
		// chapters are gone from disk.
		assertEquals(Arrays.asList(2), db.getChapterServerIds());
		for (String file : files) assertFalse(new File(FileUtils.getDirectoryPath() + file).exists());
	}

	@Test
	public void missingOrDamagedChapterToastsAndGoesHome() throws IOException {
		TestSupport.download(null, 0);
		// Appending one byte damages chapter 1's file, and chapter 2 was never downloaded, so the
		// loop covers both a damaged and a missing chapter.
		try (FileWriter out = new FileWriter(FileUtils.getDirectoryPath() + db.getChapterFileInfo(1)[0], true)) {
			out.write("x");
		}
		for (int id : new int[]{1, 2}) {
			ChapterReadActivity reader = read(id, "any");
			assertEquals("Cannot find the chapter or it is corrupted", TestSupport.toast());
			assertEquals(HomeActivity.class, TestSupport.nextStarted(reader));
			assertTrue(reader.isFinishing());
		}
		// The Reads count of the second offered chapter is checked after both failed opens.
		assertEquals(12, BackendStub.data().getAsJsonArray("Chapters").get(1).getAsJsonObject().get("Reads").getAsInt());
	}

	@Test
	public void quizButtonOnlyWithAQuizQueryAndOfflineNoSheet() {
		// Offers 0 and 2 are downloaded, so chapter 3 can be opened later while offline.
		TestSupport.download(null, 0, 2);
		ChapterReadActivity reader = read(1, "Preparing a Boro rice seedbed");
		click(reader, R.id.toolbarLLQuery);
		Intent query = shadowOf(reader).getNextStartedActivity();
		// The Query button opens QueryListActivity; the quiz button first shows a popup whose
		// start button opens QuizActivity.
		assertEquals(QueryListActivity.class.getName(), query.getComponent().getClassName());
		click(reader, R.id.toolbarLLQuiz);
		TestSupport.popup().findViewById(R.id.btnStart).performClick();
		assertEquals(QuizActivity.class, TestSupport.nextStarted(reader));

		// Offline, chapter 3 hides the quiz button and the sheet button, while the query button
		// stays.
		TestSupport.online(false);
		reader = read(3, "Vaccinating layer chickens");
		assertEquals(View.GONE, reader.findViewById(R.id.toolbarLLQuiz).getVisibility());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.toolbarLLQuery).getVisibility());
		assertEquals(View.GONE, reader.findViewById(R.id.btnFloat).getVisibility());
	}

	/** Opens NewCommentsActivity from the reader's intent, submits the text, hands the result back; the editor is returned. */
	static NewCommentsActivity comment(ChapterReadActivity reader, String prefilled, String typed) {
		// The reader starts the editor for a result, so the same intent is used to start the
		// editor and to return its result.
		Intent started = shadowOf(reader).getNextStartedActivityForResult().intent;
		NewCommentsActivity editor = start(NewCommentsActivity.class, started);
		assertEquals(prefilled, text(editor, R.id.etNewComments));
		((EditText) editor.findViewById(R.id.etNewComments)).setText(typed);
		click(editor, R.id.btnSubmit);
		// The result goes back to the reader only when the editor finished; a refused submit
		// leaves it open and hands nothing back.
		if (editor.isFinishing())
			shadowOf(reader).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		TestSupport.idle();
		return editor;
	}

	static View row(RecyclerView comments, int position, int id) {
		// Rows are fetched by adapter position from the RecyclerView's view holders; position 0 is
		// the header that opens a new comment.
		return comments.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
	}

	static JsonObject storedComment(String text) {
		// Comments are matched on their EvaluationValue text; null means no stored comment has it.
		for (JsonElement c : BackendStub.data().getAsJsonArray("Comments"))
			if (c.getAsJsonObject().get("EvaluationValue").getAsString().equals(text)) return c.getAsJsonObject();
		return null;
	}

	@Test
	public void sheetShowsReadsRatingsAndCommentsAndTakesOwnComments() {
		TestSupport.download(null, 0);
		ChapterReadActivity reader = read(1, "Preparing a Boro rice seedbed");
		click(reader, R.id.btnFloat);
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertEquals("Total read: 58 times", ((TextView) sheet.findViewById(R.id.tvReadCount)).getText().toString());
		TextView rating = sheet.findViewById(R.id.tvRatingsTitle);
		assertEquals("Avg. rating: 4.0 | Total rated:1 user", rating.getText().toString());
		// Posting before a rating is chosen only shows a toast.
		sheet.findViewById(R.id.tvPostRating).performClick();
		assertEquals("Please select rating level first!", TestSupport.toast());
		((RatingBar) sheet.findViewById(R.id.ratingBar)).setRating(5);
		// Posting 5 next to the single rating of 4 gives (4 + 5) / 2 = 4.5 over 2 users.
		sheet.findViewById(R.id.tvPostRating).performClick();
		TestSupport.idle();
		assertEquals("Rating done!", TestSupport.toast());
		assertEquals("Avg. rating: 4.5 | Total rated:2 user", rating.getText().toString());

		RecyclerView comments = sheet.findViewById(R.id.mRecyclerView);
		assertEquals("Very useful, my seedlings did well.", ((TextView) row(comments, 1, R.id.tvComment)).getText().toString());
		// This comment belongs to another user, so its edit/delete icon is hidden.
		assertEquals(View.GONE, row(comments, 1, R.id.ivEditDelete).getVisibility());

		row(comments, 0, R.id.headerLayout).performClick();
		TestSupport.idle();
		// A blank "  " sets an error on the field and keeps the editor open, so comment hands no
		// result back.
		NewCommentsActivity editor = comment(reader, "", "  ");
		assertEquals(editor.getString(R.string.enter_com), ((EditText) editor.findViewById(R.id.etNewComments)).getError().toString());
		assertFalse(editor.isFinishing());
		row(comments, 0, R.id.headerLayout).performClick();
		TestSupport.idle();
		comment(reader, "", "My seedbed worked");
		// The new comment appears at position 1, straight under the header, and is also stored in
		// the backend.
		assertEquals("My seedbed worked", ((TextView) row(comments, 1, R.id.tvComment)).getText().toString());
		assertEquals("farmer1", storedComment("My seedbed worked").get("UserID").getAsString());

		row(comments, 1, R.id.ivEditDelete).performClick();
		TestSupport.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnEdit).performClick();
		TestSupport.idle();
		// Editing opens the editor prefilled with the old text, and the edited comment is stored
		// with IsApproved "No".
		comment(reader, "My seedbed worked", "My seedbed worked well");
		assertEquals("My seedbed worked well", ((TextView) row(comments, 1, R.id.tvComment)).getText().toString());
		assertEquals("No", storedComment("My seedbed worked well").get("IsApproved").getAsString());

		row(comments, 1, R.id.ivEditDelete).performClick();
		TestSupport.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
		TestSupport.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertNull(storedComment("My seedbed worked well"));
		assertEquals(2, comments.getAdapter().getItemCount());
		assertEquals("Very useful, my seedlings did well.", ((TextView) row(comments, 1, R.id.tvComment)).getText().toString());
	}
}
