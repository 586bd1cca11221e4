/*
 * Runs the chapter quiz end to end. start() downloads chapter 1, opens the reader and starts the
 * quiz through its popup. answer() ticks options through each box's ContentEntry tag, and submit()
 * confirms twice and opens the submission screen with the intent the finishing quiz started. Tests
 * then check marks, per-option highlighting, the unsent rows in AgrinetDatabaseHelper and the
 * record posted to BackendStub's Results.
 */
package com.jalroza.agrinet;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalroza.agrinet.model.ChapterGroup;
import com.jalroza.agrinet.model.ContentEntry;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jalroza.agrinet.TestSupport.popup;
import static com.jalroza.agrinet.TestSupport.text;

/** Job: the chapter quiz, from the reader's Quiz button to the stored and sent result. */
@RunWith(RobolectricTestRunner.class)
public class ChapterQuizJobTest {
	AgrinetDatabaseHelper db;
	/**
	 * Set by start(). submit() and the pause and resume steps use it, so they must come after
	 * start().
	 */
	ActivityController<QuizActivity> quiz;

	@Before
	public void setUp() {
		db = AgrinetDatabaseHelper.getInstance(TestSupport.setUp());
		TestSupport.loggedIn();
		// AppState outlives a test's app: drop what earlier tests left
		AppState.monthlyQuizMode = false;
		AppState.pageIndex = 0;
	}

	/** Downloads → chapter 1 → Download → the reader → Quiz → Start. */
	QuizActivity start() {
		// Row 0 of the Downloads list is chapter 1, as the sent ID 1 in the first test confirms.
		DownloadsActivity downloads = TestSupport.download(null, 0);
		ChapterReadActivity reader = TestSupport.start(ChapterReadActivity.class, shadowOf(downloads).getNextStartedActivity());
		reader.findViewById(R.id.toolbarLLQuiz).performClick();
		popup().findViewById(R.id.btnStart).performClick();
		// The quiz is kept as a controller rather than a bare activity, so later steps can pause,
		// resume and destroy it.
		quiz = Robolectric.buildActivity(QuizActivity.class, shadowOf(reader).getNextStartedActivity()).setup();
		return quiz.get();
	}

	/** Ticks the correct options of the question on screen, or one wrong option. */
	static void answer(QuizActivity q, boolean right) {
		LinearLayout options = q.findViewById(R.id.llQuestionOptionsHolder);
		for (int i = 0; i < options.getChildCount(); i++) {
			View box = options.getChildAt(i);
			// Boxes whose correct flag differs from right are skipped. With right true every
			// correct option is ticked; with right false only the first wrong option is ticked,
			// and the method returns.
			if (((ContentEntry) box.getTag()).getCorrect() != right) continue;
			box.performClick();
			if (!right) return;
		}
	}

	/** Submit in the options popup, then in the confirmation; the submission screen it opens. */
	QuizSubmissionActivity submit() {
		QuizActivity q = quiz.get();
		// The first Submit belongs to the options popup and the second to the confirmation that
		// follows, so popup() is read afresh each time.
		popup().findViewById(R.id.btnSubmit).performClick();
		popup().findViewById(R.id.btnSubmit).performClick();
		assertTrue(q.isFinishing());
		Intent next = shadowOf(q).getNextStartedActivity();
		// The finished quiz is destroyed before the submission screen starts.
		quiz.destroy();
		return TestSupport.start(QuizSubmissionActivity.class, next);
	}

	static JsonObject lastSent() {
		JsonArray all = BackendStub.data().getAsJsonArray("Results");
		return all.get(all.size() - 1).getAsJsonObject();
	}

