/*
 * Uploads locally stored quiz scores that have not yet reached the server, one request per record,
 * and marks each acknowledged record as sent in the local database. onPreExecute loads the pending
 * records on the main thread. doInBackground sends them only when there is at least one and the
 * saved login id is neither empty nor "0". A record whose request fails is not marked, so it stays
 * among the unsent ones.
 */
package com.jalroza.agrinet.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalroza.agrinet.model.ScoreRecord;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.DateUtils;
import com.jalroza.agrinet.utils.DebugLog;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.UrlUtils;

import java.util.ArrayList;

public class SendResultsTask extends AsyncTask<String, Void, Boolean> {

    Context context;
    String tag = "SendResultsTask";
    ArrayList<ScoreRecord> resultsToSend;

    public SendResultsTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        resultsToSend = AgrinetDatabaseHelper.getInstance(context).getResults(true/*results not sent to server*/);
        DebugLog.logError(tag, "resultsNotSentToServer size:" + resultsToSend.size());
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        String userId = "";
        try {
            userId = SharedPrefUtils.getUserLoginId(context);
            boolean sendSuccess = false;
            // An id of "0" or an empty id counts as no logged-in user, so nothing is sent.
            if (resultsToSend != null && resultsToSend.size() > 0
                    && !userId.equalsIgnoreCase("0") && !TextUtils.isEmpty(userId)) {

                for (ScoreRecord result : resultsToSend) {
                    DebugLog.logError(tag, "Results:" + result.getId() + "  resultsNotSentToServer size:" + resultsToSend.size());

                    HttpUtils httpUtils = HttpUtils.getInstance(context);

                    String userLoginId = SharedPrefUtils.getUserLoginId(context);
                    int chapterId = result.getChapterId();
                    double markPerQuestion = result.getMarkPerQuestion();
                    int count = result.getCount();
                    // The score sent is marks per question times count; for example, 2.5 marks and
                    // a count of 8 give 20.0.
                    double totalScore = markPerQuestion * count;

                    // The record's date-time is reformatted from DateUtils.fromFormat to
                    // DateUtils.toFormat, and the battery value becomes a string by concatenation
                    // with "".
                    String resultUrl = UrlUtils.getResultsMarketUrl(userLoginId, chapterId, totalScore, DateUtils.convertDate(result.getDateTime(), DateUtils.fromFormat, DateUtils.toFormat), SharedPrefUtils.getSelectedMarket(context), result.getChapterType(), "" + result.getBattery());
                    String status = httpUtils.getJsonResponse(resultUrl,context);
                    DebugLog.logError(tag, "send results:" + status);

                    // Each record is judged on its own response; a false for one record does not
                    // stop the loop.
                    sendSuccess = Boolean.valueOf(status);

                    if (sendSuccess) {
                        AgrinetDatabaseHelper.getInstance(context).markResultSent(result.getId());

                        DebugLog.logError(tag, "Result sent, result id: " + result.getId() + AgrinetDatabaseHelper.getInstance(context).markResultSent(result.getId()));
                    } else {
                        DebugLog.logError(tag, "Result sending failed, result id: " + result.getId());
                    }
                }

            } else {
                DebugLog.logError(tag, "No result to send");
            }
        } catch (Exception e) {
            // An exception ends the whole loop, so records after the failing one are not attempted
            // in this run.
            DebugLog.logError(tag, "Exception:" + e.toString());
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }

        return null;
    }
}
