/*
 * Loads one survey by ID, builds its answer controls and posts the chosen options through
 * SendSurveyTask. doInBackground only fetches and parses the JSON object. onPostExecute reads the
 * title, the IsMultiple flag and the option list. It shows checkboxes in checkboxContainer for
 * multi-choice surveys or radio buttons in radioGroup otherwise, and mirrors each click into the
 * options list. The submit button appears only after the controls are built, and it sends a
 * dash-separated answer string built from that list when a network is available.
 */
package com.jalroza.agrinet.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalroza.agrinet.utils.AppInfoUtils;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.UrlUtils;
import com.jalroza.agrinet.model.SelectableOption;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyLoadTask extends AsyncTask<String, Void, Boolean> {

    Dialog progressDialog;
    Activity activity;
    LinearLayout checkboxContainer;
    RadioGroup radioGroup;
    TextView titleView;
    /**
     * Parsed on the background thread and read only in onPostExecute.
     */
    JSONObject survey;

    Button submitButton;
    /**
     * Holds one SelectableOption per control in server order; the click listeners keep its checked
     * flags in step with the views and the submit listener reads them.
     */
    ArrayList<SelectableOption> options;

    int surveyId;

    public SurveyLoadTask(Activity activity, TextView titleView, LinearLayout checkboxContainer, RadioGroup radioGroup, Button submitButton, int surveyId) {
        this.activity = activity;
        this.titleView = titleView;
        this.checkboxContainer = checkboxContainer;
        this.radioGroup = radioGroup;
        this.submitButton = submitButton;
        this.surveyId = surveyId;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        try {

            String url = UrlUtils.getSurveyByIdUrl(surveyId);
            String surveyString = HttpUtils.getInstance(activity).getJsonResponse(url, activity);
            // No network check here; an offline request fails in the catch and shows the generic
            // toast.
            survey = new JSONObject(surveyString);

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
                String title = survey.getString("SurveyText");
                titleView.setText(title);
                // Any IsMultiple value other than "yes", in any case, gives a single-choice
                // survey.
                boolean multiple = survey.getString("IsMultiple").toLowerCase().equals("yes");
                JSONArray surveyOptions = survey.getJSONArray("SurveyList");
                options = new ArrayList<>();

                if (multiple) {
                    checkboxContainer.setVisibility(View.VISIBLE);
                } else {
                    radioGroup.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < surveyOptions.length(); i++) {
                    JSONObject surveyOption = surveyOptions.getJSONObject(i);
                    SelectableOption option = new SelectableOption();
                    option.setValue(surveyOption.getString("OptID"));
                    option.setName(surveyOption.getString("OptValue"));

                    if (multiple) {
                        CheckBox checkBox = Popups.createCheckBox(activity, option.getName(), option.getValue(),
                                false, true, Color.TRANSPARENT, option);

                        // The listener casts the view's tag to SelectableOption, so it relies on
                        // the tag holding the option passed to createCheckBox; the checked state
                        // is read after the click has toggled the box.
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SelectableOption option = (SelectableOption) view.getTag();
                                option.setChecked(checkBox.isChecked());
                            }
                        });
                        checkboxContainer.addView(checkBox);
                    } else {
                        RadioButton radioButton = Popups.createRadioButton(activity, option.getName(), option.getValue(),
                                false, true, Color.TRANSPARENT, option);

                        radioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clears every option before setting the clicked one, so at most
                                // one option in the list is checked, matching the RadioGroup's
                                // single selection.
                                if (options != null) {
                                    for (SelectableOption op : options) {
                                        op.setChecked(false);
                                    }
                                    SelectableOption option = (SelectableOption) view.getTag();
                                    option.setChecked(radioButton.isChecked());
                                }
                            }
                        });

                        radioGroup.addView(radioButton);
                    }
                    // The listeners only run on a later click, by which time this list holds every
                    // option.
                    options.add(option);
                }

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (HttpUtils.isNetworkAvailable(activity)) {
                            String responseValue = "";
                            for (SelectableOption op : options) {
                                // Checked options are joined in list order, each followed by "-":
                                // with the first and third checked the value is toLetter(first) +
                                // "-" + toLetter(third) + "-".
                                responseValue += (op.getChecked() ? AppInfoUtils.toLetter(op.getValue()) + "-" : "");
                            }
                            // With nothing checked the string stays empty, so the prompt is shown
                            // instead of sending.
                            if (responseValue.length() > 1) {
                                // drop the trailing separator
                                responseValue = responseValue.substring(0, responseValue.length() - 1);
                                new SendSurveyTask(activity, surveyId, responseValue).execute();
                            } else {
                                Popups.showToast(activity, "Please select your option(s)");
                            }

                        } else {
                            Popups.showToast(activity, "Please connect to internet");
                        }
                    }
                });

                // Shown only once every control and listener is in place; if parsing throws, it
                // stays hidden and a toast appears.
                submitButton.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.reportError(e);
                Popups.showToast(activity, "Something went wrong, please try again");
            }
        } else {
            Popups.showToast(activity, "Something went wrong, please try again");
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
