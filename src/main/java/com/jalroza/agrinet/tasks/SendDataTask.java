/*
 * Posts a piece of content for a chapter under the saved login id, showing a progress dialog
 * during the request and a toast with the outcome. The activity is finished whether or not the
 * send succeeded.
 */
package com.jalroza.agrinet.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.UrlUtils;

public class SendDataTask extends AsyncTask<String, Void, Boolean> {

    String content;
    int chapterId;
    Activity activity;

    Dialog progressDialog;

    public SendDataTask(String content, int chapterId, Activity activity) {
        this.content = content;
        this.chapterId = chapterId;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = Popups.createProgressDialog(activity);
        progressDialog.show();
    }


    @Override
    protected Boolean doInBackground(String... strings) {
        // Boolean.valueOf gives true only for a response equal to "true" ignoring case. Any other
        // text, a null response or an exception leaves this false.
        Boolean sendSuccess = false;
        try {
            String farmerLogin = SharedPrefUtils.getUserLoginId(activity);
            String response = HttpUtils.getInstance(activity).getJsonResponse(UrlUtils.getPostQueryUrl(farmerLogin, chapterId, this.content), activity);

            sendSuccess = Boolean.valueOf(response);

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }
        return sendSuccess;
    }

    @Override
    protected void onPostExecute(Boolean sendStatus) {
        super.onPostExecute(sendStatus);
        if (sendStatus) {
            Popups.showToast(activity, "Sent successfully");
        } else {
            Popups.showToast(activity, "Please try again");
        }

        // Finishing happens on both outcomes, unlike in SendSurveyTask, so after a failure the
        // user leaves this screen as well.
        activity.finish();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


}
