/*
 * Checks with the login service whether the saved credentials are still accepted, and signs the
 * user out when they are not. doInBackground returns 1 when the server answers true and 9 when it
 * answers anything else. It returns 2 when offline, when no credentials are saved or when the
 * request fails. onPostExecute acts only on 9: it clears the credentials and restarts the app at
 * its launch screen.
 */
package com.jalroza.agrinet.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.jalroza.agrinet.utils.AppInfoUtils;
import com.jalroza.agrinet.utils.DebugLog;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.UrlUtils;

public class UserStatusTask extends AsyncTask<String, Void, Integer> {
    private Context context;
    final String tag = UserStatusTask.class.getSimpleName();

    public UserStatusTask(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        try {
            if (HttpUtils.isNetworkAvailable(context)) {
                DebugLog.logError(tag, "Checking user status");
                // Saved credentials equal to "0" count as none, so no request is made and 2 is
                // returned.
                if (!SharedPrefUtils.getUserLoginId(context).equalsIgnoreCase("0") && !SharedPrefUtils.getUserLoginPassword(context).equalsIgnoreCase("0")) {
                    String res = HttpUtils.getInstance(context).getJsonResponse(UrlUtils.getLoginUrl(SharedPrefUtils.getUserLoginId(context), SharedPrefUtils.getUserLoginPassword(context), String.valueOf(AppInfoUtils.getVersionCode(context)), SharedPrefUtils.getStringPref(context, "spl_agrinet_fcm_token")), context);
                    // Boolean.valueOf is true only for "true" in any letter case, so an empty or
                    // unexpected body counts as a rejection.
                    if (Boolean.valueOf(res)) {
                        DebugLog.logError(tag, "response:" + res);
                        return 1;
                    } else {
                        DebugLog.logError(tag, "response:" + 9);
                        return 9;
                    }
                }
                DebugLog.logError(tag, "response:" + 2);
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }
        return 2;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (result == 9) {
            DebugLog.logError(tag, "onPostExecute:" + 9);
            SharedPrefUtils.clearCredentials(context);
            // The launch intent starts a new task and clears the old one, so the user cannot go
            // back into screens opened under the old credentials. NEW_TASK is needed for
            // CLEAR_TASK to apply.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        DebugLog.logError(tag, "onPostExecute:else");
    }
}