	@Test
	public void quizFromTheReaderIsMarkedStoredSentAndListedInResults() {
		QuizActivity q = start();
		assertEquals("1", text(q, R.id.tvQuestionCurrentNum));
		assertEquals("4", text(q, R.id.tvQuestionTotalNum));
		// Question 1 gets a wrong tick and questions 2 to 4 get the right ones, so 3 of 4 count as
		// correct.
		answer(q, false);
		for (int n = 2; n <= 4; n++) {
			q.findViewById(R.id.ivNextQuestion).performClick();
			assertEquals("" + n, text(q, R.id.tvQuestionCurrentNum));
			answer(q, true);
		}
		// Back to question 3, then Next twice. The Next past question 4 opens the options popup
		// instead of a fifth question, and its unanswered warning stays hidden because all four
		// are answered.
		q.findViewById(R.id.ivPreviousQuestion).performClick();
		assertEquals("3", text(q, R.id.tvQuestionCurrentNum));
		q.findViewById(R.id.ivNextQuestion).performClick();
		q.findViewById(R.id.ivNextQuestion).performClick();
		assertEquals(View.GONE, popup().findViewById(R.id.tvIsAllQAnswered).getVisibility());
		QuizSubmissionActivity s = submit();

		// Three correct out of four gives 6.0 of 8.0, so each question is worth 2.0 in this
		// chapter.
		assertEquals("6.0", text(s, R.id.tvMarkReceived));
		assertEquals("8.0", text(s, R.id.tvMarkTotal));
		LinearLayout rows = s.findViewById(R.id.llQuestions);
		assertEquals(4, rows.getChildCount());
		int green = s.getResources().getColor(R.color.lightGreen);
		for (int r = 0; r < 4; r++) {
			LinearLayout options = rows.getChildAt(r).findViewById(R.id.llQuestionOptionsHolder);
			boolean ticksAreTheHighlighted = true;
			for (int i = 0; i < options.getChildCount(); i++) {
				CheckBox box = (CheckBox) options.getChildAt(i);
				// An option counts as highlighted when its background is a ColorDrawable in
				// lightGreen. A question matches when its ticked boxes are exactly the highlighted
				// ones.
				boolean correct = box.getBackground() instanceof ColorDrawable && ((ColorDrawable) box.getBackground()).getColor() == green;
				if (box.isChecked() != correct) ticksAreTheHighlighted = false;
			}
			// the first question got a wrong tick, the others exactly the correct ones
			assertEquals(r != 0, ticksAreTheHighlighted);
			assertFalse(text(rows.getChildAt(r), R.id.tvDescription).trim().isEmpty());
		}

		JsonObject sent = lastSent();
		assertEquals(TestSupport.USER, sent.get("UserID").getAsString());
		// The posted record carries chapter id 1 and 6.0 marks, and no unsent row remains, so the
		// result went out online instead of being kept.
		assertEquals(1, sent.get("ID").getAsInt());
		assertEquals(6.0, sent.get("Marks").getAsDouble(), 0);
		assertTrue(db.getResults(true).isEmpty());

		s.findViewById(R.id.btnGoToResults).performClick();
		ResultsActivity results = TestSupport.start(ResultsActivity.class, shadowOf(s).getNextStartedActivity());
		ListView lv = results.findViewById(R.id.lvResults);
		// getView renders the first row directly, without waiting for the ListView to lay out.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("Preparing a Boro rice seedbed", text(row, R.id.tvChapterTitle));
		assertEquals("6.0", text(row, R.id.tvMarkReceived));
	}

