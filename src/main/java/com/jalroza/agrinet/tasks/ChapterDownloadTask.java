/*
 * Downloads one chapter's question set in the background, stores it encrypted, records it in the
 * local database and then updates the UI. Passing a PopupWindow selects between two modes. With
 * one, it fetches a regular chapter by id, shows a horizontal progress dialog and opens
 * ChapterReadActivity on success. Without one, it fetches the quiz for the selected market, starts
 * a TimeSyncTask, shows the dialog from Popups.createProgressDialog and saves quiz timing to
 * shared preferences. The raw response goes to the temporary file named by
 * AppState.downloadFileName; it is read back and validated, then deleted in onPostExecute, where
 * the name is cleared.
 */
package com.jalroza.agrinet.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jalroza.agrinet.ChapterReadActivity;
import com.jalroza.agrinet.R;
import com.jalroza.agrinet.model.ContentDetail;
import com.jalroza.agrinet.model.ValidityResult;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.DateUtils;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.FileUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.QuizUtils;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.UrlUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

public class ChapterDownloadTask extends AsyncTask<String, String, Boolean> {

    /**
     * DOWNLOAD versus UPDATE changes only the progress and toast wording, not the request that is
     * made.
     */
    public enum DownloadMode {
        DOWNLOAD, UPDATE
    }

    String TAG = "ChapterDownloadTask";

    /**
     * Set by parseChapter and then overwritten by the database insert result. doInBackground
     * reports success only if this is still true.
     */
    boolean success = false;
    int chapterId;
    String progressMessage;
    ProgressDialog progressDialog;
    Dialog fallbackDialog;
    PopupWindow popupWindow;
    boolean showProgress = true;
    Activity activity;
    ImageView imageView;
    DownloadMode mode;
    JSONObject responseJson;
    ContentDetail chapter;
    /**
     * Zero until a failure point passes its code through ErrorReporter.orDefault. The value is
     * shown to the user in brackets in the failure toast.
     */
    int errorCode = 0;
    /**
     * The JSON key that wraps the question payload. The constructor switches it for quiz mode.
     */
    String questionsKey = "GetQustionOptResult";

    // Use of a non-null popupWindow means a non-quiz chapter download is requested.
    public ChapterDownloadTask(Activity activity, DownloadMode mode, PopupWindow popUpWindow, String chapterName,
                               int chapterId, int version, ImageView imageView) {
        this.activity = activity;
        this.chapterId = chapterId;
        this.imageView = imageView;
        // A null popup selects quiz mode: no percentage progress and the market-specific response
        // key.
        if (popUpWindow == null) {
            showProgress = false;
            questionsKey = "GetQustionsForMarketResult";
        }
        if (showProgress) {
            progressMessage = (mode == DownloadMode.DOWNLOAD ? "Downloading: " : "Updating: ") + chapterName;
        } else {
            // Quiz mode starts a TimeSyncTask as soon as this task is constructed, whether or not
            // it is ever executed.
            new TimeSyncTask(activity).execute();
        }
        this.mode = mode;
        this.popupWindow = popUpWindow;
        // doInBackground and onPostExecute both use AppState.downloadFileName, and onPostExecute
        // resets it to null at the end.
        FileUtils.generateFileName();
    }

