/*
 * Asks the server for its current date and time, turns the answer into a time difference in
 * milliseconds through DateUtils.parseTimeDiff, and stores it with SharedPrefUtils.setTimeDiff. It
 * runs only when a network is available. Any failure is reported and leaves the stored value
 * untouched, and onPostExecute does nothing with the result.
 */
package com.jalroza.agrinet.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jalroza.agrinet.utils.DateUtils;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.UrlUtils;

import java.util.concurrent.TimeUnit;

public class TimeSyncTask extends AsyncTask<String, Void, Boolean> {

    Context context;

    public TimeSyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        try {

            boolean online = HttpUtils.isNetworkAvailable(context);
            if (!online) {
                return false;
            }
            String jsonString = HttpUtils.getInstance(context).getJsonResponse(UrlUtils.getDateTimeUrl(), context);
            // The response loses one character at the start and two at the end before parsing with
            // DateUtils.serverFormat, so a body shorter than three characters throws and is caught
            // below.
            long timeDiff = DateUtils.parseTimeDiff(jsonString.substring(1, jsonString.length() - 2), DateUtils.serverFormat, TimeUnit.MILLISECONDS);
            Log.d("Server time diff", "" + timeDiff);
            SharedPrefUtils.setTimeDiff(context, timeDiff);

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean data) {
        super.onPostExecute(data);

    }
}