	@Test
	public void optionsPopupWarnsAndRevisionListLeadsBackBackStaysInTheQuiz() {
		QuizActivity q = start();
		// Question 1 is marked for revision before it is answered, and the mark stays set.
		q.findViewById(R.id.add_to_revise_list).performClick();
		answer(q, true);
		// the mark toggles: set and cleared again on question 2
		q.findViewById(R.id.ivNextQuestion).performClick();
		q.findViewById(R.id.add_to_revise_list).performClick();
		q.findViewById(R.id.add_to_revise_list).performClick();
		q.findViewById(R.id.ivPreviousQuestion).performClick();
		// Both the down and the up of Back are dispatched, and the quiz must stay open rather than
		// finish.
		q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(q.isFinishing());

		// Previous on the first question: the options popup, warning that not all are answered
		q.findViewById(R.id.ivPreviousQuestion).performClick();
		assertEquals(View.VISIBLE, popup().findViewById(R.id.tvIsAllQAnswered).getVisibility());
		popup().findViewById(R.id.btnRevisionList).performClick();
		Intent intent = shadowOf(q).getNextStartedActivity();
		List<String> prefixes = new ArrayList<>();
		// Each entry is compared only by its part before the first colon.
		for (Object entry : (List<?>) intent.getSerializableExtra("list")) prefixes.add(((String) entry).split(":")[0]);
		// "0": unanswered 2, 3, 4; "1": marked 1
		assertEquals(Arrays.asList("0", "2", "3", "4", "1", "1"), prefixes);

		// The quiz is paused while UnansweredActivity is on top and resumed after that activity
		// finishes, which is when it moves to the chosen question.
		quiz.pause();
		UnansweredActivity list = Robolectric.buildActivity(UnansweredActivity.class, intent).setup().get();
		ListView lv = list.findViewById(R.id.unansweredList);
		// Item 2 is the entry with prefix 3, after the 0 header and question 2. The resumed quiz
		// therefore shows question 3.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		assertTrue(list.isFinishing());
		quiz.resume();
		assertEquals("3", text(q, R.id.tvQuestionCurrentNum));

		RoboMenu menu = new RoboMenu(q);
		// onCreateOptionsMenu fills the RoboMenu so that action_options can be selected directly.
		q.onCreateOptionsMenu(menu);
		q.onOptionsItemSelected(menu.findItem(R.id.action_options));
		popup().findViewById(R.id.btnResume).performClick();
		// Resume only closes the popup and leaves the quiz where it was.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		q.onOptionsItemSelected(menu.findItem(R.id.action_options));
		// Only question 1 is answered. submit() still sees the quiz finish, and the toast records
		// that questions were left unanswered.
		submit();
		assertEquals("You don't answer all questions", TestSupport.toast());
	}

	@Test
	public void offlineResultIsStoredAndSentOnReconnection() {
		QuizActivity q = start();
		answer(q, true);
		// Offline after answering question 1 only. Previous on question 1 opens the options popup
		// that submit() expects.
		TestSupport.online(false);
		q.findViewById(R.id.ivPreviousQuestion).performClick();
		QuizSubmissionActivity s = submit();
		// One correct answer at 2.0 per question gives 2.0.
		assertEquals("2.0", text(s, R.id.tvMarkReceived));
		assertEquals("Your result will be sent when you'll be online", TestSupport.toast());
		assertEquals(1, db.getResults(true).size());
		// before counts the server's Results, so the reconnection can be seen to add exactly one.
		int before = BackendStub.data().getAsJsonArray("Results").size();

		TestSupport.online(true);
		// The broadcast is sent through the submission screen's context, and the app's receiver
		// must send the stored row.
		s.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idle();
		assertEquals(before + 1, BackendStub.data().getAsJsonArray("Results").size());
		assertEquals(2.0, lastSent().get("Marks").getAsDouble(), 0);
		assertTrue(db.getResults(true).isEmpty());
	}

	@Test
	public void questionsComeFromTheWholePoolWithTheirOptionsShuffled() {
		QuizActivity q = start();
		Set<String> questions = new HashSet<>(), firstOptions = new HashSet<>();
		// Thirty rebuilds make it very unlikely that draws of 4 from the pool of 6 miss a
		// question, or that the first option never changes.
		for (int i = 0; i < 30; i++) {
			q.buildQuestionList();
			Set<String> drawn = new HashSet<>();
			for (ChapterGroup question : AppState.questions) {
				drawn.add(question.getQuestionCode());
				Set<String> options = new HashSet<>();
				for (ContentEntry option : question.getOptions()) options.add(option.getOptionId());
				assertEquals(4, options.size());
				// Each option id begins with its question code. The remainder names the option, so
				// more than one remainder in first place shows the options were shuffled.
				firstOptions.add(question.getOptions().get(0).getOptionId().substring(question.getQuestionCode().length()));
			}
			assertEquals(4, drawn.size());
			questions.addAll(drawn);
		}
		assertEquals(6, questions.size());
		assertTrue(firstOptions.size() > 1);
	}
}