    /**
     * Maps the question-set JSON into a ContentDetail and sets success. A missing key or a bad
     * number leaves success false, and the partly filled chapter is still returned. Regular
     * chapters get type "0" and the initial version. Quiz entries get type "1" and a title
     * prefixed with the market name, and as a side effect their timing is saved to AppState and
     * preferences.
     */
    private ContentDetail parseChapter(JSONObject jsonObject,
                                       String fileName, String checksum) {
        ContentDetail chapter = new ContentDetail();
        try {
            if (showProgress) {
                chapter.setContentId(Integer.parseInt(jsonObject.getString("ChapterID")));
                chapter.setTitle(jsonObject.getString("ChapterTitle"));
                chapter.setVersion(QuizUtils.initialVersion);
                chapter.setCategory(jsonObject.getString("CategoryName"));
                chapter.setSubCategory(jsonObject.getString("SubCategoryName"));
                chapter.setType("0");
                chapter.setValidFrom(jsonObject.getString("FromDate"));
            } else {
                String marketName = jsonObject.getString("ChapterID");
                String quizMonth = jsonObject.getString("QuizMonth");
                chapter.setContentId(Integer.parseInt(jsonObject.getString("MSTSL")));
                chapter.setTitle(marketName + ": " + jsonObject.getString("QuestionTitle"));
                chapter.setMarketName(marketName);
                chapter.setFlexibleTime(jsonObject.getInt("FlexibleTime"));
                chapter.setType("1");
                // The valid-from text is QuizMonth with slashes turned into dashes, then a space,
                // then StartTime.
                chapter.setValidFrom(quizMonth.replace('/', '-') + " " + jsonObject.getString("StartTime"));
                AppState.quizAvailableTime = DateUtils
                        .parseTime(jsonObject
                                        .getString("QuizAvailableDate"),
                                DateUtils.DATE_PATTERN);
                SharedPrefUtils.setQuizStartTimeFromDownload(activity, jsonObject.getLong("TimeInSecond"));
                // elapsedRealtime counts from boot, so the download moment is saved with the
                // shutdown flag cleared. NetworkChangeReceiver sets that flag again on device
                // shutdown.
                SharedPrefUtils.setQuizDownloadTime(activity, SystemClock.elapsedRealtime() / 1000);
                SharedPrefUtils.setQuizShutDownFlag(activity, false);
            }
            chapter.setValidTill(jsonObject.getString("ToDate"));
            chapter.setDuration(jsonObject
                    .getInt("TimeDuration"));
            chapter.setFileName(fileName);
            chapter.setChecksum(checksum);
            success = true;
        } catch (Exception exc) {
            exc.printStackTrace();
            success = false;
            errorCode = ErrorReporter.orDefault(106, errorCode);
            ErrorReporter.reportError(exc);
        }
        return chapter;
    }

