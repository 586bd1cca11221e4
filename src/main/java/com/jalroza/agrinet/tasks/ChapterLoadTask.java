/*
 * Fetches the logged-in user's quiz results as a JSON array, turns each entry into a ScoreRecord
 * and shows them in a list filtered by the text typed into tvFilter. doInBackground fills the
 * results field. When a network is available the results come from the server and then replace the
 * stored copy. They come from the database when offline, or when anything in the fetch or parse
 * throws. onPostExecute builds the adapter from that same field, and onPreExecute shows a progress
 * dialog that onPostExecute dismisses after the list or a toast is in place.
 */
package com.jalroza.agrinet.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.jalroza.agrinet.R;
import com.jalroza.agrinet.adapters.ResultListAdapter;
import com.jalroza.agrinet.model.ScoreRecord;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.UrlUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterLoadTask extends AsyncTask<String, Void, Boolean> {

    Dialog progressDialog;
    /**
     * Written on the background thread in doInBackground and read on the UI thread in
     * onPostExecute, which AsyncTask runs in that order.
     */
    ArrayList<ScoreRecord> results;

    Activity activity;
    ListView resultsListView;

    EditText filterField;
    ResultListAdapter adapter;

    public ChapterLoadTask(Activity activity, ListView resultsListView) {
        this.activity = activity;
        this.resultsListView = resultsListView;
    }

    @Override
    protected Boolean doInBackground(String... args) {

        results = new ArrayList<>();

        if (HttpUtils.isNetworkAvailable(activity)) {
            try {
                String url = UrlUtils.getResultsUrl(SharedPrefUtils.getUserLoginId(activity));
                String jsonString = HttpUtils.getInstance(activity).getJsonResponse(url, activity);
                JSONArray resultsArray = new JSONArray(jsonString);

                for (int i = 0; i < resultsArray.length(); i++) {
                    ScoreRecord result = new ScoreRecord();
                    JSONObject resultObj = resultsArray.getJSONObject(i);
                    // ScoreRecord's fields hold result data under other names: score is the
                    // chapter ID, count the correct answers, total the questions for the user,
                    // weight the marks per question, baseValue the average, bonus the best, label
                    // the date.
                    result.setChapterId(Integer.parseInt(resultObj.getString("ChapterID")));
                    result.setParts(resultObj.getString("CategoryName"), resultObj.getString("SubCategoryName"), resultObj.getString("ChapterTitle"));
                    result.setCount(resultObj.getInt("CurrectAnsCount"));
                    result.setTotal(resultObj.getInt("QuestionForUser"));
                    result.setMarkPerQuestion(resultObj.getDouble("MarkPerQuestion"));
                    result.setAverage(resultObj.getDouble("Average"));
                    result.setBest(resultObj.getInt("Best"));
                    result.setSelected(true);
                    result.setDateTime(resultObj.getString("DateTime"));
                    results.add(result);
                }
                // Reached only after every entry parsed, so the stored results are replaced by a
                // complete server list, never a partial one.
                AgrinetDatabaseHelper.getInstance(activity).replaceResults(results);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure after the request throws away the partly built list and loads the
                // database copy instead.
                results = AgrinetDatabaseHelper.getInstance(activity).getResults(false);
                ErrorReporter.reportError(e);
            }
        } else {
            results = AgrinetDatabaseHelper.getInstance(activity).getResults(false);
        }

        // True unless the database returned null; an empty list still yields true and is handled
        // in onPostExecute.
        return results != null;

    }

    @Override
    protected void onPostExecute(Boolean data) {

        super.onPostExecute(data);

        // The short-circuit keeps results.size() from being called when data is false.
        if (data && results.size() > 0) {

            adapter = new ResultListAdapter(activity, results);
            resultsListView.setAdapter(adapter);

            filterField = activity.findViewById(R.id.tvFilter);
            filterField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The field's full text is lower-cased in the device locale before being
                    // handed to the adapter's filter.
                    String text = filterField.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.filter(text);
                }
            });

        } else {
            // Shown both when no results exist and when the database returned null.
            Popups.showToast(activity, "Nothing found, please attend some quizzes and come back");
        }

        // The dialog is dismissed last, after the adapter setup or the toast.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = Popups.createProgressDialog(activity);
        progressDialog.show();
    }

}
