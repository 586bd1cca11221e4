/*
 * Shows one survey. onCreate sets the layout and binds the text view, the LinearLayout and
 * RadioGroup option containers and the submit button. loadSurvey then hands all of them to
 * SurveyLoadTask together with AppState.surveyId. The task fills the views, and this class keeps
 * no survey state of its own.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalroza.agrinet.tasks.SurveyLoadTask;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;

public class SurveyActivity extends AppCompatActivity {

    private Activity activity;

    @BindView(R.id.tvSurveyText)
    TextView tvSurveyText;

    @BindView(R.id.llSurveyOptionsMultiple)
    LinearLayout llOptionsMultiple;

    @BindView(R.id.llSurveyOptionsSingle)
    RadioGroup llOptionsSingle;

    @BindView(R.id.btnSubmit)
    Button btnSubmit;

    /**
     * The survey loads only when online; otherwise a toast is shown and the views stay empty.
     * AppState.surveyId holds the survey id set by SurveyListActivity.
     */
    private void loadSurvey() {
        if (HttpUtils.isNetworkAvailable(activity)) {
            new SurveyLoadTask(activity, tvSurveyText, llOptionsMultiple, llOptionsSingle, btnSubmit, AppState.surveyId).execute();

        } else
            Popups.showToast(activity, "Please connect to internet");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        // activity must be set before loadSurvey, which passes it to the network check and to the
        // task.
        activity = this;
        // Binding comes after setContentView so the bound views exist when loadSurvey passes them
        // on.
        ButterKnife.bind(this);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }
        loadSurvey();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
    }

}
