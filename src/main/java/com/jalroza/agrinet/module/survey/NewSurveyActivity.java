/*
 * Runs one survey. loadSurvey reads the user id and the "surveyId" extra and fetches the survey on
 * an IO thread. On the main thread, showSurvey turns the questions into MI items in the items list
 * that the adapter shows. Row edits come back through onAnswerChanged, which replaces the item at
 * that position. When the device is online, Done opens a confirmation popup whose Submit calls
 * submit, and submitSurvey turns items into SurveyAnswer objects, wraps them as MasterList JSON
 * and posts them. Both requests are kept in disposables, which onDestroy disposes.
 */
package com.jalroza.agrinet.module.survey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalroza.agrinet.R;
import com.jalroza.agrinet.dialogs.LoadingDialog;
import com.jalroza.agrinet.module.mi.adapter.MiRecyclerAdapter;
import com.jalroza.agrinet.module.mi.listener.OnAnswerChangedListener;
import com.jalroza.agrinet.module.mi.model.MiDoubleInputItem;
import com.jalroza.agrinet.module.mi.model.MiMultiInputItem;
import com.jalroza.agrinet.module.mi.model.MiOption;
import com.jalroza.agrinet.module.survey.listener.SurveyAnswerListener;
import com.jalroza.agrinet.module.survey.model.AnswerItem;
import com.jalroza.agrinet.module.survey.model.ApiResponse2;
import com.jalroza.agrinet.module.survey.model.QuestionOption;
import com.jalroza.agrinet.module.survey.model.SubmitResponse;
import com.jalroza.agrinet.module.survey.model.SurveyAnswer;
import com.jalroza.agrinet.module.survey.model.SurveyDetail;
import com.jalroza.agrinet.module.survey.model.SurveyQuestion;
import com.jalroza.agrinet.network.ApiService;
import com.jalroza.agrinet.network.RetrofitProvider;
import com.jalroza.agrinet.utils.DebugLog;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.SystemUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The form of one survey: its questions come from GetNewSurvey and are shown with the MI form's
 * adapter; Done asks for confirmation and sends the answers with PostNewSurvey.
 */
public class NewSurveyActivity extends AppCompatActivity implements OnAnswerChangedListener, SurveyAnswerListener {

    RecyclerView mRecyclerView;

    MiRecyclerAdapter adapter;

    private NewSurveyActivity context = this;
    /**
     * This list is created in the constructor, so it is never null. showSurvey fills it,
     * onAnswerChanged writes into it by adapter position, and submitSurvey reads it.
     */
    private List<Object> items;
    private CompositeDisposable disposables;
    private ApiService apiService;

    String userId;
    int surveyId;

    private final String tag = NewSurveyActivity.class.getSimpleName();

    public NewSurveyActivity() {
        items = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_survey);
        mRecyclerView = findViewById(R.id.mRecyclerView);

        SystemUtils.hideKeyboard(context);

