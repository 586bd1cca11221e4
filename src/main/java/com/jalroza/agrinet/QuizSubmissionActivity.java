/*
 * Shows the score of a finished quiz and, when allowed, the solution for each question. onCreate
 * binds the views and calls showResult, then clears the quiz fields in AppState. showResult takes
 * the score and question list either from the stored temp quiz (monthly mode) or by building and
 * saving a new result. showScore fills the mark views, sends stored results when online, and then
 * either renders the solution at once or starts FetchServerTimeTask. That task's callback,
 * onTimeChanged, draws the same solution only once the server time is past the stored quiz end
 * time. SuccessResult events, received between onStart and onDestroy, show or hide the offline
 * banner.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalroza.agrinet.listener.TimeChangeListener;
import com.jalroza.agrinet.model.ChapterGroup;
import com.jalroza.agrinet.model.ContentEntry;
import com.jalroza.agrinet.model.ScoreRecord;
import com.jalroza.agrinet.model.SuccessResult;
import com.jalroza.agrinet.tasks.FetchServerTimeTask;
import com.jalroza.agrinet.tasks.SendResultsTask;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.DebugLog;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.ResultUtils;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.SystemUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the score of a submitted quiz and, once allowed, the solution for each question.
 */
public class QuizSubmissionActivity extends AppCompatActivity implements TimeChangeListener {
   /**
    * Filled in showResult from shared preferences: the login id in upper case, the stored start
    * and end strings, and the selected market.
    */
   TextView startDateView, endDateView, userIdView, userMarketView;
    String TAG = QuizSubmissionActivity.class.getSimpleName();
    private Button goToResultsButton;
    /**
     * The score this screen shows. It is set only in showResult. It stays null when monthly mode
     * finds no stored temp quiz, and then showScore is never called.
     */
    ScoreRecord result;
    /**
     * Set to this in initViews and used as the Context for preferences, toasts and tasks.
     */
    private Activity activity;
    /**
     * The received view shows the weighted count and the total view the maximum marks. The
     * description view shows the solution summary or the waiting text.
     */
    TextView markReceivedView, markTotalView, scoreDescriptionView;
    private LinearLayout questionsLayout;
    private ArrayList<ScoreRecord> savedResults;
    /**
     * Questions with their options, used to draw the solution rows. They come from the temp quiz
     * or from AppState.questions.
     */
    private ArrayList<ChapterGroup> answers;
    /**
     * Reused text: showScore writes the mark strings here first, and then renderAnswers or
     * onTimeChanged overwrites it before it goes into scoreDescriptionView.
     */
    private String summaryText = "";
    /**
     * Alias of this, used as the Context for reading the quiz end time in onTimeChanged.
     */
    private QuizSubmissionActivity self = this;

    /**
     * Offline banner, shown or hidden by onResume, showScore and onConnectionEvent.
     */
    @BindView(R.id.tvInternetStatus)
    TextView tvInternetStatus;

    /**
     * Hidden when the solution is rendered. onTimeChanged shows it when the quiz has not ended
     * yet, so the server time can be asked for again.
     */
    @BindView(R.id.btnRefresh)
    Button btnRefresh;

    /**
     * ButterKnife.bind fills tvInternetStatus and btnRefresh and wires the refresh click, and the
     * other views are found by id. This must run after setContentView and before showResult, which
     * writes to these views.
     */
    private void initViews() {
        ButterKnife.bind(this);
        activity = this;
        markReceivedView = findViewById(R.id.tvMarkReceived);
        markTotalView = findViewById(R.id.tvMarkTotal);
        scoreDescriptionView = findViewById(R.id.tvScoreDescription);
        questionsLayout = findViewById(R.id.llQuestions);
        goToResultsButton = findViewById(R.id.btnGoToResults);
        startDateView = findViewById(R.id.tvQuizStartDateTime);
        endDateView = findViewById(R.id.tvQuizEndDateTime);
        userIdView = findViewById(R.id.tvUserID);
        userMarketView = findViewById(R.id.tvUserMarket);
    }

