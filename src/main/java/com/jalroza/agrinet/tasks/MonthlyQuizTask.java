/*
 * Downloads the market quiz for the selected market and stores its schedule in AppState and shared
 * preferences. It then posts an EventBus status telling listeners whether the quiz can be
 * downloaded, was missed or is not yet available. The active chapter is read from the database
 * when the task is built. In onPostExecute it is compared with the downloaded start time to decide
 * whether the session must be reset. The callback brackets the request through onRequestStarted
 * and onRequestFinished. Offline, doInBackground does nothing and returns false.
 */
package com.jalroza.agrinet.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Button;

import com.jalroza.agrinet.content.DownloadStatus;
import com.jalroza.agrinet.listener.ConfirmationListener;
import com.jalroza.agrinet.model.ContentDetail;
import com.jalroza.agrinet.model.DownloadStatusHolder;
import com.jalroza.agrinet.model.ValidityResult;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.DateUtils;
import com.jalroza.agrinet.utils.DebugLog;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.SessionUtils;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.UrlUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MonthlyQuizTask extends AsyncTask<String, Void, Boolean> {
    private ConfirmationListener callback;
    ContentDetail quiz;
    String quizStart;
    long currentTime;
    long quizStartMillis;
    long flexibleMillis;
    String tag = "GetMonthlyQuizTask";
    private boolean online = false;
    Activity activity;

    public MonthlyQuizTask(Activity activity, Button btn, ConfirmationListener callback) {
        this.activity = activity;
        online = HttpUtils.isNetworkAvailable(activity);
        quiz = AgrinetDatabaseHelper.getInstance(activity).getActiveChapter();
        this.callback = callback;
    }

    /**
     * Picks the status from three times: past start plus flexible time means NOT_ATTENDED,
     * otherwise past quizAvailableTime means DOWNLOADABLE, else NOT_AVAILABLE. For example, with a
     * 15 minute flexible time, a current time 20 minutes after the start gives NOT_ATTENDED.
     */
    private void postQuizStatus() {
        if (quizStartMillis + flexibleMillis < currentTime) {
            EventBus.getDefault().post(new DownloadStatusHolder(DownloadStatus.NOT_ATTENDED));
            DebugLog.logError(tag, "3 set method called:else:NOT_ATTENDED");
        } else if (AppState.quizAvailableTime < currentTime) {
            EventBus.getDefault().post(new DownloadStatusHolder(DownloadStatus.DOWNLOADABLE));
            DebugLog.logError(tag, "3 set method called:else:DOWNLOADABLE");
        } else {
            EventBus.getDefault().post(new DownloadStatusHolder(DownloadStatus.NOT_AVAILABLE));
            DebugLog.logError(tag, "3 set method called:else:NOT_AVAILABLE");
        }
    }

    protected Boolean doInBackground(String... params) {
        try {
            if (online) {
                String res;
                JSONObject json;
                String selectedMarket = SharedPrefUtils.getSelectedMarket(activity);
                res = HttpUtils.getInstance(activity).getJsonResponse(UrlUtils.getQuestionsForMarketUrl(selectedMarket), activity);
                DebugLog.logError(tag, "Download res:" + res);
                json = new JSONObject(res);
                if (!json.getJSONObject("GetQustionsForMarketResult").equals("")) {
                    AppState.marketQuizJson = json.getJSONObject("GetQustionsForMarketResult");
                }
                // A QuizMonth read as the text "null" means there is no quiz, and the task reports
                // false before any schedule is stored.
                if (AppState.marketQuizJson.getString("QuizMonth").replace('/', '-').equals("null")) {
                    return false;
                }
                // The start text is QuizMonth with slashes turned into dashes, then a space and
                // StartTime. It is kept in AppState.marketQuizStart and later compared with the
                // active chapter's validFrom.
                quizStart = AppState.marketQuizJson.getString("QuizMonth").replace('/', '-') + " "
                        + AppState.marketQuizJson.getString("StartTime");
                AppState.contentTitle = selectedMarket + ": " + AppState.marketQuizJson.getString("QuestionTitle");
                currentTime = DateUtils.getCurrentTime(activity);
                quizStartMillis = DateUtils.parseTime(quizStart, DateUtils.DATE_TIME_PATTERN);
                // FlexibleTime is in minutes; 15 gives 15 * 60 * 1000 = 900000 ms.
                flexibleMillis = AppState.marketQuizJson.getInt("FlexibleTime") * 60 * 1000;
                AppState.marketQuizStart = quizStart;
                // The summary stored as quiz status joins duration, question count and total marks
                // with '*', for example 30*10*20.
                String quizSummary = String.valueOf(AppState.marketQuizJson.getInt("TimeDuration"))
                        + "*" + String.valueOf(AppState.marketQuizJson.getInt("QuestionForUser"))
                        + "*" + String.valueOf(AppState.marketQuizJson.getInt("TotalMark"));
                AppState.quizAvailableTime = DateUtils.parseTime(AppState.marketQuizJson.getString("QuizAvailableDate"), DateUtils.DATE_PATTERN);
                SharedPrefUtils.setQuizStatus(activity, quizSummary);
                SharedPrefUtils.setMqDuration(activity, AppState.marketQuizJson.getInt("TimeDuration"));
                SharedPrefUtils.setQuizStartTimeFromDownload(activity, AppState.marketQuizJson.getLong("TimeInSecond"));
                // The download moment is stored as seconds of elapsed realtime since boot,
                // alongside the server's TimeInSecond value.
                SharedPrefUtils.setQuizDownloadTime(activity, SystemClock.elapsedRealtime() / 1000);
                SharedPrefUtils.setQuizShutDownFlag(activity, false);

                // The quiz closes at start + duration + flexible time; with 30 and 15 minutes that
                // is start + 2700000 ms.
                long durationMillis = AppState.marketQuizJson.getInt("TimeDuration") * 60 * 1000;
                long flexibleTimeMillis = AppState.marketQuizJson.getInt("FlexibleTime") * 60 * 1000;
                long endTimeAt = quizStartMillis + (durationMillis + flexibleTimeMillis);
                SharedPrefUtils.setQuizEndTime(activity, endTimeAt);
                SharedPrefUtils.setMqNdtChecked(activity, true);
                return true;
            }
        } catch (Exception e) {
            DebugLog.logError(tag, "Download quiz exception");
            e.printStackTrace();
            ErrorReporter.reportError(e);
            return false;
        }
        return false;
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        callback.onRequestFinished();
        DebugLog.logError(tag, "onPostExecute: result:" + result);
        if (result) {
            // No active chapter, or one whose validFrom equals the new start, means the stored
            // quiz still belongs to this round, so no reset is done.
            if (quiz == null || quiz.getValidFrom().equals(quizStart)) {
                if (quiz == null) {
                    DebugLog.logError(tag, "3 set method called:else");
                    postQuizStatus();
                } else {
                    DebugLog.logError(tag, "2 set method not called:else");
                    EventBus.getDefault().post(new ValidityResult(true));
                }
                return;
            }
            // A different start means a new quiz round, so all session state is reset before the
            // status is posted.
            SessionUtils.resetAll(activity);
            DebugLog.logError(tag, "1 set method called");
            postQuizStatus();
            return;
        }
        // On failure the last known state is reported: NOT_AVAILABLE with no active chapter,
        // otherwise the existing chapter stays valid.
        if (quiz == null) {
            EventBus.getDefault().post(new DownloadStatusHolder(DownloadStatus.NOT_AVAILABLE));
        } else {
            EventBus.getDefault().post(new ValidityResult(true));
        }
    }

    protected void onPreExecute() {
        super.onPreExecute();
        callback.onRequestStarted();
    }
}
