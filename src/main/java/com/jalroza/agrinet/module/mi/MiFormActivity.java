/*
 * Downloads a form definition as JSON on a background AsyncTask and parses it into a SurveyDetail.
 * Questions of type MultipleInput and DoubleInput become MiMultiInputItem and MiDoubleInputItem
 * rows in the items list, which MiRecyclerAdapter shows with a one-time entry animation. The
 * adapter reports edits through onAnswerChanged, which writes the changed row back into items at
 * its adapter position. The Done menu action turns items into a JSON object under the key
 * MasterList and logs it with the user id. onDestroy disposes subscriptions, cancels a running
 * fetch and dismisses its dialog.
 */
package com.jalroza.agrinet.module.mi;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.OvershootInterpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.jalroza.agrinet.module.survey.model.AnswerItem;
import com.jalroza.agrinet.module.survey.model.ApiResponse2;
import com.jalroza.agrinet.module.survey.model.QuestionOption;
import com.jalroza.agrinet.module.survey.model.SurveyAnswer;
import com.jalroza.agrinet.module.survey.model.SurveyDetail;
import com.jalroza.agrinet.module.survey.model.SurveyQuestion;
import com.jalroza.agrinet.network.ApiService;
import com.jalroza.agrinet.network.RetrofitProvider;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.DebugLog;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.SystemUtils;
import com.jalroza.agrinet.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class MiFormActivity extends AppCompatActivity implements OnAnswerChangedListener {

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    MiRecyclerAdapter adapter;

    private MiFormActivity context = this;
    /**
     * Question rows in display order; their indices must match the adapter positions, because
     * onAnswerChanged writes by position.
     */
    private List<Object> items;
    private io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Kept so onDestroy can cancel a fetch still in progress and dismiss its dialog; it stays null
     * when loadSurvey finds no network.
     */
    private FetchFormTask fetchTask;

    String userId;

    private final String tag = MiFormActivity.class.getSimpleName();
    /**
     * True until the entry animation has played once, then false so later layout passes do not
     * replay it.
     */
    private boolean animateOnLoad = true;


    /**
     * The list exists before onCreate, and showSurvey clears and refills this same instance rather
     * than replacing it.
     */
    public MiFormActivity() {
        items = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_survey);
        ButterKnife.bind(this);

        SystemUtils.hideKeyboard(context);

        // The action bar can be absent depending on the theme; the null check and catch let
        // onCreate go on to load the form.
        try {
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(R.string.title_activity_mi);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        loadSurvey();
    }

    /**
     * Puts the id under the "miHeadId" extra, the same key loadSurvey reads back from the intent.
     */
    public static void launch(Activity activity, String miHeadId) {
        Intent miIntent = new Intent(activity, MiFormActivity.class);
        miIntent.putExtra("miHeadId", miHeadId);
        activity.startActivity(miIntent);
    }



    /**
     * Sets up userId, disposables and the adapter before starting the fetch, because showSurvey
     * uses the adapter when the fetch finishes. When offline it shows a toast and starts no task.
     */
    public void loadSurvey() {

        userId = SharedPrefUtils.getUserLoginId(context);

        disposables = new io.reactivex.disposables.CompositeDisposable();

        ApiService apiService = RetrofitProvider.getRetrofit().create(ApiService.class);

        adapter = new MiRecyclerAdapter(context, this);

        String miHeadId = "";

        Intent intent = getIntent();
        if (intent != null) {
            miHeadId = intent.getExtras().getString("miHeadId");
        }
        if(HttpUtils.isNetworkAvailable(context)){
            // execute returns the task itself, so the cast gives back this FetchFormTask.
            fetchTask = (FetchFormTask) new FetchFormTask(context).execute();
        }else {
            Popups.showToast(context,"Please connect to internet");
        }
    }


    /**
     * Being a non-static inner class, it can call the activity's showSurvey from onPostExecute;
     * its own context field hides the activity's field of the same name.
     */
    private class FetchFormTask extends AsyncTask<String, Void, String> {

        private Context context;

        /**
         * Created with the task on the UI thread, shown in onPreExecute, and dismissed in
         * onPostExecute or by onDestroy.
         */
        final LoadingDialog dialog = LoadingDialog.create(MiFormActivity.this.context, "Please wait...", false);

        public FetchFormTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonResponse = null;

            try {
                // Any exception in the download is printed and yields a null result for
                // onPostExecute.
                jsonResponse = HttpUtils.getInstance(context).getJsonResponse(UrlUtils.getJsonBlobUrl(), context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            dialog.dismiss();
            // Gson returns null for a null string, so a failed download reaches the check below as
            // a null apiResponse.
            com.google.gson.Gson gson = new com.google.gson.Gson();
            ApiResponse2<SurveyDetail> apiResponse = null;
            try {
                // The anonymous TypeToken subclass keeps the full generic type, so the data is
                // parsed as SurveyDetail and not as a plain map.
                apiResponse = gson.fromJson(result, new com.google.gson.reflect.TypeToken<ApiResponse2<SurveyDetail>>() {
                }.getType());
            } catch (com.google.gson.JsonParseException ex) {
                ex.printStackTrace();
            }
            // A null, unreadable or dataless response leaves the form empty with no message.
            if (apiResponse != null && apiResponse.getData() != null) {
                showSurvey(apiResponse.getData());
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }
    }


    /**
     * Builds one SurveyAnswer per entry in items, in order. Only MiMultiInputItem entries get a
     * question id and answers; any other entry adds a SurveyAnswer with neither set. The JSON is
     * logged with userId and AppState.surveyId.
     */
    public void submitSurvey() {

        LoadingDialog.create(context, "Please wait...", true).show();

        List<SurveyAnswer> surveyAnswers = new ArrayList<>();

        for (Object question : items) {

            SurveyAnswer surveyAnswer = new SurveyAnswer();

            if (question instanceof MiMultiInputItem) {

                MiMultiInputItem multipleInputItem = (MiMultiInputItem) question;
                List<AnswerItem> answerItems = new ArrayList<>();

                for (MiOption option : multipleInputItem.getOptions()) {
                    AnswerItem answerItem = new AnswerItem();
                    // Blank values become "na"; options holding "12" and "" give the answer values
                    // "12" and "na".
                    answerItem.setValue(!TextUtils.isEmpty(option.getValue())  ? option.getValue() : "na");
                    answerItems.add(answerItem);
                }

                surveyAnswer.setQuestionId(multipleInputItem.getQuestionId());
                surveyAnswer.setAnswers(answerItems);
            }

            surveyAnswers.add(surveyAnswer);
        }


        GsonBuilder gsonBuilder = new GsonBuilder();

        // A List serializes to a JSON array, so the logged object has the form
        // {"MasterList":[...]} with one element per entry in items.
        JsonArray masterListJsonData = gsonBuilder.create().toJsonTree(surveyAnswers).getAsJsonArray();

        JsonObject jObj = new JsonObject();

        jObj.add("MasterList", masterListJsonData);

        DebugLog.log(tag, "UserID:" + userId + " Survey Id:" + AppState.surveyId + " JsonString:" + jObj.toString());
    }

    /**
     * Rebuilds items from the questions and then attaches the layout manager, adapter and item
     * animator on every call. Types are compared ignoring case; a question of any other type gets
     * no row, so row positions count only the kept questions.
     */
    public void showSurvey(SurveyDetail surveyDetail) {
        items.clear();
        // detect the question type

        for (SurveyQuestion question : surveyDetail.getQuestions()) {


            if (question.getType().equalsIgnoreCase("MultipleInput")) {
                List<MiOption> optionList = new ArrayList<>();

                for (QuestionOption option : question.getOptions()) {
                    MiOption miOption = new MiOption();
                    miOption.setId(option.getId());
                    miOption.setName(option.getName());
                    optionList.add(miOption);
                }

                // The numeric question id is stored as a String in the row.
                MiMultiInputItem item = new MiMultiInputItem(String.valueOf(question.getId()), question.getTitle(), null, optionList);

                items.add(item);

            }
            else if (question.getType().equalsIgnoreCase("DoubleInput")) {

                List<MiOption> optionList = new ArrayList<>();

                for (QuestionOption option : question.getOptions()) {
                    MiOption miOption = new MiOption();
                    miOption.setId(option.getId());
                    miOption.setName(option.getName());
                    optionList.add(miOption);
                }

                MiDoubleInputItem item = new MiDoubleInputItem(String.valueOf(question.getId()), question.getTitle(), null, optionList);

                items.add(item);

            }

        }


        // plays the entry animation once, after the first layout pass
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // The super call lays out the children first, so the entry animation has child
                // views to animate.
                super.onLayoutChildren(recycler, state);

                if (animateOnLoad) {
                    playEntryAnimation();
                }
            }

        };

        mRecyclerView.setLayoutManager(layoutManager);
        // Keeps up to 100 off-screen rows in the view cache, where they are reused without
        // rebinding when scrolled back into view.
        mRecyclerView.setItemViewCacheSize(100);
        mRecyclerView.setAdapter(adapter);


        // Slides rows in from the left with an overshoot whenever the adapter reports inserted
        // items.
        jp.wasabeef.recyclerview.animators.BaseItemAnimator animator = new jp.wasabeef.recyclerview.animators.SlideInLeftAnimator(new OvershootInterpolator());
        mRecyclerView.setItemAnimator(animator);

        // Items are handed over last, after the layout manager and adapter are attached to the
        // RecyclerView.
        adapter.setItems(items);
    }

    /**
     * Spruce starts each child 100 ms after the one before it, and each child shrinks in and
     * slides from minus the view width to 0 over 800 ms; the third child therefore starts 200 ms
     * after the first.
     */
    private void playEntryAnimation() {

        com.willowtreeapps.spruce.Spruce.SpruceBuilder animation = new com.willowtreeapps.spruce.Spruce.SpruceBuilder(mRecyclerView);
        animation.sortWith(new com.willowtreeapps.spruce.sort.DefaultSort(100L));
        animation.animateWith(new Animator[]{com.willowtreeapps.spruce.animation.DefaultAnimations.shrinkAnimator(mRecyclerView, 800L),
                ObjectAnimator.ofFloat(mRecyclerView, "translationX", -mRecyclerView.getWidth(), 0).setDuration(800L)
        });
        animation.start();

        animateOnLoad = false;
    }

    @Override
    public void onAnswerChanged(MiMultiInputItem question, int adapterPosition) {

        // The adapter position is used directly as the index into items, which holds as long as
        // both keep the same order and length.
        items.set(adapterPosition, question);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_done) {

            // The Done action goes ahead only when a network is available; otherwise a toast is
            // shown.
            if(HttpUtils.isNetworkAvailable(context))
                submitSurvey();
            else
                Popups.showToast(context,"Please connect to internet");

        }

        // Every menu item is reported as handled, the Done action included.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels any subscription added to disposables, so none delivers after the
        // activity is gone.
        if (disposables != null) {
            disposables.dispose();
        }
        // A fetch still running is dropped with its dialog, so no result reaches this screen.
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask.dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
