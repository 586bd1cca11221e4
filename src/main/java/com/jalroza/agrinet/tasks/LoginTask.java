/*
 * Checks a user's login against the server off the main thread and, on success, stores the
 * credentials and moves to HomeActivity. The server's reply is parsed with Boolean.valueOf, so
 * only a body reading "true" in any letter case counts as success. A null or empty reply, any
 * other text and any exception all yield false and a retry toast. onPreExecute shows a progress
 * dialog, and onPostExecute dismisses it before acting on the result.
 */
package com.jalroza.agrinet.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalroza.agrinet.HomeActivity;
import com.jalroza.agrinet.utils.DebugLog;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.UrlUtils;

public class LoginTask extends AsyncTask<String, Void, Boolean> {

    String userName;
    String versionCode;
    String fcmToken;
    Dialog progressDialog;
    String password;
    Activity activity;
    boolean rememberMe;

    public LoginTask(Activity activity, String userName, String password, String versionCode, String fcmToken, boolean rememberMe) {
        this.activity = activity;
        this.userName = userName;
        this.password = password;
        this.versionCode = versionCode;
        this.fcmToken = fcmToken;
        this.rememberMe = rememberMe;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            String urlStr = UrlUtils.getLoginUrl(userName, password, versionCode, fcmToken);
            // The whole response body is taken as the login verdict.
            String response = HttpUtils.getInstance(activity).getJsonResponse(urlStr, activity);
            DebugLog.logError("response", response);
            if (response != null && !TextUtils.isEmpty(response)) {
                return Boolean.valueOf(response);
            }
        } catch (Exception e) {
            DebugLog.logError("e", e.toString());
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (result) {
            // The remember-me choice decides whether the saved credentials are kept or cleared.
            // saveLoginCredentials runs either way, so the current login's credentials are always
            // stored.
            if (rememberMe) SharedPrefUtils.saveCredentials(activity, userName, password);
            else SharedPrefUtils.clearCredentials(activity);
            SharedPrefUtils.saveLoginCredentials(activity, userName, password);
            Intent intent = new Intent(activity, HomeActivity.class);
            activity.startActivity(intent);
            // finish removes the login screen from the back stack, so pressing back from the home
            // screen does not return to it.
            activity.finish();
        } else {
            Popups.showToast(activity, "Cannot login, please try again");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = Popups.createProgressDialog(activity);
        // Being cancelable lets the user dismiss the dialog. No cancel listener is set here, so
        // dismissing it does not stop the request, and onPostExecute still acts on the result.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
}
