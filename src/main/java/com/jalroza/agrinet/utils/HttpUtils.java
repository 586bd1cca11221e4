/*
 * Performs a blocking GET, returns the body as one string, and records in the static lastStatus a
 * message describing how the request ended. isNetworkAvailable gates the request. Callers read
 * lastStatus afterwards, because the returned string alone cannot tell an empty reply from a
 * failure. The single shared instance comes from a lazily initialised holder class.
 */
package com.jalroza.agrinet.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class HttpUtils {
    public static String lastStatus = "";
    private static String logTag = "HTTPUtils";

    private static class SingletonHolder {
        static final HttpUtils instance = new HttpUtils();
    }

    /**
     * The context is not used. The holder class is initialised on the first call, which the JVM
     * does only once, even across threads.
     */
    public static HttpUtils getInstance(Context context) {
        return SingletonHolder.instance;
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);

            // The result is true only when there is a non-null, connected active network. Any
            // exception counts as unavailable.
            return manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isConnected();
        } catch (Exception ex) {
            ErrorReporter.reportError(ex);
        }
        return false;
    }

    public String getJsonResponse(String urlInString, Context context) {
        DebugLog.logError(logTag, "getJSONResponseInString: " + urlInString);
        StringBuilder response = new StringBuilder();
        if (isNetworkAvailable(context)) {
            // Set before the request, so a failure not handled below, such as an unknown host,
            // leaves this message in place.
            lastStatus = "Error: Too slow internet connection";
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urlInString).openConnection();
                // Connecting and each read can each wait up to 30 seconds before a
                // SocketTimeoutException.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setRequestMethod("GET");

                InputStream in = new BufferedInputStream(connection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                // readLine strips line breaks, so a multi-line body comes back with its lines
                // joined with nothing between them.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                connection.disconnect();

                DebugLog.logError(logTag, "responseStrBuilder.toString(): " + response.toString());
                // Reached only after the whole body was read. If reading fails partway, the
                // partial text is still returned, with an error status.
                lastStatus = "Success: Result found from server";
            } catch (SocketTimeoutException e) {
                Log.e(logTag, "error: " + e.toString());
                lastStatus = "Timeout: Cannot connect to server";
            } catch (ConnectException e) {
                Log.e(logTag, "error: " + e.toString());
                lastStatus = "Internet unavailable";
            } catch (UnknownHostException e) {
                // status stays at the slow connection message
            } catch (Exception e) {
                // An HTTP error status makes getInputStream throw an IOException, which lands here
                // unless it is one of the types caught above.
                Log.e(logTag, "error: " + e.toString());
                lastStatus = "Error...";
                ErrorReporter.reportError(e);
            }
        } else {
            lastStatus = "Please connect to internet";
        }
        return response.toString();
    }
}
