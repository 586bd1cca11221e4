/*
 * Refreshes the unread notice count held in AppState.unreadNoticeCount and shows it as a tooltip
 * on the given view. onPreExecute shows the cached count right away. doInBackground asks the
 * server when the network is up and otherwise counts unread notices in the local database.
 * onPostExecute stores a positive count in shared preferences and updates the tooltip. With
 * showMessage false the count is still refreshed and saved, but nothing is shown.
 */
package com.jalroza.agrinet.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.UrlUtils;

public class CheckNewNoticeTask extends AsyncTask<String, Void, Boolean> {
    String tag = "CheckNewNoticeTask";
    Activity activity;
    boolean showMessage;
    View view;

    public CheckNewNoticeTask(Activity activity, Context context, View view, boolean showMessage) {
        this.activity = activity;
        this.view = view;
        this.showMessage = showMessage;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            Log.i(tag, "checking for new notice count");
            if (HttpUtils.isNetworkAvailable(activity)) {
                try {
                    // The response body must be a plain integer. A parse or network failure sets
                    // the count to 0 and is reported, and the task still returns true.
                    AppState.unreadNoticeCount = Integer.parseInt(
                            HttpUtils.getInstance(activity).getJsonResponse(
                                    UrlUtils.getNoticesCountUrl(activity), activity));
                } catch (Exception exp) {
                    AppState.unreadNoticeCount = 0;
                    ErrorReporter.reportError(exp);
                }
            } else {
                AppState.unreadNoticeCount = AgrinetDatabaseHelper.
                        getInstance(activity).countUnreadNotices(activity);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
            return false;
        }
        return true;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            Log.i(tag, "result found, count: " + AppState.unreadNoticeCount);
            try {
                // Only a positive count is written to shared preferences; a zero count is not
                // saved here.
                if (AppState.unreadNoticeCount > 0) {
                    SharedPrefUtils.saveUnreadNoticeCount(activity);
                    if (!showMessage)
                        return;
                    Popups.showTooltip(activity, "" + AppState.unreadNoticeCount, view);
                } else {
                    if (!showMessage)
                        return;
                    Popups.showTooltip(activity, "", view);
                }
            } catch (Exception exception) { exception.printStackTrace(); }
        } else {
            // A false result arises only from an exception outside the inner fetch, and is shown
            // as "!" when messages are on.
            Log.i(tag, "result not found");
            if (showMessage)
                Popups.showTooltip(activity, "!", view);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showMessage)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cached count from an earlier run is shown before the fetch, and only
                    // when it is positive.
                    if (AppState.unreadNoticeCount > 0) {
                        Log.i(tag, "Setting notice count at: onPreExecute");
                        Popups.showTooltip(activity, AppState.unreadNoticeCount + "", view);
                    }
                }
            });

    }

}
