/*
 * Loads the notice list into AppState.notices, from the server when online and from the local
 * database otherwise. It then opens the details of the notice named by noticeId. Read state comes
 * from a dash-separated list of ids kept in shared preferences and is applied to each notice. A
 * fresh online list replaces the stored notices, so the offline path sees the latest copy. A
 * progress dialog covers the whole run.
 */
package com.jalroza.agrinet.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.jalroza.agrinet.model.QuizQuestion;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeListTask extends AsyncTask<String, Void, Boolean> {
    Activity activity;
    Dialog progressDialog;
    JSONArray items;
    String noticeId;

    public NoticeListTask(Activity activity, String noticeId) {
        this.activity = activity;
        this.noticeId = noticeId;
    }

    protected Boolean doInBackground(String... params) {
        try {
            // AppState.notices is replaced at the start, so a failed run leaves it empty or partly
            // filled.
            AppState.notices = new ArrayList<>();
            // Read ids are stored joined by '-', so "3-7" yields the ids 3 and 7.
            String readIds[] = SharedPrefUtils.getReadNotices(activity).split("-");
            if (HttpUtils.isNetworkAvailable(activity)) {
                String jsonString = HttpUtils.getInstance(activity).getJsonResponse(UrlUtils.getNoticesUrl(), activity);
                // The response must be a bare JSON array; an empty array is treated as nothing
                // found.
                items = new JSONArray(jsonString);
                if (items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject object = items.getJSONObject(i);
                        QuizQuestion notice = new QuizQuestion();
                        String id = object.getString("ID");
                        notice.setId(Integer.parseInt(id));
                        notice.setText(object.getString("Text"));
                        notice.setTitle(object.getString("Title"));
                        notice.setDateTime(object.getString("DateTime"));
                        // A notice counts as read when its ID text exactly matches one of the
                        // stored ids.
                        for (String readId : readIds) {
                            if (readId.equals(id)) {
                                notice.setRead(true);
                                break;
                            }
                        }
                        AppState.notices.add(notice);
                    }
                    AgrinetDatabaseHelper.getInstance(activity).replaceNotices(AppState.notices);
                } else {
                    return false;
                }
            } else {
                ArrayList<QuizQuestion> notices = AgrinetDatabaseHelper.getInstance(activity).getNotices(readIds);
                if (notices.size() > 0) {
                    AppState.notices.addAll(notices);
                } else {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
            return false;
        }
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            // noticeId must be numeric text, since it is parsed here on the UI thread.
            Popups.showNoticeDetails(activity, Integer.parseInt(noticeId), null, true);
        } else {
            Popups.showToast(activity, "Nothing found, please try again later");
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = Popups.createProgressDialog(activity);
        progressDialog.show();
    }
}
