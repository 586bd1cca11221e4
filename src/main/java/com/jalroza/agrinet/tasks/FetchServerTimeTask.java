/*
 * Fetches the server's current date-time off the main thread, converts it to epoch milliseconds
 * and passes that value to a TimeChangeListener on the main thread. The result is 0 whenever there
 * is no network or any step throws, so 0 is what reaches the listener when no server time was
 * obtained.
 */
package com.jalroza.agrinet.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.jalroza.agrinet.listener.TimeChangeListener;
import com.jalroza.agrinet.utils.DateUtils;
import com.jalroza.agrinet.utils.DebugLog;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.UrlUtils;

public class FetchServerTimeTask extends AsyncTask<String, Void, Long> {
    Context context;
    private TimeChangeListener listener;
    private String tag = FetchServerTimeTask.class.getSimpleName();

    public FetchServerTimeTask(Context context, TimeChangeListener timeChangeListener) {
        this.context = context;
        listener = timeChangeListener;
    }

    @Override
    protected Long doInBackground(String... strings) {
        // Stays 0 when offline or when fetching or parsing throws, because it is assigned only
        // after a successful parse.
        long serverTimeInMillis = 0;
        try {

            if (HttpUtils.isNetworkAvailable(context)) {

                HttpUtils httpUtils = HttpUtils.getInstance(context);
                String dateTimeUrl = UrlUtils.getDateTimeUrl();
                String serverDateTime = httpUtils.getJsonResponse(dateTimeUrl, context);

                // Drops the first character and the last two before parsing with
                // DateUtils.serverFormat. For a 22-character response, substring(1, 20) keeps
                // characters 1 through 19.
                serverTimeInMillis = DateUtils.toMillis(serverDateTime.substring(1, serverDateTime.length() - 2), DateUtils.serverFormat);


                DebugLog.logError(tag, "Server Time:" + serverDateTime + " Server Date Time In Millis:" + serverTimeInMillis);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverTimeInMillis;
    }

    @Override
    protected void onPostExecute(Long serverTimeInMillis) {
        super.onPostExecute(serverTimeInMillis);
        listener.onTimeChanged(serverTimeInMillis);
    }
}
