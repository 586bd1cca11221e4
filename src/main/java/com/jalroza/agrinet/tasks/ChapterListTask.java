/*
 * Loads the chapter catalogue for a download list. onPreExecute shows a progress dialog.
 * doInBackground fetches chapter JSON and turns each entry into a MediaItem in chapterList, or
 * reads stored chapters when the response is empty. onPostExecute binds the list to the ListView,
 * scrolls to the selected row and wires a text filter. On the online path the list passed in is
 * filled in place, so the caller sees the new items. Each chapter's availability comes from
 * AppState.chapterIds, and a failed fetch ends as a toast with HttpUtils.lastStatus.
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
import com.jalroza.agrinet.adapters.DownloadListAdapter;
import com.jalroza.agrinet.content.ContentType;
import com.jalroza.agrinet.model.MediaItem;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.QuizUtils;
import com.jalroza.agrinet.utils.SystemUtils;
import com.jalroza.agrinet.utils.UrlUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterListTask extends AsyncTask<String, String, Boolean> {

    Activity activity;
    DownloadListAdapter adapter;
    ListView listView;
    EditText filterEdit;
    JSONArray chapters;
    ArrayList<MediaItem> chapterList;
    private Dialog progressDialog;

    public ChapterListTask(Activity activity, ListView listView, DownloadListAdapter adapter, ArrayList<MediaItem> chapterList) {
        this.listView = listView;
        this.activity = activity;
        this.adapter = adapter;
        this.chapterList = chapterList;
        HttpUtils.isNetworkAvailable(activity);
    }

    protected Boolean doInBackground(String... params) {
        String response;
        try {
            response = HttpUtils.getInstance(activity).getJsonResponse(UrlUtils.getChapterUrl(), activity);
            if (!response.equals("")) {
                // The array under GetChapterResult is re-parsed from its text into a fresh
                // JSONArray; a missing key throws and the task reports false.
                chapters = new JSONArray(new JSONObject(response).getJSONArray("GetChapterResult").toString());
                if (chapters.length() < 1) {
                    // onPostExecute tells of the empty list
                } else {
                    // Items are appended to whatever chapterList already holds; the list is not
                    // cleared on this path.
                    for (int i = 0; i < chapters.length(); i++) {
                        MediaItem media = new MediaItem();
                        // Each entry has its own try, so one malformed chapter is reported and
                        // skipped without losing the rest.
                        try {
                            // ChapterID arrives as a string and must parse as an int. A chapter is
                            // enabled only when its id is in AppState.chapterIds, and a null set
                            // disables every chapter.
                            int id = Integer.parseInt(chapters.getJSONObject(i).getString("ChapterID"));
                            if (AppState.chapterIds != null) {
                                media.setEnabled(AppState.chapterIds.contains(id));
                            } else {
                                media.setEnabled(false);
                            }
                            media.setId(id);
                            media.setTitle(chapters.getJSONObject(i).getString("ChapterTitle"));
                            media.setValidFrom(chapters.getJSONObject(i).getString("FromDate"));
                            media.setCategory(chapters.getJSONObject(i).getString("CategoryName"));
                            media.setSubCategory(chapters.getJSONObject(i).getString("SubCategoryName"));
                            media.setVersion(QuizUtils.initialVersion);
                            // Entries missing a category, sub-category or title are dropped, so
                            // the adapter never gets an item without all three.
                            if (!media.getCategory().isEmpty()
                                    && !media.getSubCategory().isEmpty()
                                    && !media.getTitle().isEmpty()) {
                                chapterList.add(media);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.reportError(e);
                        }
                    }
                }
            } else {
                // The caller's list is emptied and the field then points at the stored chapters.
                // onPostExecute therefore shows the database copy, while the caller's reference
                // stays empty.
                chapterList.clear();
                chapterList = AgrinetDatabaseHelper.getInstance(activity).getChapters(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            try {
                // A successful fetch with no usable chapters ends here with a toast and no
                // adapter.
                if (chapterList.isEmpty()) {
                    Popups.showToast(activity, "List is empty");
                } else {
                    // A new adapter replaces the one passed in; later filtering and scrolling use
                    // this one.
                    adapter = new DownloadListAdapter(activity, chapterList);
                    listView.setAdapter(adapter);
                    if (AppState.selectedContentType == ContentType.CHAPTER) {
                        // Posting defers the scroll until the list view has laid out the new
                        // adapter's rows.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                //Select the current already selected chapter
                                SystemUtils.logInfo("selecting smooth: " + adapter.selectedPosition);
                                listView.smoothScrollToPosition(adapter.selectedPosition);
                            }
                        });
                    }
                    filterEdit = activity.findViewById(R.id.tvFilter);
                    filterEdit.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void afterTextChanged(Editable arg0) {
                            // Filter text is lower-cased with the default locale before it reaches
                            // the adapter.
                            String text = filterEdit.getText().toString().toLowerCase(Locale.getDefault());
                            adapter.filter(text);
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.reportError(e);
            }

        } else {
            Popups.showToast(activity, HttpUtils.lastStatus);
        }
        // The dialog is dismissed on every outcome, including a failed fetch.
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