        loadSurvey();
    }

    /**
     * The id travels under the "surveyId" extra, which loadSurvey reads back.
     */
    public static void launch(Activity activity, int surveyId) {
        Intent surveyIntent = new Intent(activity, NewSurveyActivity.class);
        surveyIntent.putExtra("surveyId", surveyId);
        activity.startActivity(surveyIntent);
    }

    public void loadSurvey() {

        userId = SharedPrefUtils.getUserLoginId(context);
        // The id defaults to 0 when the launching intent has no "surveyId" extra, and the request
        // is still sent with that 0.
        surveyId = getIntent().getIntExtra("surveyId", 0);

        disposables = new CompositeDisposable();

        // The service and the disposables are created before the network check, so submitSurvey
        // can still post later even if this first load found no connection.
        apiService = RetrofitProvider.getRetrofit().create(ApiService.class);

        // The adapter is built here but attached to the RecyclerView only in showSurvey, so a
        // screen that never loads stays empty.
        adapter = new MiRecyclerAdapter(context, this);

        // With no connection, no request is sent and no dialog is shown. The screen stays blank
        // and offers no retry.
        if (!HttpUtils.isNetworkAvailable(context)) {
            Popups.showToast(context, "Please connect to internet");
            return;
        }

        final LoadingDialog dialog = LoadingDialog.create(context, "Please wait...", false);
        dialog.show();
        DisposableObserver<ApiResponse2<SurveyDetail>> observer = new DisposableObserver<ApiResponse2<SurveyDetail>>() {
            @Override
            public void onNext(ApiResponse2<SurveyDetail> response) {
                // The survey is shown only when the response, its data and its question list are
                // all present; in every other case only the toast appears.
                if (response != null && response.getData() != null && response.getData().getQuestions() != null) {
                    showSurvey(response.getData());
                } else {
                    Popups.showToast(context, "This survey is not available, please try again later");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // RxJava ends a stream with exactly one of onError or onComplete, so each of them
                // dismisses the dialog. onNext leaves the dialog open.
                dialog.dismiss();
                DebugLog.logError(tag, "Survey load onError:" + throwable.toString());
            }

            @Override
            public void onComplete() {
                dialog.dismiss();
            }
        };
        // The request runs on an IO thread and its callbacks run on the main thread, where views
        // can be updated and toasts shown.
        apiService.getNewSurvey(userId, surveyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
        // The observer is kept so that onDestroy can cancel the request, and no callback reaches a
        // destroyed activity.
        disposables.add(observer);
    }

    /**
     * Called by the submit popup's Submit button.
     */
    @Override
    public void submit(String buttonName) {
        submitSurvey();
    }

    public void submitSurvey() {

        final LoadingDialog dialog = LoadingDialog.create(context, "Please wait...", false);
        dialog.show();

        List<SurveyAnswer> surveyAnswers = new ArrayList<>();

        // As in MiFormActivity: one SurveyAnswer per item, blank options sent as "na".
        for (Object question : items) {

            // Every item gets its own SurveyAnswer, so the array has one entry per row in the same
            // order. An item that is not a MiMultiInputItem is added with no question id and no
            // answers.
            SurveyAnswer surveyAnswer = new SurveyAnswer();

            if (question instanceof MiMultiInputItem) {

                MiMultiInputItem multipleInputItem = (MiMultiInputItem) question;
                List<AnswerItem> answerItems = new ArrayList<>();

                for (MiOption option : multipleInputItem.getOptions()) {
                    AnswerItem answerItem = new AnswerItem();
                    // TextUtils.isEmpty is true for both null and "", so options holding "12" and
                    // "" are sent as "12" and "na".
                    answerItem.setValue(!TextUtils.isEmpty(option.getValue()) ? option.getValue() : "na");
                    answerItems.add(answerItem);
                }

                surveyAnswer.setQuestionId(multipleInputItem.getQuestionId());
                surveyAnswer.setAnswers(answerItems);
            }

            surveyAnswers.add(surveyAnswer);
        }

        // Gson writes each answer using the SerializedName keys, giving
        // [{"QuestionID":"7","Answers":[{"Value":"12"}]}]. By Gson's default, null fields are left
        // out.
        JsonArray masterListJsonData = new GsonBuilder().create().toJsonTree(surveyAnswers).getAsJsonArray();

        JsonObject jObj = new JsonObject();

        // The array goes under the key "MasterList", and the whole object is passed to
        // postNewSurvey as a single string.
        jObj.add("MasterList", masterListJsonData);

        DebugLog.log(tag, "UserID:" + userId + " Survey Id:" + surveyId + " JsonString:" + jObj.toString());

        DisposableObserver<SubmitResponse> observer = new DisposableObserver<SubmitResponse>() {
            @Override
            public void onNext(SubmitResponse response) {
                // Only a true Status closes the screen. A false Status shows the server's Message
                // if there is one, otherwise a generic toast, and the form stays open for another
                // try.
                if (response != null && response.getStatus()) {
                    Popups.showToast(context, "Survey submitted successfully");
                    finish();
                } else if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                    Popups.showToast(context, response.getMessage());
                } else {
                    Popups.showToast(context, "Survey could not be submitted, please try again");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                dialog.dismiss();
                DebugLog.logError(tag, "Survey submit onError:" + throwable.toString());
            }

            @Override
            public void onComplete() {
                dialog.dismiss();
            }
        };
        apiService.postNewSurvey(userId, surveyId, jObj.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
        disposables.add(observer);
    }

    public void showSurvey(SurveyDetail surveyDetail) {
        // The list is cleared first, so a second call rebuilds the items instead of appending to
        // them.
        items.clear();

        // The same question types as the MI form, shown by the same rows.
        for (SurveyQuestion question : surveyDetail.getQuestions()) {

            List<MiOption> optionList = new ArrayList<>();

            for (QuestionOption option : question.getOptions()) {
                MiOption miOption = new MiOption();
                // Only the id and name are copied, so each option's value stays unset until the
                // user types into its row.
                miOption.setId(option.getId());
                miOption.setName(option.getName());
                optionList.add(miOption);
            }

            // Types are matched ignoring case. A question of any other type gets no row and no
            // answer.
            if (question.getType().equalsIgnoreCase("MultipleInput")) {
                // The int id is turned into text to match the MI items' string id, and the top
                // labels are passed as null.
                items.add(new MiMultiInputItem(String.valueOf(question.getId()), question.getTitle(), null, optionList));
            } else if (question.getType().equalsIgnoreCase("DoubleInput")) {
                items.add(new MiDoubleInputItem(String.valueOf(question.getId()), question.getTitle(), null, optionList));
            }
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Rows add their option views on every bind, so they are cached rather than recycled.
        mRecyclerView.setItemViewCacheSize(100);
        mRecyclerView.setAdapter(adapter);

        // The items are handed over after the adapter is attached to the RecyclerView.
        adapter.setItems(items);
    }

    @Override
    public void onAnswerChanged(MiMultiInputItem question, int adapterPosition) {
        // Puts the edited item back at its adapter position, so submitSurvey reads the latest
        // answers. The position must already exist in items.
        items.set(adapterPosition, question);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_done) {

            // The connection is checked again here, since it may have dropped after the survey
            // loaded. When offline, no popup appears.
            if (HttpUtils.isNetworkAvailable(context))
                Popups.showSurveySubmit(context, "Do you want to submit the survey?", this, "Submit");
            else
                Popups.showToast(context, "Please connect to internet");

        }

        // Returns true for every menu item, so none of them falls through to the default handling.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            // Disposing cancels any request still in flight, so neither observer calls back into
            // this finished activity.
            disposables.dispose();
        }
    }
}
