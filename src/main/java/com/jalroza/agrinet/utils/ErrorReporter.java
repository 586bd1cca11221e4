/*
 * Logs every reported exception but keeps only the first stack trace, cut to 1300 characters, in
 * AppState.crashReport until something empties it. orDefault keeps an existing nonzero code.
 */
package com.jalroza.agrinet.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorReporter {
    /**
     * Zero means no code yet: orDefault(5, 0) returns 5 and orDefault(5, 3) returns 3.
     */
    public static int orDefault(int newCode, int currentCode) {
        if (currentCode == 0) {
            return newCode;
        } else {
            return currentCode;
        }
    }

    public static void reportError(Exception ex) {
        DebugLog.logError("saveErrorToSend", ex.toString());
        if (!AppState.crashReport.isEmpty()) return;

        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String sStackTrace = sw.toString();
            AppState.crashReport = sStackTrace.substring(0, sStackTrace.length() < 1300 ? sStackTrace.length() : 1300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
