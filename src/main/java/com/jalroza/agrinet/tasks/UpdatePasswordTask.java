/*
 * Changes the user's password on the server with progress shown in a dialog. One request carries
 * the login id, the current and new passwords and the stored FCM token. On success it opens
 * HomeActivity. On failure it shows a message chosen from the shared HttpUtils.lastStatus string.
 */
package com.jalroza.agrinet.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.jalroza.agrinet.HomeActivity;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.UrlUtils;

public class UpdatePasswordTask extends AsyncTask<String, Void, Boolean> {

    Activity activity;
    String currentPassword;
    String newPassword;

    Dialog progressDialog;

    public UpdatePasswordTask(Activity activity, String currentPassword, String newPassword) {
        this.activity = activity;
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = Popups.createProgressDialog(activity);
        progressDialog.show();
    }


    @Override
    protected Boolean doInBackground(String... strings) {
        Boolean updateSuccess = false;
        try {
            String userLoginId = SharedPrefUtils.getUserLoginId(activity);

            HttpUtils httpUtils = HttpUtils.getInstance(activity);
            // The token comes from the "spl_agrinet_fcm_token" preference, so whatever value is
            // stored there goes with the request.
            String changePasswordUrl = UrlUtils.getChangePasswordUrl(userLoginId, currentPassword, newPassword,
                    SharedPrefUtils.getStringPref(activity, "spl_agrinet_fcm_token"));

            String response = httpUtils.getJsonResponse(changePasswordUrl, activity);
            // Only a response of "true", ignoring case, counts as success; anything else,
            // including an exception, leaves false.
            updateSuccess = Boolean.valueOf(response);

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }
        return updateSuccess;
    }

    @Override
    protected void onPostExecute(Boolean updateStatus) {
        super.onPostExecute(updateStatus);
        if (updateStatus) {
            Popups.showToast(activity, "Password updated successfully");

            // HomeActivity is started on top of this activity, which is not finished here.
            Intent toHome = new Intent(activity, HomeActivity.class);
            activity.startActivity(toHome);

        } else {
            // When lastStatus holds that success text, the request went through but its answer was
            // not "true", so a generic refusal message is shown instead. Any other lastStatus text
            // is shown as it stands.
            if (HttpUtils.lastStatus.equals("Success: Result found from server")) {
                Popups.showToast(activity, "Cannot update your password");
            } else {
                Popups.showToast(activity, HttpUtils.lastStatus);
            }
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
