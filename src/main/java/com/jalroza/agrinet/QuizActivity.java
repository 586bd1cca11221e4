/*
 * Runs a quiz. It builds a question set from AppState.questionPool, shows one question at a time
 * with its options as check boxes, and records picks in AppState. onCreate binds views with
 * ButterKnife, initQuiz builds the list and shows the first page, and startTracking then wires the
 * next and previous buttons. AppState.pageIndex is the 1-based page shown and is shared by the
 * navigation methods, showQuestion and toggleRevision. In timed mode a countdown runs, the result
 * is re-saved after each option click, and QuizSubmissionActivity opens when time runs out.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalroza.agrinet.model.ChapterGroup;
import com.jalroza.agrinet.model.ContentEntry;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.DateUtils;
import com.jalroza.agrinet.utils.DebugLog;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.MathUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.QuizUtils;
import com.jalroza.agrinet.utils.ResultUtils;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.SystemUtils;

import java.util.ArrayList;

public class QuizActivity extends AppCompatActivity {

	private static String TAG = "QuizActivity";

	private Activity activity;
	/**
	 * Created only in timed mode and null otherwise; onDestroy checks it, and
	 * Popups.showQuizOptions receives it either way.
	 */
	private CountDownTimer countDownTimer;

	@BindView(R.id.tvQuestionStatement2)
	TextView tvQuestionStatement2;

	@BindView(R.id.qPlace2)
	LinearLayout qPlace2;

	@BindView(R.id.llCountDownTimer)
	LinearLayout llCountDownTimer;

	@BindView(R.id.clockMin)
	TextView clockMin;

	@BindView(R.id.clockSec)
	TextView clockSec;

	@BindView(R.id.divider)
	View divider;

	@BindView(R.id.add_to_revise_list)
	ImageView add_to_revise_list;

	TextView currentNumText;

	TextView totalNumText;

	TextView questionText;

	ImageView nextButton;

	ImageView previousButton;

	/**
	 * Not reset between questions, so every option built here gets a distinct position; e.g. with
	 * 4 options per question, the second question's options get 4 to 7.
	 */
	int optionCounter = 0;

	int durationMinutes;

	/**
	 * Option ids in display order across all built questions; replaced on each buildQuestionList
	 * call.
	 */
	ArrayList<String> optionIds;

	/**
	 * Holds 0 until the first save, then whatever saveResultById returned, which is passed back on
	 * the next save.
	 */
	long resultRowId = 0L;

	/**
	 * Copied from AppState.monthlyQuizMode in initQuiz; it selects the timer, the second statement
	 * view and saving after each click.
	 */
	boolean timedMode = false;

	private void initQuiz() {

		AppState.quizStarted = true;
		activity = this;

		currentNumText = findViewById(R.id.tvQuestionCurrentNum);
		totalNumText = findViewById(R.id.tvQuestionTotalNum);
		questionText = findViewById(R.id.tvQuestionStatement);
		nextButton = findViewById(R.id.ivNextQuestion);
		previousButton = findViewById(R.id.ivPreviousQuestion);

		QuizUtils.loadQuestions(activity);

		// questions starts as an empty list rather than null. If nothing gets built,
		// showNextQuestion therefore opens the options popup instead of returning silently.
		AppState.questionIds = new ArrayList<>();
		AppState.answerIds = new ArrayList<>();
		AppState.questions = new ArrayList<>();

		AgrinetDatabaseHelper.getInstance(activity);

		durationMinutes = SharedPrefUtils.getMqDuration(this);

		timedMode = AppState.monthlyQuizMode;

		if(timedMode){
			// Duration is in milliseconds with one tick per second; e.g. 30 minutes gives 30 * 60
			// * 1000 = 1,800,000.
			countDownTimer = new CountDownTimer(durationMinutes * 60 * 1000, 1000) {

				@Override
				public void onFinish() {

					// Open popups are dismissed before the submission screen starts and this
					// activity finishes.
					cancel();
					Popups.dismissCurrent();
					DebugLog.logError(TAG,"Quiz submission activity started");

					Intent intent = new Intent(activity, QuizSubmissionActivity.class);

					startActivity(intent);
					finish();
				}

				@Override
				public void onTick(long millisUntilFinished) {

					// E.g. 125,400 ms left gives 125 s, shown as 2 minutes and 5 seconds; leftover
					// milliseconds are dropped.
					long seconds = millisUntilFinished / 1000;
					long minutes = seconds / 60;
					seconds = seconds % 60;

					if (clockMin != null) {
						clockMin.setText(minutes + "");
					}
					
					if (clockSec != null) {
						clockSec.setText(seconds + "");
					}

				}
			};
			countDownTimer.start();
		}

		if(timedMode){

			// The date and the attended content id are recorded when a timed quiz starts, before
			// any answer is given.
			SharedPrefUtils.setMqDate(activity, DateUtils.formatDate(DateUtils.DATE_FORMAT));

			SharedPrefUtils.addMqAttended(activity, AppState.contentId);
			// In timed mode the statement goes to tvQuestionStatement2 inside qPlace2 and
			// questionText is hidden; showQuestion writes to the matching view.
			qPlace2.setVisibility(View.VISIBLE);
			questionText.setVisibility(View.GONE);
			tvQuestionStatement2.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			llCountDownTimer.setVisibility(View.VISIBLE);
		} else{
			qPlace2.setVisibility(View.GONE);
			questionText.setVisibility(View.VISIBLE);
			llCountDownTimer.setVisibility(View.GONE);
		}

		try{
			buildQuestionList();
			showNextQuestion();

			if(timedMode){
				// Saves a result right after the first page is shown, before any option is picked,
				// so resultRowId is set from the start.
				syncAnswers();

			}

		} catch (Exception e){
			e.printStackTrace();
			ErrorReporter.reportError(e);
		}

	}

	/**
	 * Stores the start time and a started flag in shared preferences; onDestroy clears the flag
	 * and showQuestion keeps updating qz_end_dt.
	 */
	private void startTracking(){

		final String dateTime = DateUtils.formatDateTime(DateUtils.DATE_TIME_FORMAT);

		SharedPrefUtils.saveStringPref(activity,"qz_start_dt", dateTime);
		SharedPrefUtils.saveBooleanPref(activity, "qz_start_tag", true);

		DebugLog.logError(TAG,"Quiz started:true");

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNextQuestion();
			}
		});
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPreviousQuestion();
			}
		});

	}

	/**
	 * Builds AppState.questions from randomly chosen items in AppState.questionPool, with each item's
	 * options reordered.
	 */
	void buildQuestionList() {

		optionIds = new ArrayList<>();

		int loadedCount = AppState.loadedQuestionCount;
		int questionCount = AppState.questionsPerQuiz;

		ArrayList<ChapterGroup> questionItems = new ArrayList<>();
		// loadedCount - 1 is the last valid pool index, and each returned index is used directly
		// with questionPool.get.
		ArrayList<Integer> questionIndexes =
				MathUtils.randomDistinct(loadedCount - 1, questionCount);

		for (int qIndex : questionIndexes) {
			ChapterGroup parentItem = AppState.questionPool.get(qIndex);

			int optionCount = parentItem.getOptions().size();
			// optionCount is passed as the count, so as many indexes are requested as there are
			// options, and each returned index picks an option.
			ArrayList<Integer> optionIndexes = MathUtils.randomDistinct(optionCount - 1, optionCount);

			// A new ChapterGroup with a new option list is built, so the new option order does not
			// change the order of the pool item's list.
			ChapterGroup questionItem = new ChapterGroup();
			ArrayList<ContentEntry> questionOptions = new ArrayList<>();

			// questionIds gets one entry per built question, in the same order as the questions.
			AppState.questionIds.add(parentItem.getQuestionNumber());

			questionItem.setText(parentItem.getText());
			questionItem.setQuestionCode(parentItem.getQuestionCode());

			// Shuffled options are copied and numbered in display order
			for (int optionIndex : optionIndexes) {
				// The same entry objects are added, so the position set below is also visible
				// through questionOptions and questionPool.
				questionOptions.add(parentItem.getOptions().get(optionIndex));
				optionIds.add(parentItem.getOptions().get(optionIndex).getOptionId());
				parentItem.getOptions().get(optionIndex).setPosition(optionCounter);
				optionCounter += 1;
			}
			questionItem.setOptions(questionOptions);
			questionItems.add(questionItem);
		}

		// If no question was built, questions keeps its previous value.
		if(questionItems.size() != 0)
			AppState.questions = questionItems;
	}

	/**
	 * Past the last page this opens the options popup instead of moving. E.g. with 10 questions
	 * and pageIndex 10, the popup opens; with pageIndex 3 it moves to page 4.
	 */
	void showNextQuestion() {

		if(AppState.questions == null){
			return;
		}

		if (AppState.pageIndex >= AppState.questions.size()) {
			Popups.showQuizOptions(activity, timedMode, countDownTimer);
			return;
		}
		AppState.pageIndex += 1;
		showQuestion(AppState.pageIndex);
	}

	/**
	 * At page 1 or below, going back opens the same options popup instead.
	 */
	void showPreviousQuestion() {
		if (AppState.pageIndex <= 1) {
			Popups.showQuizOptions(activity, timedMode, countDownTimer);
			return;
		}
		AppState.pageIndex -= 1;
		showQuestion(AppState.pageIndex);
	}

	public void showQuestion(int posNum) {

		// Every page shown overwrites qz_end_dt, so it holds the time the latest question was
		// displayed.
		final String dateTime = DateUtils.formatDateTime(DateUtils.DATE_TIME_FORMAT);

		SharedPrefUtils.saveStringPref(activity,"qz_end_dt", dateTime);
		DebugLog.logError(TAG,"loadQuestion() called:");

		int questionIndex = posNum - 1;
		ChapterGroup question = AppState.questions.get(questionIndex);

		boolean revised = question.getMarkedForRevision();

		updateReviseIcon(revised);

		String currentNum = "" + (questionIndex + 1);
		currentNumText.setText(currentNum);

		String total = "" + AppState.questions.size();
		totalNumText.setText(total);

		String statement = question.getText();
		if(timedMode){
			tvQuestionStatement2.setText(statement);
		} else
			questionText.setText(statement);

		// Old check boxes are removed first, so only the current question's options remain.
		LinearLayout questionOptionsHolder = findViewById(R.id.llQuestionOptionsHolder);
		if (questionOptionsHolder != null) {
			questionOptionsHolder.removeAllViews();
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);

		int optionCount = question.getOptions().size();
		MathUtils.randomDistinct(optionCount - 1, optionCount);

		for (int i = 0; i < optionCount; i++) {
			final ContentEntry item = question.getOptions().get(i);
			final String body = item.getText();

			// Each box shows the option's global position and its stored selected state, so picks
			// survive moving between pages; the click handler reads the option back through
			// view.getTag().
			final CheckBox checkBox = Popups.createCheckBox(activity, body, question.getOptions().get(i).getPosition(), item.getSelected(), true, Color.TRANSPARENT, item);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ContentEntry item = (ContentEntry) view.getTag();
					item.setSelected(checkBox.isChecked());

					if (checkBox.isChecked()) {
						// answerIds gets the question number once per checked option, and
						// unchecking removes one match. E.g. two checked options of question 7 add
						// 7 twice, and unchecking one leaves a single 7.
						AppState.answerIds.add(item.getQuestionNumber());
					} else if (AppState.answerIds.contains(item.getQuestionNumber())) {
						AppState.answerIds.remove(AppState.answerIds.indexOf(item.getQuestionNumber()));
					}

					if(timedMode){
						syncAnswers();
					}
				}
			});

			if (questionOptionsHolder != null) {
				questionOptionsHolder.addView(checkBox, lp);
			}
		}
	}

	/**
	 * Flips the revision mark of the page at pageIndex and updates the icon; nothing happens while
	 * questions is null or empty.
	 */
	public void toggleRevision(View v){

		if(AppState.questions != null && AppState.questions.size() > 0){
			ChapterGroup question = AppState.questions.get(AppState.pageIndex - 1);
			boolean add = !question.getMarkedForRevision();

			question.setMarkedForRevision(add);
			updateReviseIcon(question.getMarkedForRevision());
		}
	}

	private void updateReviseIcon(boolean added){
		if(added){
			add_to_revise_list.setImageDrawable(getResources().getDrawable(R.drawable.ic_added_to_revise));
		} else {
			add_to_revise_list.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_to_revise));
		}

	}

	public void syncAnswers(){

		// The battery level is read again and built into the result on every save.
		final double percentage = SystemUtils.getBatteryPercent(activity);
		AppState.quizResult = ResultUtils.buildResult(percentage);
		AppState.quizResult.setChapterType("1");

		// The row id returned is kept and passed back on the next save.
		resultRowId = ResultUtils.saveResultById(activity, resultRowId);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_quiz);

		// Binding must come before initQuiz, which uses bound views such as qPlace2 and clockMin.
		ButterKnife.bind(this);

		try {
			if(getSupportActionBar() != null && AppState.contentTitle != null)
				getSupportActionBar().setTitle("Quiz: " + AppState.contentTitle);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.reportError(e);
		}

		// initQuiz must run first, because startTracking uses activity and the buttons it assigns.
		initQuiz();

		startTracking();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.quiz_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onFinish from starting the submission screen after this activity is
		// gone.
		if (countDownTimer != null) countDownTimer.cancel();
		SharedPrefUtils.saveBooleanPref(activity, "qz_start_tag", false);
		DebugLog.logError(TAG,TAG + ":Quiz started:false");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back and home key events, so the back key does not close the
		// quiz.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_HOME)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();

		if (id == R.id.action_options) {
			Popups.showQuizOptions(activity, timedMode, countDownTimer);
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any open popup is dismissed when the activity pauses.
		Popups.dismissCurrent();
	}

	@Override
	public void onResume() {
		super.onResume();

		DebugLog.logError(TAG,"onResume called");

		// returnedFromUnanswered works as a one-shot flag: the current page is redrawn once and the flag is
		// then cleared.
		if(AppState.returnedFromUnanswered){
			DebugLog.logError(TAG,"onResume called:CAME_BACK_FROM_UNANSWERED");
			showQuestion(AppState.pageIndex);
		}
		AppState.returnedFromUnanswered = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		DebugLog.logError(TAG,"OnStop called");
	}
}
