/*
 * Runs a search for a query string and shows the matches in a RecyclerView, with a separate view
 * for the empty case. Online, the server's GetGlobalResult array is read and only chapters,
 * monthly quizzes, notices and surveys are kept. Offline, the database search supplies the items.
 * The online flag is fixed when the task is built, and it also decides whether a progress dialog
 * is shown, so offline searches show none.
 */
package com.jalroza.agrinet.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalroza.agrinet.adapters.GlobalSearchAdapter;
import com.jalroza.agrinet.content.ContentType;
import com.jalroza.agrinet.model.GlobalSearchModel;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SystemUtils;
import com.jalroza.agrinet.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalLoadTask extends AsyncTask<String, GlobalSearchModel, Boolean> {

    Dialog progressDialog;
    Activity activity;
    private String query;
    JSONObject response;
    /**
     * Sampled in the constructor, not when the task runs, so the mode reflects the network state
     * at creation time.
     */
    private boolean online = false;
    List<GlobalSearchModel> items = new ArrayList<>();

    private RecyclerView recyclerView;
    private TextView emptyView;

    public GlobalLoadTask(Activity activity, RecyclerView recyclerView, TextView emptyView, String query) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.query = query;
        this.emptyView = emptyView;
        this.online = HttpUtils.isNetworkAvailable(activity);
    }

    @Override
    protected Boolean doInBackground(String... args) {
        try {
            // Cleared first so items from an earlier run of this object don't mix in.
            items.clear();
            if (online) {
                String url = UrlUtils.getGlobalSearchUrl(query);
                String jsonString = HttpUtils.getInstance(activity).getJsonResponse(url, activity);
                response = new JSONObject(jsonString);

                JSONArray searchResults = response.getJSONArray("GetGlobalResult");

                for (int i = 0; i < searchResults.length(); i++) {
                    // The "Type" string is mapped through GlobalSearchModel.parseContentType;
                    // entries of other types are read but dropped.
                    ContentType type = GlobalSearchModel.parseContentType(searchResults.getJSONObject(i).getString("Type"));
                    SystemUtils.logInfo("type: " + type.name());

                    if (type == ContentType.CHAPTER || type == ContentType.MONTHLY_QUIZ || type == ContentType.NOTICE || type == ContentType.SURVEY) {
                        String name = searchResults.getJSONObject(i).getString("Name");
                        String id = searchResults.getJSONObject(i).getString("ID");
                        GlobalSearchModel model = new GlobalSearchModel();
                        // Integer.valueOf throws on a non-numeric ID, which fails the whole search
                        // rather than skipping that entry.
                        model.setContentId(Integer.valueOf(id));
                        model.setName(name);
                        model.setContentType(type);
                        items.add(model);
                    }
                }

                new RuntimeException("This is a crash");
            } else {
                items.addAll(AgrinetDatabaseHelper.getInstance(activity).search(query));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // Both branches attach a fresh adapter over items; they differ only in whether the empty
        // view is visible.
        if (success) {
            if (items.size() == 0) {
                RecyclerView.Adapter adapter = new GlobalSearchAdapter(activity, items);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(View.VISIBLE);
            } else {
                RecyclerView.Adapter adapter = new GlobalSearchAdapter(activity, items);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
            }

        } else {
            // On failure the previous adapter stays and the user sees no message; only a log line
            // is written.
            SystemUtils.logInfo("error occured");
        }

        // Mirrors onPreExecute, where the dialog is created only when online.
        if (online) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (online) {
            progressDialog = Popups.createProgressDialog(activity);
            progressDialog.show();
        }
    }
}
