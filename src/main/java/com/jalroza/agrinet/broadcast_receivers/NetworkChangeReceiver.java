/*
 * Reacts to system broadcasts by pushing pending work to the server whenever the network is
 * reachable. It first records a flag if the broadcast is a device shutdown. When online, it
 * refreshes user status only while the app's process is in the foreground, uploads stored results
 * unless a quiz is marked as running, and sends stored feedback if any exists. Every broadcast
 * ends by posting a SuccessResult on the default EventBus carrying the connectivity state, so
 * subscribers learn whether the device is online.
 */
package com.jalroza.agrinet.broadcast_receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalroza.agrinet.model.SuccessResult;
import com.jalroza.agrinet.tasks.FeedbackSendTask;
import com.jalroza.agrinet.tasks.SendResultsTask;
import com.jalroza.agrinet.tasks.UserStatusTask;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.DebugLog;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.SharedPrefUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private String TAG = "NetworkChangeReceiver";

    /**
     * Scans the running processes for one named after this package with foreground importance. A
     * null process list counts as background.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logError("NetworkChangeReceiver", "onReceive: connected:" + HttpUtils.isNetworkAvailable(context));
        // The shutdown flag is set before the connectivity check, so it is recorded even when
        // offline. A broadcast with a null action would throw here.
        if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
            SharedPrefUtils.setQuizShutDownFlag(context, true);
        }
        if (HttpUtils.isNetworkAvailable(context)) {
            if (isAppInForeground(context)) {
                DebugLog.logError(TAG, "ELS is forground, so need to check");
                new UserStatusTask(context).execute();
            } else {
                DebugLog.logError(TAG, "ELS is background,so don't need to check");
            }
            // The "qz_start_tag" preference gates automatic result upload, so SendResultsTask is
            // not started while a quiz is flagged as running.
            if (SharedPrefUtils.getBooleanPref(context, "qz_start_tag")) {
                DebugLog.logError(TAG, "Quiz is running, So don't need to send auto result");
            } else {
                DebugLog.logError(TAG, "Quiz is not running, result need to send if stored previous");
                new SendResultsTask(context).execute();
            }
            // The feedback task is started only when the database holds at least one feedback row.
            if(AgrinetDatabaseHelper.getInstance(context).getFeedbacks().size()>0) {
                new FeedbackSendTask(context).execute();
            }
            EventBus.getDefault().post(new SuccessResult(true));
        } else {
            EventBus.getDefault().post(new SuccessResult(false));
        }
    }
}
