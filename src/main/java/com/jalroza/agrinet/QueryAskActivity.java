/*
 * Lets the user type a question and sends it with SendDataTask, tagged with the AppState.contentId
 * current at submit time. onCreate finds the views and attaches the submit handler inside one try
 * block, so a failure there goes to ErrorReporter.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jalroza.agrinet.tasks.SendDataTask;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.AppState;

public class QueryAskActivity extends AppCompatActivity {
    Button submitButton;
    EditText queryInput;
    Activity activity;

    private void initViews() {
        activity = this;
        submitButton = findViewById(R.id.btnQuery);
        queryInput = findViewById(R.id.etQuery);
    }


    private void setupListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = queryInput.getText().toString();
                // Only input longer than five characters after trimming is sent, and shorter input
                // is dropped without feedback. The untrimmed text is what gets sent. Example: "
                // hello  " trims to five characters and is not sent.
                if (input.trim().length() > 5)
                    new SendDataTask(input, AppState.contentId, activity).execute();
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_ask);
        try {
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            initViews();
            setupListeners();

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }
    }


}