    /**
     * The score comes from one of two places. When AppState.monthlyQuizMode is set, it is restored from
     * the stored temp quiz. Otherwise it is built now from AppState.questions and saved. The market
     * line is shown only on the restored path.
     */
    private void showResult() {


        String userIdShow = "User ID: " + SharedPrefUtils.getUserLoginId(activity).toUpperCase();
        // The start and end labels are the stored strings under qz_start_dt and qz_end_dt, shown
        // as they are with no date parsing.
        String startDate = "Exam Start: " + SharedPrefUtils.getStringPref(activity, "qz_start_dt");
        String endDate = "Exam End: " + SharedPrefUtils.getStringPref(activity, "qz_end_dt");
        String marketName = "Market:" + SharedPrefUtils.getSelectedMarket(activity);
        userIdView.setText(userIdShow);
        startDateView.setText(startDate);
        endDateView.setText(endDate);
        if (AppState.monthlyQuizMode) {
            userMarketView.setVisibility(View.VISIBLE);
            userMarketView.setText(marketName);
        } else {
            userMarketView.setVisibility(View.GONE);
        }

        if (AppState.monthlyQuizMode) {
            // Index 0 of the stored array is cast to ScoreRecord and index 1 to the question list.
            // With no stored quiz, result and answers stay null on a fresh screen and showScore is
            // skipped.
            Object[] tempQuiz = SharedPrefUtils.getTempQuiz(activity);
            if (tempQuiz != null && tempQuiz.length > 0) {
                result = (ScoreRecord) tempQuiz[0];
                // A result restored here gets chapter type "1"; one built in the else branch gets
                // "0".
                result.setChapterType("1");
                answers = (ArrayList<ChapterGroup>) tempQuiz[1];
            }
            // If the action bar is missing, the catch leaves the title unchanged instead of
            // stopping the screen.
            try {
                getSupportActionBar().setTitle(R.string.monthly_quiz_result);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            DebugLog.logError(TAG, "Result not saved . so calculate now");
            // buildResult is given the current battery percent. The built result is handed to
            // ResultUtils.saveResult before showScore runs.
            result = ResultUtils.buildResult(SystemUtils.getBatteryPercent(activity));
            result.setChapterType("0");
            // onCreate nulls AppState.questions right after this method, but this field keeps its
            // own reference to the list. renderAnswers and onTimeChanged still see it.
            answers = AppState.questions;
            ResultUtils.saveResult(activity, result);

            try {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.chapter_quiz_result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The score is drawn only with a result and at least one question. Otherwise the mark
        // views keep their layout text, but the results button is still wired below.
        if (result != null && answers != null && answers.size() > 0) {
            DebugLog.logError(TAG, "setScore called()");
            showScore();
        }


        // Opens ResultsActivity and finishes this screen, so going back from the results list does
        // not return here.
        goToResultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gotoResultsPage = new Intent(activity, ResultsActivity.class);
                startActivity(gotoResultsPage);
                finish();
            }
        });


    }

