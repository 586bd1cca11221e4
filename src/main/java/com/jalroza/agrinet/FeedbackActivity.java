/*
 * Collects feedback text and sends it with a formatted timestamp through FeedbackSendTask. Views
 * are found by hand with findViewById. context is set in onCreate before setupSubmit, because the
 * click handler passes it to the task. A pending AppState.crashReport may prefill the field, and
 * it is cleared once on setup.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jalroza.agrinet.tasks.FeedbackSendTask;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.DateUtils;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.SharedPrefUtils;

public class FeedbackActivity extends AppCompatActivity {

	EditText feedbackInput;
	Button submitButton;
	Context context;
	Activity activity;

	private void initViews() {
		activity = this;
		feedbackInput = findViewById(R.id.etFeedback);
		submitButton = findViewById(R.id.btnFeedback);
	}

	private void setupSubmit() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String message = feedbackInput.getText().toString();
				String time = DateUtils.formatDate(DateUtils.DATE_FORMAT);
				// Messages of five characters or fewer are ignored with no message to the user:
				// "hello" is not sent, "hello!" is.
				if (message.length() > 5) {
					new FeedbackSendTask(activity, context, message, time).execute();
				}
			}
		});

		// Test feedback for test user only
		if (!AppState.crashReport.isEmpty() && SharedPrefUtils.getUserLoginId(activity).equals("ic_test")) {
			feedbackInput.setText(AppState.crashReport);
		}
		// The report is cleared even when it was not shown, so it prefills the field at most once.
		AppState.crashReport = "";
	}


	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Must be set before setupSubmit runs, because the click handler hands context to
		// FeedbackSendTask.
		context = this;

		try {
			if (getSupportActionBar() != null)
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			initViews();
			setupSubmit();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.reportError(e);
		}
	}

}
