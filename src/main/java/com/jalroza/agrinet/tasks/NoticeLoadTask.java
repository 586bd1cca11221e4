/*
 * Builds the notice list for NoticesActivity and marks the notices the user has read, using a
 * dash-separated ID string from shared preferences. doInBackground writes the list into the shared
 * AppState.notices. onPostExecute wraps that same list in a NoticeListAdapter and stores it in the
 * static NoticesActivity.noticeAdapter. It then scrolls the list to the adapter's selected
 * position.
 */
package com.jalroza.agrinet.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.ListView;

import com.jalroza.agrinet.NoticesActivity;
import com.jalroza.agrinet.adapters.NoticeListAdapter;
import com.jalroza.agrinet.model.QuizQuestion;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.SystemUtils;
import com.jalroza.agrinet.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads notices into AppState.notices, from the server when online (then mirrored to the
 * database) or from the database otherwise, with a progress dialog shown while it runs.
 */
public class NoticeLoadTask extends AsyncTask<String, Void, Boolean> {

    ListView listView;
    Dialog progressDialog;
    JSONArray responseArray;
    Activity activity;

    public NoticeLoadTask(Activity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        try {

            AppState.notices = new ArrayList<>();
            String readNotices = SharedPrefUtils.getReadNotices(activity);
            // A stored value such as "3-7-12" splits into "3", "7" and "12"; matches are plain
            // string comparisons, so "07" would not match an ID of "7".
            String[] readList = readNotices.split("-");

            if (HttpUtils.isNetworkAvailable(activity)) {
                String url = UrlUtils.getNoticesUrl();
                String jsonString = HttpUtils.getInstance(activity).getJsonResponse(url, activity);

                responseArray = new JSONArray(jsonString);
                // An empty server array returns before replaceNotices, so the cached notices are
                // kept and a toast is shown.
                if (responseArray.length() <= 0) {
                    return false;
                }
                for (int i = 0; i < responseArray.length(); i++) {
                    JSONObject obj = responseArray.getJSONObject(i);
                    QuizQuestion notice = new QuizQuestion();
                    String id = obj.getString("ID");

                    notice.setId(Integer.parseInt(id));
                    notice.setText(obj.getString("Text"));
                    notice.setTitle(obj.getString("Title"));
                    // Notice fields are carried in QuizQuestion: Text in text, Title in
                    // title, DateTime in dateTime. Code reading this list must use the
                    // same mapping.
                    notice.setDateTime(obj.getString("DateTime"));

                    // Linear scan of the read IDs for each notice, stopping at the first match.
                    for (String readId : readList) {
                        if (readId.equals(id)) {
                            notice.setRead(true);
                            break;
                        }
                    }

                    AppState.notices.add(notice);
                }
                AgrinetDatabaseHelper.getInstance(activity).replaceNotices(AppState.notices);

            } else {
                // Offline, the same read-ID list is passed along to the database lookup.
                ArrayList<QuizQuestion> list = AgrinetDatabaseHelper.getInstance(activity).getNotices(readList);
                // An empty cache counts as a failure, like an empty server response.
                if (list.size() <= 0) {
                    return false;
                }
                AppState.notices.addAll(list);
            }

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

        if (data) {
            NoticesActivity.noticeAdapter = new NoticeListAdapter(activity, AppState.notices);
            listView.setAdapter(NoticesActivity.noticeAdapter);
            // Posting defers the scroll to a later turn of the UI thread, after the new adapter
            // has been set on the list.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    SystemUtils.logInfo("selecting smooth: " + NoticesActivity.noticeAdapter.selectedPosition);
                    listView.smoothScrollToPosition(NoticesActivity.noticeAdapter.selectedPosition);
                    // Quiz state is cleared only after the scroll has run.
                    AppState.clearQuizState();
                }
            });
        } else {
            Popups.showToast(activity, "Nothing found, please try again later");
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = Popups.createProgressDialog(activity);
        progressDialog.show();
    }
}