    /**
     * Shows the marks, sends any unsent saved results, then either renders the solution or waits
     * for the server time. Example: mark per question 2 and total 10 show a total of 20 marks.
     */
    private void showScore() {

        if (result != null) {

            // The received marks come from getWeightedCount. The solution summary uses getCount,
            // the plain correct count.
            summaryText = "" + result.getWeightedCount();
            markReceivedView.setText(summaryText);

            summaryText = "";
            summaryText += "" + (result.getTotal() * result.getMarkPerQuestion());
            markTotalView.setText(summaryText);
        }


        // A non-empty list from getResults(true) starts one SendResultsTask. This screen gets no
        // callback from that task.
        savedResults = AgrinetDatabaseHelper.getInstance(activity).getResults(true);
        if (savedResults != null && savedResults.size() > 0) {
            if (HttpUtils.isNetworkAvailable(activity))
                new SendResultsTask(activity).execute();
            else
                Popups.showToast(activity, "Your result will be sent when you'll be online");
        }


        // The solution is shown only after the server time confirms the quiz has ended
        if (SharedPrefUtils.isMqNdtChecked(activity) && AppState.monthlyQuizMode) {
            // When offline, only the banner appears and no time request is made, and btnRefresh
            // keeps whatever state the layout gives it.
            if (HttpUtils.isNetworkAvailable(activity) && AppState.monthlyQuizMode)
            {
                tvInternetStatus.setVisibility(View.GONE);
                // Passing this as the listener makes the task report back through onTimeChanged,
                // which decides whether to show the solution.
                new FetchServerTimeTask(activity, this).execute();
            }
            else
                tvInternetStatus.setVisibility(View.VISIBLE);
        }
        else {
            // Chapter quizzes, and monthly quizzes whose end-time flag onTimeChanged has already
            // cleared, render the solution directly.
            btnRefresh.setVisibility(View.GONE);
            renderAnswers();
        }

    }


    /**
     * Rebuilds questionsLayout from answers with one part_quiz_answer row per question. Each
     * option becomes a checkbox showing the user's choice, with a light-green color on correct
     * options. result and answers must be non-null here.
     */
    public void renderAnswers() {
        int count = 1;
        // Example: count 7, total 10 and getPercentage 70 give "Total 7 out of 10, 70 % answers
        // were correct. Here is the solution :".
        summaryText= "Total " + result.getCount() + " out of " + result.getTotal() + ", " + result.getPercentage() + " % answers were correct. Here is the solution :";
        // Clearing first means a repeated call replaces the rows instead of adding more.
        questionsLayout.removeAllViews();
        for (ChapterGroup q : answers) {
            View scoreLayout = getLayoutInflater().inflate(R.layout.part_quiz_answer, null);
            TextView questionTV = scoreLayout.findViewById(R.id.tvQuestion);
            TextView answerTV = scoreLayout.findViewById(R.id.tvDescription);
            // count++ prints the current number and then advances it, so the rows read 1., 2., 3.
            // in list order.
            questionTV.setText(count++ + ". " + q.getText());
            boolean answerFound = false;
            String answer = "";
            for (ContentEntry opt : q.getOptions()) {
                ((LinearLayout) scoreLayout.findViewById(R.id.llQuestionOptionsHolder)).addView(Popups.createCheckBox(activity, opt.getText(), 0, opt.getSelected(), false, opt.getCorrect() ? getResources().getColor(R.color.lightGreen) : Color.TRANSPARENT, null));

                // Only the first correct option with a non-blank answer text supplies the answer.
                // A question with none shows an empty answer.
                if (opt.getCorrect() && !opt.getAnswerText().trim().equals("") && !answerFound) {
                    answer = opt.getAnswerText() + "\n";
                    answerFound = true;
                }
            }
            answerTV.setText(answer);
            questionsLayout.addView(scoreLayout);
        }
        scoreDescriptionView.setText(summaryText);
    }


