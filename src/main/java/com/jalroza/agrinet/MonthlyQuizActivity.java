/*
 * Shows the monthly quiz state for the selected market and counts down from download to the quiz
 * start time. refreshQuizStatus reads the active chapter and stored preferences to choose a
 * DownloadStatus, and updateUiByStatus redraws the screen for it; DownloadStatusHolder events call
 * the same redraw, and when online the work goes to MonthlyQuizTask instead. A DOWNLOADED status
 * starts a one-second Timer that advances the static elapsedSeconds. When the start time comes,
 * the timer opens QuizActivity if it is still within the flexible window, and marks the quiz not
 * attended otherwise. The timer is stopped on pause, stop and destroy, and the static flags
 * timerRunning and timerEnabled control restarts across instances.
 */
package com.jalroza.agrinet;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalroza.agrinet.content.DownloadStatus;
import com.jalroza.agrinet.listener.ConfirmationListener;
import com.jalroza.agrinet.model.ContentDetail;
import com.jalroza.agrinet.model.DownloadStatusHolder;
import com.jalroza.agrinet.model.SuccessResult;
import com.jalroza.agrinet.model.ValidityResult;
import com.jalroza.agrinet.tasks.MonthlyQuizTask;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.DebugLog;
import com.jalroza.agrinet.utils.FileUtils;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.PermissionUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SessionUtils;
import com.jalroza.agrinet.utils.SharedPrefUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MonthlyQuizActivity extends AppCompatActivity implements ConfirmationListener {
    /**
     * Seconds left before the quiz start time, recomputed on each tick. It is static, so every
     * instance of this screen shares the value.
     */
    public static long remainingSeconds = 0;
    /**
     * Seconds since the quiz was downloaded. It is set from the stored download time only when a
     * new Timer is made, then advanced by one on each tick rather than re-read from the clock.
     */
    public static long elapsedSeconds = 0;
    /**
     * True while a countdown runs. It is static, so a recreated screen sees it; stopTimer and the
     * past-start branch reset it.
     */
    private static boolean timerRunning = false;
    /**
     * Gates startTimer. stopTimer, online refreshes, ATTENDED and NOT_ATTENDED set it false, and
     * only a DOWNLOADED status sets it true again, which lets a countdown resume after a pause.
     */
    private static boolean timerEnabled = true;
    String logTag = "MonthlyQuizActivity";
    @BindView(R.id.tvMQTitle)
    TextView tvMQTitle;
    @BindView(R.id.tvMQDescription)
    TextView tvMQDescription;
    @BindView(R.id.btnDownload)
    Button btnDownload;
    @BindView(R.id.clockDay)
    TextView clockDay;
    @BindView(R.id.clockHour)
    TextView clockHour;
    @BindView(R.id.clockMin)
    TextView clockMin;
    @BindView(R.id.clockSec)
    TextView clockSec;
    @BindView(R.id.btnAttended)
    Button btnAttended;
     @BindView(R.id.llStatus)
    LinearLayout llStatus;

    @BindView(R.id.tvTotalQuestion)
    TextView tvTotalQuestion;
    @BindView(R.id.tvTotalMarks)
    TextView tvTotalMarks;
    @BindView(R.id.tvDuration)
    TextView tvDuration;

    @BindView(R.id.tvInternetStatus)
    TextView tvInternetStatus;
    @BindView(R.id.tvRequestStatus)
    TextView tvRequestStatus;
    Activity activity;
    /**
     * Parts of the stored quiz status string, filled by updateUiByStatus.
     */
    String[] quizSummary;
    /**
     * Active chapter from the database, set by refreshQuizStatus; startTimer does nothing while it
     * is null.
     */
    ContentDetail quizInfo;
    /**
     * Seconds from download to quiz start, read from preferences on each call to startTimer.
     */
    public long timeLimit;
    String selectedMarket;
    /**
     * Countdown timer, null when stopped; stopTimer cancels it and clears the reference.
     */
    Timer timer;


    /**
     * Starts the countdown only when timerEnabled is set and an active chapter is loaded. The task
     * runs on the Timer's own thread, which is why the NOT_ATTENDED redraw is posted with
     * runOnUiThread.
     */
    private void startTimer() {

        timeLimit = SharedPrefUtils.getQuizStartTimeFromDownload(activity);
        if (timerEnabled && quizInfo != null) {
            if (timer == null) {
                // Example: a download stored at 1000 s of device uptime, with uptime now at 1100
                // s, gives 100. With timeLimit 600, the first tick makes it 101 and
                // remainingSeconds 499. The stored download time must be in uptime seconds for the
                // subtraction to hold.
                elapsedSeconds = SystemClock.elapsedRealtime()/1000 - SharedPrefUtils.getQuizDownloadTime(activity);
                timer = new Timer();
            }

            // ticks once a second until the quiz start time is reached
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // A started quiz ends the countdown without opening the quiz again.
                        if(AppState.quizStarted ){
                            stopTimer();
                        }
                        else {
                            elapsedSeconds++;
                            remainingSeconds = timeLimit - elapsedSeconds;
                            if (elapsedSeconds >= timeLimit) {
                                // Cancelling first stops further fixed-rate ticks, so the start
                                // time is handled once.
                                stopTimer();
                                // The quiz can still be started for flexible time minutes after
                                // the start time. Example: timeLimit 600 and flexible time 5 allow
                                // a start while elapsedSeconds is at most 900.
                                long maxAllowedStartTime = timeLimit + 60 * quizInfo.getFlexibleTime();
                                if (elapsedSeconds <= maxAllowedStartTime) {
                                    // Opens the quiz and closes this screen.
                                    Intent intent = new Intent(activity, QuizActivity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                } else {
                                    timerRunning = false;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateUiByStatus(DownloadStatus.NOT_ATTENDED);
                                        }
                                    });
                                }
                                // These three values are cleared in both branches, so they do not
                                // carry into a later countdown.
                                SharedPrefUtils.setQuizShutDownFlag(activity, false);
                                SharedPrefUtils.setQuizStartTimeFromDownload(activity, 0);
                                SharedPrefUtils.setQuizDownloadTime(activity, 0);
                            } else {
                                timerRunning = true;
                                // Before the start time, each tick only redraws the four clock
                                // cells from remainingSeconds.
                                Popups.updateCountdown(activity, remainingSeconds, clockDay, clockHour, clockMin, clockSec);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The first run is immediate, then one run every 1000 ms at a fixed rate, so a delayed
            // tick is followed by catch-up runs.
            timer.scheduleAtFixedRate(timerTask, 0, 1000);
        }
    }

    /**
     * Online, countdown starts are blocked and MonthlyQuizTask runs with this screen as its
     * ConfirmationListener. Offline, the status comes only from local data.
     */
    public void refreshForConnection(boolean isConnected) {
        if (isConnected) {
            timerEnabled = false;
            new MonthlyQuizTask(activity, btnDownload, this).execute();
        } else
            refreshQuizStatus();
    }

    /**
     * Redraws the screen for one status. Every status except NOT_AVAILABLE first fills the summary
     * line, which stays unchanged when the stored string has fewer than three parts.
     */
    public void updateUiByStatus(DownloadStatus status) {

        if(status != DownloadStatus.NOT_AVAILABLE){
            // quiz status holds duration*questions*marks
            quizSummary = SharedPrefUtils.getQuizStatus(this).split("\\*");
            // Example: "30*20*50" splits into three parts and shows Questions: 20, Duration: 30
            // min and Marks: 50.
            if (quizSummary.length > 2) {
                tvTotalQuestion.setText("Questions: " + quizSummary[1]);
                tvDuration.setText("Duration: " + quizSummary[0] + " min");
                tvTotalMarks.setText("Marks: " + quizSummary[2]);
            }
        }
        DebugLog.logError(logTag, "setUIByStatus:" + status);
        switch (status) {
            case NOT_AVAILABLE:
                // The title uses the selected market name, and the clock cells get fixed letters
                // instead of digits.
                tvMQTitle.setText(selectedMarket + " Not Available");
                tvMQDescription.setVisibility(View.GONE);
                btnDownload.setVisibility(View.GONE);
                btnAttended.setVisibility(View.GONE);
                llStatus.setVisibility(View.GONE);
                clockDay.setText("O");
                clockHour.setText("O");
                clockMin.setText("P");
                clockSec.setText("S");
                break;
            case DOWNLOADABLE:
                tvMQTitle.setText(AppState.contentTitle);
                tvMQDescription.setVisibility(View.GONE);
                btnDownload.setVisibility(View.VISIBLE);
                btnDownload.setEnabled(true);
                btnDownload.setText("Download");
                btnAttended.setVisibility(View.GONE);
                llStatus.setVisibility(View.VISIBLE);
                clockDay.setText("0");
                clockHour.setText("0");
                clockMin.setText("0");
                clockSec.setText("0");
                break;
            case DOWNLOADED:
                // Re-enables the timer, which stopTimer or an online refresh may have turned off.
                timerEnabled = true;
                tvMQDescription.setVisibility(View.VISIBLE);
                tvMQTitle.setText(AppState.contentTitle);
                btnAttended.setVisibility(View.GONE);
                llStatus.setVisibility(View.VISIBLE);
                
                btnDownload.setEnabled(false);
                try {
                    btnDownload.setBackgroundColor(getResources().getColor(R.color.green));
                    btnDownload.setTextColor(getResources().getColor(R.color.white));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                btnDownload.setText(getString(R.string.please_wait_quiz_start));
                // The flag is static, so a repeated DOWNLOADED status does not start a second
                // countdown. It is set only when startTimer made a timer, which stopTimer clears.
                if (!timerRunning) {
                    startTimer();
                    timerRunning = timer != null;
                }
                break;
            case ATTENDED:
                // Turning timerEnabled off keeps a later startTimer from counting down an attended
                // quiz.
                timerEnabled = false;
                tvMQTitle.setText(AppState.contentTitle);
                tvMQDescription.setVisibility(View.GONE);
                btnAttended.setVisibility(View.VISIBLE);
                llStatus.setVisibility(View.VISIBLE);
                btnDownload.setEnabled(false);
                btnDownload.setText("Attended");
                clockDay.setText("0");
                clockHour.setText("0");
                clockMin.setText("0");
                clockSec.setText("0");
                break;

            case NOT_ATTENDED:
                // Also reached from the timer thread through runOnUiThread once the flexible
                // window has passed.
                timerEnabled = false;
                tvMQTitle.setText(AppState.contentTitle);
                tvMQDescription.setVisibility(View.GONE);
                btnAttended.setVisibility(View.GONE);
                llStatus.setVisibility(View.VISIBLE);
                btnDownload.setVisibility(View.VISIBLE);
                btnDownload.setEnabled(false);
                btnDownload.setText("Not Attended");
                clockDay.setText("P");
                clockHour.setText("A");
                clockMin.setText("S");
                clockSec.setText("T");
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when no timer exists, so the repeated calls from onPause, onStop and onDestroy
     * have no extra effect. It also clears timerEnabled, so afterwards only a DOWNLOADED status
     * lets a countdown start again.
     */
    public void stopTimer() {
        if (timer != null) {
            timerEnabled = false;
            timer.cancel();
            timer.purge();
            timer = null;
            timerRunning = false;
        }

    }

    /**
     * Picks the status from local data and redraws. No chapter, or one for another market, gives
     * NOT_AVAILABLE. The checks run in order: an expired session gives ATTENDED even if a download
     * exists, a stored download value of "0" gives DOWNLOADABLE, no shut-down flag gives
     * DOWNLOADED, and otherwise the session is reset and NOT_AVAILABLE is shown.
     */
    public void refreshQuizStatus() {
        DownloadStatus statusToSet = DownloadStatus.NOT_AVAILABLE;
        quizInfo = AgrinetDatabaseHelper.getInstance(this).getActiveChapter();
        selectedMarket = SharedPrefUtils.getSelectedMarket(this);
        if(quizInfo != null && quizInfo.getMarketName().equals(selectedMarket)){
            // updateUiByStatus reads contentTitle for every status except NOT_AVAILABLE.
            AppState.contentTitle = quizInfo.getTitle();
            // QueryAskActivity later passes contentId to SendDataTask.
            AppState.contentId = quizInfo.getContentId();
            if(SessionUtils.isExpired(activity)){
                statusToSet = DownloadStatus.ATTENDED;
            }
            else if(SharedPrefUtils.getQuizDownload(getApplicationContext()).equals("0")){
                statusToSet = DownloadStatus.DOWNLOADABLE;
            }
            else if(!SharedPrefUtils.isQuizShutDown(activity)) {
                statusToSet = DownloadStatus.DOWNLOADED;
            }
            else{
                SessionUtils.resetAll(activity);
                statusToSet = DownloadStatus.NOT_AVAILABLE;
            }
        }

        updateUiByStatus(statusToSet);
    }

    @Override
    public void onRequestFinished() {
        tvRequestStatus.setVisibility(View.GONE);
    }

    /**
     * Download handler. The checked variant is used on the same SDK range for which onCreate
     * requests storage permission.
     */
    public void downloadMQ(View view) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                Popups.downloadChapterChecked(activity, null, null, 0, 0, null);
            } else{
                Popups.downloadChapter(activity, null, null, 0, 0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestStarted() {
        tvRequestStatus.setVisibility(View.VISIBLE);
        tvRequestStatus.setText(getString(R.string.please_wait));
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Binds views first, since the later code uses the bound fields. On SDK M to S_V2 it requests
     * storage permission with request code 1, and there the folder reset runs only from
     * onRequestPermissionsResult. On other versions the app folder is rebuilt at once when the
     * database has no chapter titles.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_quiz);
        ButterKnife.bind(this);
        try {
            AppState.monthlyQuizMode = true;
            activity = this;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                boolean granted = PermissionUtils.requestIfMissing(this, 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!granted) {
                    Popups.showToast(activity, "SD card access denied!");
                }
            }
            else{
                if(AgrinetDatabaseHelper.getInstance(activity).getChapterTitles().size() < 1) {
                    FileUtils.deleteRecursive(null);
                    FileUtils.createAppDirectory(activity);
                }
            }

            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The attended button opens the submission screen and closes this one.
        btnAttended.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, QuizSubmissionActivity.class);
                startActivity(intent);
                finish();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Unregisters the EventBus subscription made in onStart, then ends any countdown.
        stopTimer();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home both finish the screen, and the event still goes to the default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Status pushed over EventBus on the main thread; a holder with no status is ignored.
     * Registration lasts from onStart to onDestroy, so events also arrive while the screen is
     * stopped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMQStatusEvent(DownloadStatusHolder statusHolder) {
        if (statusHolder.getStatus() != null)
            updateUiByStatus(statusHolder.getStatus());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here and again in onStop ends the countdown whenever the screen leaves the
        // foreground. onResume refreshes the status, and a DOWNLOADED status restarts it.
        stopTimer();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the storage request in onCreate. Only a grant triggers the folder
        // reset, and only when no chapter titles are stored.
        if (requestCode == 1) {
            if (PermissionUtils.isGrantedResult(grantResults)) {
                if(AgrinetDatabaseHelper.getInstance(activity).getChapterTitles().size() < 1) {
                    FileUtils.deleteRecursive(null);
                    FileUtils.createAppDirectory(activity);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        selectedMarket = SharedPrefUtils.getSelectedMarket(this);
        // The connection state chooses between the MonthlyQuizTask path and the local status, then
        // the offline banner is set.
        refreshForConnection(HttpUtils.isNetworkAvailable(this));
        if (!HttpUtils.isNetworkAvailable(this)) {
            tvInternetStatus.setVisibility(View.VISIBLE);
            tvInternetStatus.setText(getString(R.string.connection_lost));
        } else
            tvInternetStatus.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopTimer();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateNameIconEvent(ValidityResult dataEvent) {
        if (dataEvent.getValid())
            refreshQuizStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionEvent(SuccessResult dataEvent) {

        selectedMarket = SharedPrefUtils.getSelectedMarket(this);
        if (dataEvent.getSuccess()) {
            refreshForConnection(true);
            tvInternetStatus.setVisibility(View.GONE);
        } else {
            refreshForConnection(false);
            tvInternetStatus.setVisibility(View.VISIBLE);
            tvInternetStatus.setText(getString(R.string.connection_lost));
        }
    }

}
