/*
 * Sends user feedback to the server, storing it in the database when offline, and can later resend
 * all stored feedback. The four-argument constructor runs the interactive path. It sends once if
 * online, otherwise inserts a Feedback row, and then shows a toast and finishes the activity. The
 * one-argument constructor sets sendingInBackground and leaves activity null. It only drains the
 * stored feedback, deleting it afterwards, and the flag keeps onPreExecute and onPostExecute from
 * touching the UI in that mode.
 */
package com.jalroza.agrinet.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jalroza.agrinet.model.Feedback;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.UrlUtils;

import java.util.ArrayList;

public class FeedbackSendTask extends AsyncTask<String, Void, Boolean> {

    Dialog progressDialog;
    String text;
    Activity activity;
    String dateTime;
    Context context;

    /**
     * Chooses the path in every callback; true only through the context-only constructor, where
     * activity stays null.
     */
    boolean sendingInBackground = false;

    public FeedbackSendTask(Activity activity, Context context, String text, String dateTime) {
        this.activity = activity;
        this.context = context;
        this.text = text;
        this.dateTime = dateTime;
    }

    public FeedbackSendTask(Context context) {
        this.sendingInBackground = true;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        try {

            if (!sendingInBackground) {
                boolean online = HttpUtils.isNetworkAvailable(context);

                if (online) {
                    Log.i("SendFeedbackTask","online, sending");
                    String url = UrlUtils.getFeedbackUrl(text, dateTime, SharedPrefUtils.getUserLoginId(activity));
                    // Boolean.valueOf is true only for the text "true" in any case, so any other
                    // response body counts as not sent.
                    return Boolean.valueOf(HttpUtils.getInstance(activity).getJsonResponse(url, context));
                }

                Feedback feedback = new Feedback();
                feedback.setText(text);
                feedback.setDateTime(dateTime);

                // The offline path falls through to return false, so onPostExecute shows the "send
                // automatically" toast.
                AgrinetDatabaseHelper.getInstance(activity).insertFeedback(feedback);
                Log.i("SendFeedbackTask","offline, stored");

            } else {

                Log.i("SendFeedbackTask","online, sending from background automatically");
                ArrayList<Feedback> feedbacks = AgrinetDatabaseHelper.getInstance(context).getFeedbacks();
                int total = feedbacks.size();
                // Sent IDs fill ids from index 0 in send order; slots past counter keep their
                // default 0.
                int[] ids = new int[total];
                int counter = 0;
                String sentIds = "";

                // A send that answers other than "true" doesn't stop the loop, but an exception
                // ends it before anything is deleted.
                for (Feedback feedback : feedbacks) {
                    String url = UrlUtils.getFeedbackUrl(feedback.getText(), feedback.getDateTime(), SharedPrefUtils.getUserLoginId(context));
                    Boolean sent = Boolean.valueOf(HttpUtils.getInstance(context).getJsonResponse(url, context));
                    if (sent) {
                        ids[counter] = feedback.getId();
                        sentIds += feedback.getId() + " ";
                        counter++;
                    }
                }

                // Skips the database call when nothing was stored.
                if (total > 0) {
                    AgrinetDatabaseHelper.getInstance(context).deleteFeedbacks(ids);
                }

                Log.i("SendFeedbackTask","auto sent: "+sentIds);

            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);

            return false;
        }
        // Both modes end here with false; only a successful online send returns true.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean data) {
        super.onPostExecute(data);

        if (!sendingInBackground) {
            if (data) {
                Popups.showToast(activity, "Feedback sent, thank you");
            } else {
                Popups.showToast(activity, "We'll send automatically when you'll be online");
            }

            // The activity closes whether the feedback was sent or stored.
            activity.finish();

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!sendingInBackground) {
            progressDialog = Popups.createProgressDialog(activity);
            progressDialog.show();
        }
    }

}