    /**
     * Bound through ButterKnife. Online in monthly mode, it relabels the button and asks for the
     * server time again, and onTimeChanged resets the label later. Otherwise it resets the label
     * and shows the connection-lost toast.
     */
    @OnClick(R.id.btnRefresh)
    void onClickBtnRefresh() {
        if (HttpUtils.isNetworkAvailable(activity) && AppState.monthlyQuizMode)
        {
            btnRefresh.setText("Please wait...");
            new FetchServerTimeTask(activity, this).execute();
        }
        else
        {
            btnRefresh.setText("Refresh");
            Popups.showToast(activity, getString(R.string.connection_lost));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
    }


    /**
     * Runs on the main thread while registered, from onStart to onDestroy. A successful result
     * hides the banner and a failed one shows it with the connection-lost text. The server time is
     * not fetched again here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionEvent(final SuccessResult successResult)
    {
        if(successResult.getSuccess())
            tvInternetStatus.setVisibility(View.GONE);
        else
        {
            tvInternetStatus.setVisibility(View.VISIBLE);
            tvInternetStatus.setText(getString(R.string.connection_lost));
        }
    }



    /**
     * showResult must run before the AppState quiz fields are cleared below. It reads
     * AppState.questions and AppState.monthlyQuizMode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_submission);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }
        initViews();
        showResult();
        // showResult is called only from onCreate, so this activity never reads these cleared
        // values again. pageIndex goes back to 0 for the next quiz.
        AppState.answerIds = null;
        AppState.questionIds = null;
        AppState.questions = null;
        AppState.questionPool = null;
        AppState.marketIds = null;
        AppState.quizResult = null;
        AppState.pageIndex = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // register in onStart is guarded the same way, so coming back from the background does not
        // register twice. Registration lasts past onStop until this point.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }



    @Override
    protected void onPause() {
        super.onPause();
    }



    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so the banner matches the connection after returning to the
        // screen.
        if(!HttpUtils.isNetworkAvailable(this))
        {
            tvInternetStatus.setVisibility(View.VISIBLE);
            tvInternetStatus.setText(getString(R.string.connection_lost));
        }
        else
            tvInternetStatus.setVisibility(View.GONE);

    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }


    /**
     * Callback from FetchServerTimeTask. Both times are compared as raw longs, so they must share
     * a unit. Example: an end time of 1000 with server time 1001 shows the solution, but server
     * time 1000 does not, because the test is strictly greater.
     */
    @Override
    public void onTimeChanged(long serverTime) {

        DebugLog.logError("onServerTime", "serverTime:"+serverTime);

        long quizEndTime = SharedPrefUtils.getQuizEndTime(self);



        if(serverTime > quizEndTime)
        {
                btnRefresh.setVisibility(View.GONE);
                btnRefresh.setText("Refresh");
                DebugLog.logError("time", "I can publish result");
                // Clearing the flag sends later showScore calls down the direct renderAnswers
                // path, with no time check.
                SharedPrefUtils.setMqNdtChecked(activity, false);
                // These rows repeat the format of renderAnswers, so a change to one needs the same
                // change in the other.
                summaryText= "Total " + result.getCount() + " out of " + result.getTotal() + ", " + result.getPercentage() + " % answers were correct. Here is the solution :";
                questionsLayout.removeAllViews();
                int count = 1;
                for (ChapterGroup q : answers) {
                    View scoreLayout = getLayoutInflater().inflate(R.layout.part_quiz_answer, null);
                    TextView questionTV = scoreLayout.findViewById(R.id.tvQuestion);
                    TextView answerTV = scoreLayout.findViewById(R.id.tvDescription);
                    questionTV.setText(count++ + ". " + q.getText());
                    boolean answerFound = false;
                    String answer = "";
                    for (ContentEntry opt : q.getOptions()) {
                        ((LinearLayout) scoreLayout.findViewById(R.id.llQuestionOptionsHolder)).addView(Popups.createCheckBox(activity, opt.getText(), 0, opt.getSelected(), false, opt.getCorrect() ? getResources().getColor(R.color.lightGreen) : Color.TRANSPARENT, null));

                        if (opt.getCorrect() && !opt.getAnswerText().trim().equals("") && !answerFound) {
                            answer = opt.getAnswerText() + "\n";
                            answerFound = true;
                        }
                    }
                    answerTV.setText(answer);
                    questionsLayout.addView(scoreLayout);
                }


        }
        else {

            DebugLog.logError("time", "I can't publish result");
            // The waiting text replaces the summary in scoreDescriptionView, and the Refresh
            // button is shown so the check can be repeated.
            summaryText="Result detail will be available within short time.";
            Popups.showToast(activity, "Result detail not published yet!");
            btnRefresh.setVisibility(View.VISIBLE);
            btnRefresh.setText("Refresh");

        }

        scoreDescriptionView.setText(summaryText);

    }

}
