/*
 * Fetches the approved queries for the current content and shows them in a list filtered by the
 * text typed into tvFilter. Each server entry becomes a SelectableCount holding its ID, text and
 * trimmed answer. online is set inside doInBackground and later decides whether the database cache
 * is rewritten. A failure shows HttpUtils.lastStatus as a toast, and the progress dialog from
 * onPreExecute is dismissed in every case.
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
import com.jalroza.agrinet.adapters.QueryListAdapter;
import com.jalroza.agrinet.model.SelectableCount;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.UrlUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the queries for AppState.contentId into AppState.queries and a filterable list; online
 * results replace the cached copy.
 */
public class QuestionLoadTask extends AsyncTask<String, String, Boolean> {

    ListView listView;
    Activity activity;
    ArrayList<SelectableCount> queries;
    EditText filterField;
    QueryListAdapter adapter;
    /**
     * Set per run in doInBackground, where it picks the source and gates the cache write.
     */
    boolean online = false;
    private Dialog progressDialog;

    public QuestionLoadTask(Activity activity, ListView listView) {
        this.listView = listView;
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        try {
            queries = new ArrayList<>();
            online = HttpUtils.isNetworkAvailable(activity);
            if (online) {
                String url = UrlUtils.getApprovedListUrl(AppState.contentId);
                String jsonString = HttpUtils.getInstance(activity).getJsonResponse(url, activity);
                JSONArray responseArray = new JSONArray(jsonString);

                for (int i = 0; i < responseArray.length(); i++) {
                    SelectableCount query = new SelectableCount();
                    JSONObject obj = responseArray.getJSONObject(i);
                    // getInt and getString throw if a key is missing, which fails the whole load.
                    query.setId(obj.getInt("QueryID"));
                    query.setTitle(obj.getString("QueryText"));
                    // Trimmed so a whitespace-only answer counts as unanswered; any non-empty
                    // answer marks the query answered.
                    String queryAnswer = obj.getString("QueryAnswer").trim();
                    query.setAnswered(!queryAnswer.isEmpty());
                    query.setAnswer(queryAnswer);
                    queries.add(query);
                }
            } else {
                // Offline, the list comes from the cache for the same content ID.
                queries = AgrinetDatabaseHelper.getInstance(activity).getQueries(AppState.contentId);
            }

            // Published even when empty, so AppState.queries matches what the adapter is built
            // from.
            AppState.queries = queries;

            // An empty server list leaves the cache as it was, and a list read from the cache is
            // never written back.
            if (queries.size() > 0 && online) {
                AgrinetDatabaseHelper.getInstance(activity).replaceQueries(queries, AppState.contentId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean data) {
        super.onPostExecute(data);
        if (data) {
            try {
                adapter = new QueryListAdapter(activity, queries);
                listView.setAdapter(adapter);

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
                        // Lower-cased in the device locale before being passed to the adapter's
                        // filter.
                        String text = filterField.getText().toString().toLowerCase(Locale.getDefault());
                        adapter.filter(text);
                    }
                });

            } catch (Exception e) {
                // A failure while wiring the list is only printed; the dialog below is still
                // dismissed.
                e.printStackTrace();
            }
        } else {
            // Shows whatever status text HttpUtils last recorded, since this task keeps no message
            // of its own.
            Popups.showToast(activity, HttpUtils.lastStatus);
        }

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
