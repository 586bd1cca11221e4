/*
 * Clears per-session quiz state and checks whether the stored monthly quiz date has passed.
 */
package com.jalroza.agrinet.utils;

import android.content.Context;
import android.util.Log;

import java.util.Date;

public class SessionUtils {
    public static void resetAll(Context context) {
        // Stale chapter rows are deleted first, so their file names disappear from the database
        // and deleteUnusedFiles removes those files too.
        AgrinetDatabaseHelper.getInstance(context).deleteStaleChapters();
        FileUtils.deleteUnusedFiles(context);
        SharedPrefUtils.clearTempQuiz(context);
        SharedPrefUtils.setMqDate(context, "");
        SharedPrefUtils.setQuizDownload(context, "");
    }

    public static boolean isExpired(Context context) {
        String dateString = SharedPrefUtils.getMqDate(context);
        // The stored value "0" means there is no expiry date.
        if (dateString.equals("0")) return false;
        Log.e("Date", dateString);

        Date expiryDate = DateUtils.parseDate(dateString, DateUtils.DATE_FORMAT);
        Date now = new Date();
        return DateUtils.isBefore(expiryDate, now);
    }
}