    /**
     * Both modes call a different URL but share one pipeline: stream the body to the temporary
     * file, read it back as JSON, check the question count, save it encrypted, parse it, then
     * insert it. The result is true only when the count check passed and success is true. An
     * exception is reported and passes 103 to ErrorReporter.orDefault.
     */
    @Override
    protected Boolean doInBackground(String... values) {
        boolean fetchedSuccessfully = true;
        try {
            String serviceUrl = showProgress ? UrlUtils.getQuestionOptionsUrl(chapterId) :
                    UrlUtils.getQuestionsForMarketUrl(SharedPrefUtils.getSelectedMarket(activity));
            URL url = new URL(serviceUrl);

            Log.i(TAG, "HTTP Request: " + url.toString());

            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();

            int lengthOfFile = urlConnection.getContentLength();

            // download the file
            try (InputStream input = new BufferedInputStream(urlConnection.getInputStream(), 8);
                 OutputStream output = new FileOutputStream(FileUtils
                    .getDirectoryPath() + AppState.downloadFileName)) {

                // The body is read in 1 KB chunks. Progress is published only in chapter mode and
                // only when the server sent a content length, because getContentLength returns -1
                // when the length is unknown.
                byte data[] = new byte[1024];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (showProgress && lengthOfFile > 0) {
                        // Example: 512 of 2048 bytes gives (512*100)/2048 = 25. The arithmetic is
                        // done in long, so the multiplication cannot overflow before the division.
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    }
                    output.write(data, 0, count);
                }

                output.flush();
            }

            String validateResponse = FileUtils
                    .readFile(AppState.downloadFileName, null);

            responseJson = new JSONObject(
                    validateResponse);
            // The server's count of questions to present must not exceed the number of entries it
            // actually sent. For example, a QuestionForUser of 10 with 8 entries in QuestionList
            // fails the download.
            int numberOfQuestionNeedToWrite = responseJson.getJSONObject(questionsKey).getInt("QuestionForUser");
            int receivedCount = responseJson.getJSONObject(questionsKey).getJSONArray("QuestionList").length();

            if (responseJson.getJSONObject(questionsKey) == null || numberOfQuestionNeedToWrite > receivedCount) {
                fetchedSuccessfully = false;
                errorCode = ErrorReporter.orDefault(101, errorCode);
            }
            if (fetchedSuccessfully) {
                // encrpted chapter writing to file
                String[] fileInfo = FileUtils
                        .saveEncrypted(activity, responseJson.getJSONObject(questionsKey));
                // saveEncrypted returns the stored file name and checksum, read by the QuizUtils
                // index constants and kept on the chapter.
                chapter = parseChapter(responseJson.getJSONObject(questionsKey), fileInfo[QuizUtils.fileNameIndex], fileInfo[QuizUtils.checksumIndex]);
                if (success) {
                    success = AgrinetDatabaseHelper
                            .getInstance(activity).insertChapter(activity, chapter);
                } else {
                    errorCode = ErrorReporter.orDefault(102, errorCode);
                }
            }
        } catch (Exception e) {
            errorCode = ErrorReporter.orDefault(103, errorCode);
            ErrorReporter.reportError(e);
        }
        return fetchedSuccessfully && success;
    }

    /**
     * Runs on the UI thread. It reports the outcome in a toast, deletes the temporary file,
     * dismisses whichever dialog this mode created and, in chapter mode, opens the reader on
     * success.
     */
    @Override
    protected void onPostExecute(Boolean passed) {
        super.onPostExecute(passed);
        if (passed) {
            Popups.showToast(activity, (mode == DownloadMode.DOWNLOAD) ?
                    "Chapter saved successfully" : "The chapter has been updated");
            if (!showProgress) {
                // On success, quiz mode marks the download in preferences and notifies subscribers
                // with a ValidityResult.
                SharedPrefUtils.setQuizDownload(activity, "downloaded");
                EventBus.getDefault().post(new ValidityResult(true));
            }
        } else {
            Popups.showToast(activity, (mode == DownloadMode.DOWNLOAD) ? "Chapter saving failed, please try again [" + errorCode + "]" :
                    "Cannot update the chapter, please try later [" + errorCode + "]");
            errorCode = ErrorReporter.orDefault(104, errorCode);
        }

        try {
            FileUtils.deleteFile(AppState.downloadFileName, null);
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = ErrorReporter.orDefault(105, errorCode);
            ErrorReporter.reportError(e);
        }
        if (showProgress) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // The shared id list is created on first use, so the downloaded chapter's id can be
            // appended.
            if (AppState.chapterIds == null) {
                AppState.chapterIds = new ArrayList<>();
            }

            if (passed) {
                AppState.chapterIds.add(chapterId);
                // imageView is used only here, in chapter mode, so quiz-mode callers can pass null
                // for it.
                imageView.setVisibility(View.VISIBLE);
                AppState.contentId = chapter.getContentId();
                AppState.contentTitle = chapter.getTitle();
                Intent intent = new Intent(activity, ChapterReadActivity.class);
                activity.startActivity(intent);
            }
        } else {
            if (fallbackDialog != null && fallbackDialog.isShowing()) fallbackDialog.dismiss();
        }
        // The name is cleared last, after the file deletion that still needed it.
        AppState.downloadFileName = null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (showProgress) {
            // values carry percentages as strings. Above 95 the message switches to
            // "Processing...", because the encrypted save, parsing and database insert still
            // follow the download.
            int prog = Integer.parseInt(values[0]);
            progressDialog.setProgress(prog);
            if (prog > 95) {
                progressDialog.setMessage("Processing...");
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog style follows the mode chosen in the constructor: percentage progress for
        // chapters, the Popups dialog for quizzes.
        if (showProgress) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(progressMessage);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgressDrawable(activity.getResources().getDrawable(R.drawable.bg_progress_bar));
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.show();
        } else {
            fallbackDialog = Popups.createProgressDialog(activity);
            fallbackDialog.show();
        }
    }
}
