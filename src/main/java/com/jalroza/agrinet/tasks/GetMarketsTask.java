/*
 * Fetches the list of market type codes, saves them to shared preferences and then opens the
 * market selection popup. Network availability is checked once, in the constructor. When
 * connected, onPreExecute also starts a TimeSyncTask and shows a progress dialog that
 * onPostExecute dismisses. doInBackground runs the fetch in either case, and the popup appears
 * only on success.
 */
package com.jalroza.agrinet.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.jalroza.agrinet.utils.DebugLog;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.UrlUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMarketsTask extends AsyncTask<String, Void, Boolean> {
    String tag = "GetMarketsTask";
    Activity activity;
    boolean connected;
    Dialog progressDialog;
    String[] marketNames;

    public GetMarketsTask(Activity activity) {
        this.activity = activity;
        connected = HttpUtils.isNetworkAvailable(activity);
    }

    protected Boolean doInBackground(String... params) {
        try {
            String response;
            response = HttpUtils.getInstance(activity).getJsonResponse(UrlUtils.getMarketTypeListUrl(), activity);
            JSONArray markets = new JSONObject(response).getJSONArray("GetMarketTypeListResult");
            String selectedMarket = SharedPrefUtils.getSelectedMarket(activity);
            String code;
            marketNames = new String[markets.length()];
            for (int i = 0; i < markets.length(); i++) {
                // With a saved market of "B" and codes A, B, C, the saved array is A, +B, C; an
                // empty saved market marks none.
                code = markets.getJSONObject(i).getString("MarketTypeCode");
                // the currently selected market is marked with a leading '+'
                if (!selectedMarket.equals("") && code.equals(selectedMarket)) {
                    marketNames[i] = "+" + code;
                } else {
                    marketNames[i] = code;
                }
            }

            // Saving happens only when every entry parsed; any missing key sends the task to the
            // false path without saving.
            SharedPrefUtils.saveMarkets(activity, marketNames);

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
            return false;
        }
        return true;
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The dialog exists only when connected was true, so this check mirrors onPreExecute.
        if (connected) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        if (result) {
            DebugLog.logError(tag, "after get from online PopupUtils.showPopupSelectsMarket(context) called");
            Popups.showSelectMarket(activity);
        }
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (connected) {
            new TimeSyncTask(activity).execute();
            progressDialog = Popups.createProgressDialog(activity);
            progressDialog.show();
        }
    }
}
