/*
 * Loads the logged-in user's survey list from the server and opens NewSurveyActivity for a tapped
 * survey. onCreate reads the login id, creates the CompositeDisposable and the Retrofit
 * ApiService, and then setupListeners wires the row click and, when online, calls loadSurveys.
 * loadSurveys subscribes to getNewSurveyList and shows a loading dialog until the call completes
 * or fails. onDestroy disposes the subscription.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalroza.agrinet.dialogs.LoadingDialog;
import com.jalroza.agrinet.module.survey.NewSurveyActivity;
import com.jalroza.agrinet.module.survey.SurveyAdapter2;
import com.jalroza.agrinet.module.survey.model.ApiResponse;
import com.jalroza.agrinet.module.survey.model.Survey;
import com.jalroza.agrinet.network.ApiService;
import com.jalroza.agrinet.network.RetrofitProvider;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.DebugLog;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SharedPrefUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class SurveyListActivity extends AppCompatActivity {
    private final String TAG = SurveyListActivity.class.getSimpleName();
    @BindView(R.id.lvSurveys)
    ListView surveysListView;
    /**
     * Replaced by a new SurveyAdapter2 each time a non-empty response arrives.
     */
    private SurveyAdapter2 adapter;
    /**
     * The field initializer sets this at construction, before onCreate runs.
     */
    private Activity activity = this;
    private ApiService apiService;
    private String userId;
    /**
     * Holds each loadSurveys observer so onDestroy can dispose it. It must exist before
     * loadSurveys runs, so onCreate creates it before calling setupListeners.
     */
    private CompositeDisposable disposables;

    private void setupListeners() {
        surveysListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (HttpUtils.isNetworkAvailable(activity)) {
                    TextView tvSurveyId = view.findViewById(R.id.surveyID);
                    // The id comes from the row's surveyID text, which must be a plain integer,
                    // because parseInt throws NumberFormatException otherwise.
                    int intSurveyId = Integer.parseInt(tvSurveyId.getText().toString());
                    // The id goes into AppState.surveyId as well, which SurveyActivity passes to
                    // SurveyLoadTask.
                    AppState.surveyId = intSurveyId;
                    NewSurveyActivity.launch(activity, intSurveyId);
                } else {
                    Popups.showToast(activity, "Please connect to internet");
                }
            }
        });
        // loadSurveys needs apiService and disposables, and onCreate creates both before calling
        // this method.
        if (HttpUtils.isNetworkAvailable(activity))
            loadSurveys();
        else
            Popups.showToast(activity, "Please connect to internet");

    }

    public void loadSurveys() {

        // Either onComplete or onError dismisses the dialog, whichever ends the call.
        final LoadingDialog dialog = LoadingDialog.create(activity, "Please wait...", false);
        dialog.show();
        DisposableObserver<ApiResponse<Survey>> observer = new DisposableObserver<ApiResponse<Survey>>() {
            @Override
            public void onComplete() {
                dialog.dismiss();
                DebugLog.logError(TAG, "onCompleted:new survey list load completed");
            }

            @Override
            public void onNext(ApiResponse<Survey> response) {
                // A null response, null data or an empty list all show the same toast and leave
                // any earlier adapter in place.
                if (response != null && response.getData() != null && response.getData().size() > 0) {
                    adapter = new SurveyAdapter2(activity, response.getData());
                    surveysListView.setAdapter(adapter);

                } else {
                    Popups.showToast(activity, "No survey is currently available, please try again later");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                dialog.dismiss();
                DebugLog.logError(TAG, "New survey list load onError:" + throwable.toString());
                Popups.showToast(activity, "Something went wrong, please try again");
            }
        };
        // The request runs on Schedulers.io and the callbacks run on the main thread, so onNext
        // can set the ListView adapter directly.
        apiService.getNewSurveyList(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
        // subscribeWith returns this same observer, so adding it lets disposing the composite
        // cancel the request and its callbacks.
        disposables.add(observer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_list);
        ButterKnife.bind(this);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }
        userId = SharedPrefUtils.getUserLoginId(activity);
        disposables = new CompositeDisposable();
        apiService = RetrofitProvider.getRetrofit().create(ApiService.class);
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dispose cancels any load still running, so no callback reaches the destroyed screen's
        // views or dialog.
        if (null != disposables)
            disposables.dispose();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
    }
}
