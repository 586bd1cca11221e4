/*
 * Builds the app's popups, toasts, progress dialog and survey form widgets, and holds a few screen
 * helpers for the keyboard, restarts and the quiz countdown. Each show method inflates a layout
 * into a focusable PopupWindow, shows it centred and attaches a touch listener for dragging. It
 * then wires the buttons to global state in AppState, SharedPrefUtils and QuizUtils, or starts
 * another activity. Two static fields link calls: showQuizOptions stores its popup in currentPopup
 * for dismissCurrent, and sets allAnswered, which the submit handler of showSubmitConfirmation
 * reads later. For that reason the options popup must run before the submit confirmation for the
 * flag to match the current answers.
 */
package com.jalroza.agrinet.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalroza.agrinet.ChapterReadActivity;
import com.jalroza.agrinet.DownloadsActivity;
import com.jalroza.agrinet.HomeActivity;
import com.jalroza.agrinet.MonthlyQuizActivity;
import com.jalroza.agrinet.QuizActivity;
import com.jalroza.agrinet.QuizSubmissionActivity;
import com.jalroza.agrinet.R;
import com.jalroza.agrinet.UnansweredActivity;
import com.jalroza.agrinet.adapters.ChapterListAdapter;
import com.jalroza.agrinet.model.ChapterGroup;
import com.jalroza.agrinet.model.QuizQuestion;
import com.jalroza.agrinet.module.survey.listener.SurveyAnswerListener;
import com.jalroza.agrinet.tasks.ChapterDownloadTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Popups {
	/**
	 * Tag passed to DebugLog.logError by the methods of this class.
	 */
	static String logTag = "PopupUtils";
	/**
	 * Recomputed by each showQuizOptions call and read when showSubmitConfirmation's Submit is
	 * tapped; it starts as true, so a submit with no options popup shown first takes the
	 * all-answered branch.
	 */
	static boolean allAnswered = true;
	/**
	 * Assigned only in showQuizOptions and never reset to null, so dismissCurrent always targets
	 * the latest quiz options popup, whether or not it is still showing.
	 */
	static PopupWindow currentPopup;


	/**
	 * Returns a captioned row with two equal columns, each a fixed red label above an EditText.
	 * Only the caption gets optionId; both EditTexts carry the same metaData tag, so callers must
	 * find them by tag or by position. Views are inflated with a null parent, so the layout params
	 * from their XML roots are dropped, which is why params are set in code here.
	 */
	public static LinearLayout createDoubleOption(Activity activity, String optionText, int optionId, Object metaData) {
		LinearLayout wrapper = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.demo_survey_option, null);
		TextView label = (TextView) activity.getLayoutInflater()
				.inflate(R.layout.demo_survey_textview, null);
		label.setId(optionId);
		label.setText(optionText);

		LinearLayout options = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.demo_survey_double_opt, null);
		// The 10 px bottom margin separates this row from the next form row.
		LinearLayout.LayoutParams optionsLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
				optionsLP.setMargins(0, 0, 0, 10);
        options.setLayoutParams(optionsLP);

		LinearLayout leftLayout = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.demo_survey_option, null);
		// Both columns get the same weight of 1.0, so the spare width of the row is shared equally
		// between them.
		leftLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f));
		TextView leftLabel = (TextView) activity.getLayoutInflater()
				.inflate(R.layout.demo_survey_textview, null);
		EditText leftText = (EditText) activity.getLayoutInflater()
				.inflate(R.layout.demo_survey_edittext, null);
		leftLabel.setText("INDUSTRY");
		leftLabel.setTextColor(activity.getResources().getColor(R.color.red));
		LinearLayout.LayoutParams leftTextLP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Left field margins 10/5 and right field margins 5/10 leave 10 px at each outer edge
			// and 5 + 5 = 10 px between the two fields.
			leftTextLP.setMargins(10, 0, 5, 0);
		leftText.setLayoutParams(leftTextLP);
		// When metaData is null no tag is set, and the EditText keeps whatever tag its layout
		// gives it.
		if(metaData != null){
			leftText.setTag(metaData);
		}
		leftLayout.addView(leftLabel);
		leftLayout.addView(leftText);
		
		LinearLayout rightLayout = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.demo_survey_option, null);
		rightLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f));
		TextView rightLabel = (TextView) activity.getLayoutInflater()
				.inflate(R.layout.demo_survey_textview, null);
		EditText rightText = (EditText) activity.getLayoutInflater()
				.inflate(R.layout.demo_survey_edittext, null);
		rightLabel.setText("SQUARE");
		rightLabel.setTextColor(activity.getResources().getColor(R.color.red));
		LinearLayout.LayoutParams rightTextLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		rightTextLP.setMargins(5, 0, 10, 0);
		rightText.setLayoutParams(rightTextLP);
		if(metaData != null){
			rightText.setTag(metaData);
		}
		rightLayout.addView(rightLabel);
		rightLayout.addView(rightText);
		
		options.addView(leftLayout);
		options.addView(rightLayout);
		
		LinearLayout.LayoutParams  divider_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		divider_lp.setMargins(10, 0, 10, 0);
		
		wrapper.addView(label);
		wrapper.addView(options);

		return wrapper;
	}
	
	/**
	 * Builds but does not show a dialog that neither the back key nor an outside touch can close,
	 * so the caller must dismiss it. requestFeature has to come before setContentView, because
	 * Android throws if a window feature is requested after content is added.
	 */
	public static Dialog createProgressDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.progressBar);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.part_progress_bar);

		return dialog;
	}

	/**
	 * bgColor is a colour value passed straight to setBackgroundColor, not a resource id. When
	 * metaData is null, any tag from the layout is kept.
	 */
	public static CheckBox createCheckBox(Activity activity, String buttonText, int buttonId, boolean isChecked, boolean isEnabled, int bgColor, Object metaData) {
		CheckBox checkbox = (CheckBox) activity.getLayoutInflater().inflate(R.layout.checkbox_mcq_option, null);
		checkbox.setText(buttonText);
		checkbox.setId(buttonId);
		checkbox.setChecked(isChecked);
        checkbox.setEnabled(isEnabled);
		checkbox.setBackgroundColor(bgColor);
		if(metaData != null){
			checkbox.setTag(metaData);
		}
		
		return checkbox;
	}

	/**
	 * Same contract as createCheckBox, using the radio_button layout; grouping into a RadioGroup
	 * is left to the caller.
	 */
	public static RadioButton createRadioButton(Activity activity, String buttonText, int buttonId, boolean isChecked, boolean isEnabled, int bgColor, Object metaData) {
		RadioButton radio = (RadioButton) activity.getLayoutInflater().inflate(R.layout.radio_button, null);
		radio.setText(buttonText);
		radio.setId(buttonId);
		radio.setChecked(isChecked);
        radio.setEnabled(isEnabled);
		radio.setBackgroundColor(bgColor);

		if(metaData != null){
			radio.setTag(metaData);
		}
		
		return radio;
	}
	
	/**
	 * Returns a label above a single EditText. Both views get buttonId, so
	 * wrapper.findViewById(buttonId) returns the label, which is added first; callers that need
	 * the field should look it up by its metaData tag or by its index.
	 */
	public static LinearLayout createTextOption(Activity activity, String buttonText, int buttonId, Object metaData) {
		LinearLayout wrapper = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.demo_survey_option, null);
		TextView label = (TextView) activity.getLayoutInflater()
				.inflate(R.layout.demo_survey_textview, null);
		EditText text = (EditText) activity.getLayoutInflater()
				.inflate(R.layout.demo_survey_edittext, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 10, 10);
		label.setId(buttonId);
		label.setText(buttonText);
		text.setId(buttonId);
		text.setLayoutParams(lp);
		if(metaData != null){
			text.setTag(metaData);
		}
		
		wrapper.addView(label);
		wrapper.addView(text);
		
		return wrapper;
	}

	/**
	 * Setting the window to SOFT_INPUT_STATE_ALWAYS_HIDDEN also affects later focus changes, not
	 * only this call. The IME is closed only when a view has focus, since its window token is
	 * needed. Exceptions are printed and swallowed.
	 */
	public static void hideKeyboard(Activity activity) {
		try {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			View currentFocus = activity.getCurrentFocus();
			if (currentFocus != null) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starts a new instance from the same Intent, so its extras carry over, and then finishes this
	 * one; the chapter Delete button uses it so the screen reloads its data.
	 */
	public static void restartActivity(Activity activity) {
		Intent intent = activity.getIntent();
		activity.startActivity(intent);
		activity.finish();
	}

	public static void dismissCurrent()	{
		if(currentPopup != null)	{
			currentPopup.dismiss();
		}
	}

	/**
	 * Rebuilds holder's llTexts to hold only the gvText label, plus a counter bubble when
	 * newsCounter is non-empty, and sets or clears the launcher badge through ShortcutBadger. A
	 * null holder returns early; a null newsCounter throws at equals and is caught below and
	 * reported.
	 */
	public static void showTooltip(Activity activity, String newsCounter, View holder)	{
		try{
			if(holder == null)	{
				Log.i("CheckNewNoticeTask", "view null");
				return ;
			}
			Log.i("CheckNewNoticeTask", "view isn't null");
			LinearLayout llTexts = holder.findViewById(R.id.llTexts);

			View tabIndicator = activity.getLayoutInflater().inflate(R.layout.part_tooltip, null);
			// getDimension returns pixels as a float, and the cast truncates it for the fixed
			// bubble width.
			int tooltipWH = (int) activity.getResources().getDimension(R.dimen.tooltipWH);
			tabIndicator.setLayoutParams(new LinearLayout.LayoutParams(tooltipWH, LinearLayout.LayoutParams.WRAP_CONTENT));

			TextView newsCounterTv = tabIndicator.findViewById(R.id.tvCounter);
			newsCounterTv.setText(newsCounter);

			// The label is looked up before removeAllViews and added back first, so it survives
			// the reset. Clearing also removes a bubble from an earlier call, so repeated calls
			// never stack bubbles.
			TextView menuNewsTv = llTexts.findViewById(R.id.gvText);
			llTexts.removeAllViews();
			llTexts.addView(menuNewsTv);

			if(!newsCounter.equals("")){
				llTexts.addView(tabIndicator);
				try {
					// For "5" the badge is set to 5. For "abc" parsing throws, so the bubble still
					// shows "abc" but the badge is removed in the catch.
					int count = Integer.parseInt(newsCounter);
					Log.e("tag","Manu:"+ Build.MANUFACTURER);
					// the launcher badge is not updated on Xiaomi devices
					if(!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
						me.leolin.shortcutbadger.ShortcutBadger.applyCount(activity, count);
					}
				}
				catch (Exception ex){
					if(!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
						me.leolin.shortcutbadger.ShortcutBadger.removeCount(activity);
					}
					ex.printStackTrace();
				}
			}
			else {
				try {
					if(!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
						me.leolin.shortcutbadger.ShortcutBadger.removeCount(activity);
					}
				}
				catch (Exception ex){
					ex.printStackTrace();
				}
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
            ErrorReporter.reportError(ex);
		}
	}
	
	/**
	 * Starts the download only when WRITE_EXTERNAL_STORAGE is granted. Otherwise it shows the
	 * rationale and closes the popup, so after granting the user must open the options and tap
	 * Download again.
	 */
	public static void downloadChapterChecked(final Activity activity, PopupWindow popup, String name, int id, int version, ImageView downloadImage) {
		if(PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))	{
			new ChapterDownloadTask(activity, ChapterDownloadTask.DownloadMode.DOWNLOAD, popup, name, id, version, downloadImage).execute();
		}
		else {
            PermissionUtils.showPermissionRationale(activity, null);
			if(popup != null)	{
				popup.dismiss();
			}
		}
	}
	
	/**
	 * Starts the DOWNLOAD task with no permission check; the Download button uses it outside the
	 * API range where the storage permission is checked.
	 */
	public static void downloadChapter(final Activity activity, PopupWindow popup, String name, int id, int version, ImageView downloadImage) {
		new ChapterDownloadTask(activity, ChapterDownloadTask.DownloadMode.DOWNLOAD, popup, name, id, version, downloadImage).execute();
	}

	/**
	 * A chapter counts as local only when AppState.chapterIds is non-null and contains id. A local
	 * chapter shows Read, Update and Delete with Download hidden; a missing one shows only
	 * Download beside Close.
	 */
	public static void showChapterDownloadOptions(final Activity activity, final String name, final int id, final int version, final ImageView downloadImage) {
		try {
			boolean isLocallyAvailable = false;
			if ((AppState.chapterIds != null) && (AppState.chapterIds.contains(id))) {
				isLocallyAvailable = true;
			}

			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.popup_chapter_download_options, (ViewGroup) activity.findViewById(R.id.popup_export));

			final PopupWindow popup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

			popup.setAnimationStyle(R.style.popupAnimation);
			// runOnUiThread runs the show at once when already on the UI thread and queues it
			// otherwise.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
				}
			});

			// lets the user drag the popup around
			popupView.setOnTouchListener(new OnTouchListener() {
				// Raw screen coordinates of the touch-down, the origin that each MOVE event
				// measures from.
				private int startX = 0;
				private int startY = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startX = (int) event.getRawX();
							startY = (int) event.getRawY();
							break;

						case MotionEvent.ACTION_MOVE:
							// The offset from the touch-down becomes the popup position: down at
							// (300, 500) and a move to (340, 520) call update(40, 20, -1, -1). The
							// -1 values keep the current width and height.
							int updatedX = (int) (event.getRawX() - startX);
							int updatedY = (int) (event.getRawY() - startY);
							popup.update(updatedX, updatedY, -1, -1);
							break;
					}

					// Returning true, including for ACTION_DOWN, consumes the gesture so the view
					// keeps receiving its MOVE events.
					return true;
				}
			});

			Button btnClose = popupView.findViewById(R.id.btnClose);
			final Button btnRead = popupView.findViewById(R.id.btnRead);
			final Button btnDownload = popupView.findViewById(R.id.btnDownload);
			final Button btnUpdate = popupView.findViewById(R.id.btnUpdate);
            final Button btnDelete = popupView.findViewById(R.id.btnDelete);

			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();
				}
			});

			btnRead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();
					// The chapter id and name are passed in AppState.contentId and
					// AppState.contentTitle, not as intent extras. They must be set before the
					// activity starts.
					AppState.contentId = id;
					AppState.contentTitle = name;

					Intent intent = new Intent(activity, ChapterReadActivity.class);
					activity.startActivity(intent);
				}
			});

			btnDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// the storage permission is only checked from API 23 up to (excluding) API 33
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
						downloadChapterChecked(activity, popup, name, id, version, downloadImage);
					} else {
						downloadChapter(activity, popup, name, id, version, downloadImage);
					}
				}
			});

			btnUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (HttpUtils.isNetworkAvailable(activity)) {
						QuizUtils.deleteChapterAndFile(activity, id);
						new ChapterDownloadTask(activity, ChapterDownloadTask.DownloadMode.UPDATE, popup, name, id, version, downloadImage).execute();
					} else {
						Popups.showToast(activity, "Please connect to internet");
					}
					popup.dismiss();
				}
			});

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	boolean success = QuizUtils.deleteChapterAndFile(activity, id);
                    String message = success ? "The chapter has been deleted" : "The chapter has been deleted with errors";
                    Popups.showToast(activity, message);
                    popup.dismiss();
                    restartActivity(activity);
                }
            });

			// Update and Delete stay visible only in the local case; in the other case Read is
			// hidden as well, leaving Download.
			if (isLocallyAvailable) {
				DebugLog.logError(logTag, "isLocallyAvailable:"+isLocallyAvailable);

				btnDownload.setVisibility(View.GONE);
				btnRead.setVisibility(View.VISIBLE);
			} else {
				btnRead.setVisibility(View.GONE);
				btnUpdate.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
			}

			// The title is set last, inside the same try, so a failing lookup here is reported
			// after the popup has already been queued to show.
			TextView tvTitle = popupView.findViewById(R.id.popupTitle);
			tvTitle.setText(name);
		} catch (Exception ex) {
			ex.printStackTrace();
            ErrorReporter.reportError(ex);
		}
	}

	/**
	 * Shown when no chapter is available. It offers Downloads or Home, and both routes finish the
	 * current activity. Going to Downloads needs a network; offline it shows a toast and goes Home
	 * instead.
	 */
	public static void showChapterEmptyOptions(final Activity activity) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.popup_chapter_empty_options, (ViewGroup) activity.findViewById(R.id.popup));

			final PopupWindow popup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

			popup.setAnimationStyle(R.style.popupAnimation);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
				}
			});

			// Same drag behaviour as the chapter options popup: positions are offsets from the
			// touch-down point.
			popupView.setOnTouchListener(new OnTouchListener() {
				private int startX = 0;
				private int startY = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startX = (int) event.getRawX();
							startY = (int) event.getRawY();
							break;

						case MotionEvent.ACTION_MOVE:
							int updatedX = (int) (event.getRawX() - startX);
							int updatedY = (int) (event.getRawY() - startY);
							popup.update(updatedX, updatedY, -1, -1);
							break;
					}

					return true;
				}
			});

			Button btnGoToDownload = popupView.findViewById(R.id.btnGoToDownload);
			Button btnGoToHome = popupView.findViewById(R.id.btnGoToHome);
			Button btnClose = popupView.findViewById(R.id.btnClose);

			btnGoToDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent;
                    if(HttpUtils.isNetworkAvailable(activity)){
                        intent = new Intent(activity, DownloadsActivity.class);
                    }
                    else{
                        Popups.showToast(activity, "Please connect to internet");
                        intent = new Intent(activity, HomeActivity.class);
                    }
					// finish only schedules the close, so starting the next activity right after
					// it still works from this activity.
					activity.finish();
					activity.startActivity(intent);
				}
			});

			btnGoToHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, HomeActivity.class);
					activity.finish();
					activity.startActivity(intent);
				}
			});

			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
            ErrorReporter.reportError(ex);
		}
	}

	/**
	 * Confirms a switch to another market. Delete resets the session with SessionUtils.resetAll,
	 * stores the new market with toggleMarket, and opens MonthlyQuizActivity, in that order.
	 * Cancel only closes the popup.
	 */
	public static void showMarketChange(final Activity activity, final String market) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.popup_market_change, (ViewGroup) activity.findViewById(R.id.popup));

			final PopupWindow popup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popup.setAnimationStyle(R.style.popupAnimation);
            // Touches outside the window are not delivered to it, so they do not count as an
            // outside tap.
            popup.setOutsideTouchable(false);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
				}
			});

			popupView.setOnTouchListener(new OnTouchListener() {
				private int startX = 0;
				private int startY = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startX = (int) event.getRawX();
							startY = (int) event.getRawY();
							break;

						case MotionEvent.ACTION_MOVE:
							int updatedX = (int) (event.getRawX() - startX);
							int updatedY = (int) (event.getRawY() - startY);
							popup.update(updatedX, updatedY, -1, -1);
							break;
					}

					return true;
				}
			});

			Button btnDelete = popupView.findViewById(R.id.btnDelete);
			final Button btnCancel = popupView.findViewById(R.id.btnCancel);
			final TextView tvInfo = popupView.findViewById(R.id.tvInfo);

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();
				}
			});

			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The popup is dismissed before the reset and market change, so it is gone
					// whatever they do.
					popup.dismiss();

					SessionUtils.resetAll(activity);
					SharedPrefUtils.toggleMarket(activity, market);

					Intent intent = new Intent(activity, MonthlyQuizActivity.class);
					activity.startActivity(intent);
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
            ErrorReporter.reportError(ex);
		}
	}

	/**
	 * Confirms deleting the chapters selected in adapter under the contextual ActionMode. Both
	 * Cancel and Delete end the mode. Delete removes each chapter and its file, drops the
	 * successes from the adapter, and reports the counts in a toast.
	 */
	public static void showMultiDeleteConfirmation(final Activity activity, final ChapterListAdapter adapter, final ActionMode mode) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.popup_multi_delete_confirmation, (ViewGroup) activity.findViewById(R.id.popup));

			final PopupWindow popup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popup.setAnimationStyle(R.style.popupAnimation);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
				}
			});

			popupView.setOnTouchListener(new OnTouchListener() {
				private int startX = 0;
				private int startY = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startX = (int) event.getRawX();
							startY = (int) event.getRawY();
							break;

						case MotionEvent.ACTION_MOVE:
							int updatedX = (int) (event.getRawX() - startX);
							int updatedY = (int) (event.getRawY() - startY);
							popup.update(updatedX, updatedY, -1, -1);
							break;
					}

					return true;
				}
			});

			Button btnDelete = popupView.findViewById(R.id.btnDelete);
			final Button btnCancel = popupView.findViewById(R.id.btnCancel);
			final TextView tvInfo = popupView.findViewById(R.id.tvInfo);
            // With three selected items the text reads "Really want to delete those 3 selected
            // chapters? This cannot be undone!".
            String info = "Really want to delete those " + adapter.getSelectedItems().size() + " selected chapters? This cannot be undone!";

			tvInfo.setText(info);

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();
					mode.finish();
				}
			});

			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();

					Iterator<String> iterator = adapter.getSelectedItems().iterator();
                    int failureCount = 0, successCount = 0;
                    boolean success;

					while (iterator.hasNext()) {
						String chapterName = iterator.next();
						// adapter.getKey maps the displayed chapter name to its id as a string,
						// which is parsed to int for QuizUtils.
						int chapterId = Integer.parseInt(adapter.getKey(chapterName));

                        success = QuizUtils.deleteChapterAndFile(activity, chapterId);

                        if(success){
                            successCount ++;
                            // Only chapters that were deleted leave the shown and the full list;
                            // failed ones stay.
                            adapter.remove(chapterName);
                        }
                        else{
                            failureCount ++;
                        }
					}

                    // With 3 successes and no failure the toast reads "3 chapters has been deleted
                    // successfully"; with 2 and 1 it reads "Deleted: 2, failed: 1 chapters".
                    String successMessage = failureCount == 0 ? successCount + " chapters has been deleted successfully" : "Deleted: " + successCount + ", failed: " + failureCount + " chapters";

                    Popups.showToast(activity, successMessage);

					// The list redraws once after the loop rather than after each removal; then
					// the selection is reset and the action mode closed.
					adapter.notifyDataSetChanged();
					adapter.toggleSelection(null);
					mode.finish();
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
            ErrorReporter.reportError(ex);
		}
	}

	/**
	 * Shows the notice whose id matches noticeId in AppState.notices. Closing it marks the notice
	 * read in SharedPrefUtils and lowers AppState.unreadNoticeCount only the first time. isRead
	 * must not be null, because the close handler unboxes it.
	 */
	public static void showNoticeDetails(final Activity activity, final int noticeId, final TextView tvNoticeDesc, final Boolean isRead) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.popup_notice_details, (ViewGroup) activity.findViewById(R.id.popup));

			final PopupWindow popup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

			popup.setAnimationStyle(R.style.popupAnimation);

			activity.runOnUiThread(new Runnable() {
				public void run() {
					popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
				}
			});

			popupView.setOnTouchListener(new OnTouchListener() {
				private int startX = 0;
				private int startY = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startX = (int) event.getRawX();
							startY = (int) event.getRawY();
							break;

						case MotionEvent.ACTION_MOVE:
							int updatedX = (int) (event.getRawX() - startX);
							int updatedY = (int) (event.getRawY() - startY);
							popup.update(updatedX, updatedY, -1, -1);
							break;
					}

					return true;
				}
			});

			String noticeMessage = "", noticeTitle = "";

			// If no entry has a matching notice id, the title and text stay empty.
			for(QuizQuestion notice : AppState.notices){
				if(notice.getId() == noticeId){
					noticeMessage = notice.getText();
					noticeTitle = notice.getTitle();
					break;
				}
			}

			TextView tvNoticeText = popupView.findViewById(R.id.tvNoticeText);
			TextView tvTitle = popupView.findViewById(R.id.popupTitle);

			tvTitle.setText(noticeTitle);
			tvNoticeText.setText(noticeMessage);

			Button btnClose = popupView.findViewById(R.id.btnClose);

			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// For a notice not yet read, the caller's tvNoticeDesc view is made visible on
					// close.
					if(!isRead)	{
						tvNoticeDesc.setVisibility(View.VISIBLE);
					}

					popup.dismiss();

					// read notice ids are stored as a "-" separated list
					String readNotices = SharedPrefUtils.getReadNotices(activity);
					// Stored "3-7-12" with noticeId 7 matches and leaves the count alone; noticeId
					// 9 matches nothing and lowers the count. An empty stored string splits to one
					// empty entry, so it never matches.
					String[] readNoticeIds = readNotices.split("-");
					boolean isFirstTime = true;
					for (String readNoticeId : readNoticeIds) {

						if (readNoticeId.equals(noticeId + "")) {
							isFirstTime = false;
							break;
						}
					}

					if (isFirstTime) {
						// This guard keeps reopening the same notice from lowering the count
						// again. addReadNotice still runs on every close.
						AppState.unreadNoticeCount--;
					}

					SharedPrefUtils.addReadNotice(activity, noticeId);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
            ErrorReporter.reportError(ex);
		}
	}

	/**
	 * Shows a user query with its answer. A null response is shown as "Answer: not provided yet",
	 * while an empty one gives just "Answer: ".
	 */
	public static void showQueryDetails(final Activity activity, final String query, final String response) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.popup_query_details, (ViewGroup) activity.findViewById(R.id.popup));

			final PopupWindow popup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popup.setAnimationStyle(R.style.popupAnimation);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
				}
			});

			popupView.setOnTouchListener(new OnTouchListener() {
				private int startX = 0;
				private int startY = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startX = (int) event.getRawX();
							startY = (int) event.getRawY();
							break;

						case MotionEvent.ACTION_MOVE:
							int updatedX = (int) (event.getRawX() - startX);
							int updatedY = (int) (event.getRawY() - startY);
							popup.update(updatedX, updatedY, -1, -1);
							break;
					}

					return true;
				}
			});

			Button btnClose = popupView.findViewById(R.id.btnClose);

			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();
				}
			});

			TextView tvQuery = popupView.findViewById(R.id.tvQueryText);
			TextView tvResponse = popupView.findViewById(R.id.tvQueryAns);
			String responseText = response != null ? "Answer: " + response : "Answer: not provided yet";

			tvQuery.setText(query);
			tvResponse.setText(responseText);
		} catch (Exception ex) {
			ex.printStackTrace();
            ErrorReporter.reportError(ex);
		}
	}

	/**
	 * Quiz menu popup. It registers itself as currentPopup, recomputes allAnswered from
	 * AppState.questionIds and answerIds, and leads either to the submit confirmation or to
	 * UnansweredActivity with a list of unanswered and flagged questions. The timer is passed on
	 * untouched to the submit confirmation.
	 */
	public static void showQuizOptions(final Activity activity, boolean timedMode, final CountDownTimer timer) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.popup_quiz_options, (ViewGroup) activity.findViewById(R.id.popup));

			final PopupWindow popup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popup.setAnimationStyle(R.style.popupAnimation);

			currentPopup = popup;

			activity.runOnUiThread(new Runnable() {
				public void run() {
					popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
				}
			});

			popupView.setOnTouchListener(new OnTouchListener() {
				private int startX = 0;
				private int startY = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startX = (int) event.getRawX();
							startY = (int) event.getRawY();
							break;

						case MotionEvent.ACTION_MOVE:
							int updatedX = (int) (event.getRawX() - startX);
							int updatedY = (int) (event.getRawY() - startY);
							popup.update(updatedX, updatedY, -1, -1);
							break;
					}

					return true;
				}
			});

			Button btnSubmit = popupView.findViewById(R.id.btnSubmit);
			Button btnResume = popupView.findViewById(R.id.btnResume);
			Button btnUnAnsResume = popupView.findViewById(R.id.btnRevisionList);

			// timedMode only changes the title; otherwise the title from the layout stays.
			if (timedMode) {
				TextView tvTitle = popupView.findViewById(R.id.popupTitle);
				tvTitle.setText("Quiz options");
			}

			final TextView tvIsAllQstsAnswered = popupView.findViewById(R.id.tvIsAllQAnswered);

			btnResume.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();
				}
			});

            // Reset before the scan, so a false left from an earlier quiz does not carry over. An
            // empty questionIds leaves it true, and the scan stops at the first id missing from
            // answerIds.
            allAnswered = true;

			for(int questionId : AppState.questionIds){
				if(!AppState.answerIds.contains(questionId)){
					allAnswered = false;
					break;
				}
			}

			// The not-all-answered hint stays visible only when some question is unanswered.
			if(allAnswered){
				tvIsAllQstsAnswered.setVisibility(View.GONE);
			}

			btnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();
					// Dismissing first and then opening the confirmation means only one of the two
					// popups is on screen at a time.
					showSubmitConfirmation(activity, timer);
				}
			});

			// A question counts as unanswered when its question number is missing from
			// AppState.answerIds. Its label is built from its position in AppState.questions.
			final List<String> unansweredQstsList = new ArrayList<String>();
			for(int qstNum = 0; qstNum < AppState.questions.size(); qstNum ++){
				ChapterGroup question = AppState.questions.get(qstNum);
				if(!AppState.answerIds.contains(question.getQuestionNumber())){
					unansweredQstsList.add(QuizUtils.formatQuestionLabel(qstNum, question));
				}
			}

			// Flagging is checked apart from answering, so a question both unanswered and marked
			// for revision appears in both sections.
			final List<String> flaggedQstsList = new ArrayList<String>();
			for(int qstNum = 0; qstNum < AppState.questions.size(); qstNum ++){
				ChapterGroup question = AppState.questions.get(qstNum);
                if(question.getMarkedForRevision()){
                    flaggedQstsList.add(QuizUtils.formatQuestionLabel(qstNum, question));
                }
			}

			// "0" marks the start of the unanswered section, "1" the start of the flagged one
			final List<String> combinedQstsList = new ArrayList<String>();

			// With five questions, where positions 1 and 3 are unanswered and 3 is flagged, the
			// list becomes ["0", label(1), label(3), "1", label(3)]. An empty section adds no
			// marker.
			if(unansweredQstsList.size() > 0){
				combinedQstsList.add("0");
				combinedQstsList.addAll(unansweredQstsList);
			}

			if(flaggedQstsList.size() > 0){
				combinedQstsList.add("1");
				combinedQstsList.addAll(flaggedQstsList);
			}

			// When both sections are empty the revision button is hidden and gets no listener.
			if(combinedQstsList.size() > 0){
				btnUnAnsResume.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						popup.dismiss();
						Intent intent = new Intent(activity, UnansweredActivity.class);
						// The cast holds because ArrayList is Serializable, which the Intent extra
						// needs.
						intent.putExtra("list", (Serializable) combinedQstsList);
						activity.startActivity(intent);
					}
				});
			}
			else{
				btnUnAnsResume.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
            ErrorReporter.reportError(ex);
		}
	}

	/**
	 * Asks before starting the quiz. Start opens QuizActivity with FLAG_ACTIVITY_CLEAR_TOP, so
	 * when a QuizActivity already sits in the task the activities above it are cleared, and then
	 * the current screen is finished. Cancel only closes the popup.
	 */
	public static void showQuizStart(final Activity activity) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.popup_quiz_starts, (ViewGroup) activity.findViewById(R.id.popup));
			final PopupWindow popup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popup.setAnimationStyle(R.style.popupAnimation);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
				}
			});

			popupView.setOnTouchListener(new OnTouchListener() {
				private int startX = 0;
				private int startY = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startX = (int) event.getRawX();
							startY = (int) event.getRawY();
							break;

						case MotionEvent.ACTION_MOVE:
							int updatedX = (int) (event.getRawX() - startX);
							int updatedY = (int) (event.getRawY() - startY);
							popup.update(updatedX, updatedY, -1, -1);
							break;
					}

					return true;
				}
			});

			final Button btnCancel = popupView.findViewById(R.id.btnCancel);
			Button btnStart = popupView.findViewById(R.id.btnStart);

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();
				}
			});

			btnStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent intent = new Intent(activity, QuizActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
					activity.finish();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
            ErrorReporter.reportError(ex);
		}
	}

	/**
	 * Final submit confirmation. Submit stores the end time under "qz_end_dt", cancels the timer
	 * when one is given, opens QuizSubmissionActivity and finishes the current activity. Cancel
	 * only closes the popup.
	 */
	public static void showSubmitConfirmation(final Activity activity, final CountDownTimer timer) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.popup_mq_submit_confirmation, (ViewGroup) activity.findViewById(R.id.popup));
			final PopupWindow popup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popup.setAnimationStyle(R.style.popupAnimation);
            popup.setOutsideTouchable(false);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
				}
			});

			popupView.setOnTouchListener(new OnTouchListener() {
				private int startX = 0;
				private int startY = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startX = (int) event.getRawX();
							startY = (int) event.getRawY();
							break;

						case MotionEvent.ACTION_MOVE:
							int updatedX = (int) (event.getRawX() - startX);
							int updatedY = (int) (event.getRawY() - startY);
							popup.update(updatedX, updatedY, -1, -1);
							break;
					}

					return true;
				}
			});

			Button btnSubmit = popupView.findViewById(R.id.btnSubmit);
			final Button btnCancel = popupView.findViewById(R.id.btnCancel);
			final TextView tvInfo = popupView.findViewById(R.id.tvInfo);

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();
				}
			});

			btnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The end time is saved before any screen change, so it is stored even if the
					// steps after it fail.
					String formattedTime = DateUtils.formatDate(DateUtils.endTimeFormat);
					SharedPrefUtils.saveStringPref(activity, "qz_end_dt", formattedTime);
					popup.dismiss();

					if(timer != null){
						timer.cancel();
					}

					// Both branches open the same screen; allAnswered, as left by the last
					// showQuizOptions call, only adds the warning toast.
					if(allAnswered){
						Intent intent = new Intent(activity, QuizSubmissionActivity.class);
						activity.startActivity(intent);
					}
					else{
						Intent intent = new Intent(activity, QuizSubmissionActivity.class);
						activity.startActivity(intent);

						Popups.showToast(activity, "You don't answer all questions");
					}

					activity.finish();
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
            ErrorReporter.reportError(ex);
		}
	}

	/**
	 * Lists the markets from SharedPrefUtils as buttons with the stored one tagged "(selected)".
	 * With no market stored, a tap stores it and opens the monthly quiz. The stored market opens
	 * the quiz directly, and any other market leads to the showMarketChange confirmation.
	 */
	public static void showSelectMarket(final Activity activity) {
		try {
			final String []markets = SharedPrefUtils.getMarkets(activity);

			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.popup_select_market, (ViewGroup) activity.findViewById(R.id.popup));

			final PopupWindow popup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popup.setAnimationStyle(R.style.popupAnimation);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
				}
			});

			popupView.setOnTouchListener(new OnTouchListener() {
				private int startX = 0;
				private int startY = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startX = (int) event.getRawX();
							startY = (int) event.getRawY();
							break;

						case MotionEvent.ACTION_MOVE:
							int updatedX = (int) (event.getRawX() - startX);
							int updatedY = (int) (event.getRawY() - startY);
							popup.update(updatedX, updatedY, -1, -1);
							break;
					}

					return true;
				}
			});

			LinearLayout llButtonsHolder = popupView.findViewById(R.id.llButtonsHolder);
			final String selectedMarket = SharedPrefUtils.getSelectedMarket(activity);

			for(int index = 0; index < markets.length; index ++){
				String market = markets[index];
				// Empty entries get no button but keep their index, so ids stay aligned with the
				// array: ["A", "", "B"] produces buttons with ids 0 and 2.
				if(market.length() > 0){
					Button button	= (Button) activity.getLayoutInflater().inflate(R.layout.button_select_market, null);

					// the button id is the market's index in the markets array
					button.setId(index);
					// With "B" stored, that button reads "B (selected)" while the others show
					// their plain names.
					button.setText(market.equals(selectedMarket) ? selectedMarket + " (selected)" : market);
					// 3 px margins on every side, full width and centred horizontally.
					button.setLayoutParams(Popups.buildMarginParams(3, 3, 3, 3));
					llButtonsHolder.addView(button);

					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int sourceId = v.getId();
							// The id set above indexes back into the captured markets array, so no
							// map from button to market is needed.
							String marketName = markets[sourceId];

							DebugLog.logError(logTag, "Selected market:"+selectedMarket);

							// TextUtils.isEmpty treats both null and "" as no market stored yet.
							if(TextUtils.isEmpty(selectedMarket)){
								SharedPrefUtils.toggleMarket(activity, marketName);

								Intent intent = new Intent(activity, MonthlyQuizActivity.class);
								activity.startActivity(intent);
							}
							else{
								if (marketName.equals(selectedMarket)) {
									Intent intent = new Intent(activity, MonthlyQuizActivity.class);
									activity.startActivity(intent);
								} else {
									Popups.showMarketChange(activity, marketName);
								}
							}

							// The list popup closes after any choice, including when the
							// confirmation popup has just been opened in its place.
							popup.dismiss();
						}
					});
				}
			}

			Button  btnCancel  = popupView.findViewById(R.id.btnCancel);

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
            ErrorReporter.reportError(ex);
		}
	}

	/**
	 * Shows message with Submit and Cancel buttons. Submit closes the popup and then calls
	 * listener.submit(buttonName), so listener must be non-null; Cancel only closes.
	 */
	public static void showSurveySubmit(final Activity activity, String message, final SurveyAnswerListener listener, final String buttonName) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.popup_survey_submit, (ViewGroup) activity.findViewById(R.id.popup));

			final PopupWindow popup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popup.setAnimationStyle(R.style.popupAnimation);
            popup.setOutsideTouchable(false);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
				}
			});

			popupView.setOnTouchListener(new OnTouchListener() {
				private int startX = 0;
				private int startY = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startX = (int) event.getRawX();
							startY = (int) event.getRawY();
							break;

						case MotionEvent.ACTION_MOVE:
							int updatedX = (int) (event.getRawX() - startX);
							int updatedY = (int) (event.getRawY() - startY);
							popup.update(updatedX, updatedY, -1, -1);
							break;
					}

					return true;
				}
			});

			Button btnSubmit = popupView.findViewById(R.id.btnSubmit);
			Button btnCancel = popupView.findViewById(R.id.btnCancel);
			TextView tvInfo = popupView.findViewById(R.id.tvInfo);

			tvInfo.setText(message);

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();
				}
			});

			btnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();

					listener.submit(buttonName);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
            ErrorReporter.reportError(ex);
		}
	}

	public static void showSendQuizResult(final Activity activity) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

			View popupView = layoutInflater.inflate(R.layout.popup_send_quiz_result, (ViewGroup) activity.findViewById(R.id.popup));

			final PopupWindow popup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popup.setAnimationStyle(R.style.popupAnimation);

            // Posting to the decor view queues the show on the UI thread instead of running it at
            // once; the Runnable below does nothing.
            activity.getWindow().getDecorView().post(new Runnable() {
                public void run() {
                    popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                }
            });

			activity.runOnUiThread(new Runnable() {
				public void run() {
				}
			});

			popupView.setOnTouchListener(new OnTouchListener() {
				private int startX = 0;
				private int startY = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startX = (int) event.getRawX();
							startY = (int) event.getRawY();
							break;

						case MotionEvent.ACTION_MOVE:
							int updatedX = (int) (event.getRawX() - startX);
							int updatedY = (int) (event.getRawY() - startY);
							popup.update(updatedX, updatedY, -1, -1);
							break;
					}

					return true;
				}
			});

			Button btnOk = popupView.findViewById(R.id.btnOk);

			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The only action of this popup is to close it; it starts nothing else.
					popup.dismiss();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
            ErrorReporter.reportError(ex);
		}
	}

	/**
	 * Shows message in the custom toast layout, short duration, anchored at the bottom 200 px up.
	 * The Toast is built on the application context, and the layout is inflated against the
	 * toast_layout view when the activity has one.
	 */
	public static void showToast(Activity activity, String message) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) activity.findViewById(R.id.toast_layout));

		TextView text = layout.findViewById(R.id.tv_toast);
		text.setText(message);

		Toast toast = new Toast(activity.getApplicationContext());
		toast.setGravity(Gravity.BOTTOM, 0, 200);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Splits leftTime into days, hours, minutes and seconds and writes them to whichever TextViews
	 * are non-null. When leftTime reaches exactly zero it opens QuizActivity and finishes the
	 * current screen. The server time is fetched only for the log.
	 */
	public static void updateCountdown(final Activity activity, long leftTime, final TextView days, final TextView hours, final TextView mins, final TextView secs) {
		DebugLog.logError(logTag, "updateCountdown called");

		String serverTime = DateUtils.getServerTime(activity, DateUtils.serverTimeFormat);
		DebugLog.logError(logTag, "server time: "+serverTime+", endtime: "+leftTime);

		// leftTime is given in seconds
		final int daysDiff	  = (int)leftTime / (1 * 60 * 60 * 24);
        final int hoursDiff	  = (int)(leftTime % (1 * 60 * 60 * 24)) / (1 * 60 * 60);
        final int minutesDiff = (int)(leftTime % (1 * 60 * 60)) / (1 * 60);
        final int secondsDiff = (int)leftTime % (1 * 60);

		DebugLog.logError(logTag, "days: "+daysDiff+"hours: "+hoursDiff+"mins: "+minutesDiff+"secs: "+secondsDiff);

		DebugLog.logError(logTag, "days == 0: "+(daysDiff == 0)+", hours == 0: "+(hoursDiff == 0)+", mins == 0: "+(minutesDiff == 0)+", secs == 0: "+(secondsDiff == 0));

		// Labels change only for 0 to 70 days; a negative or larger leftTime leaves them as they
		// were, though the checks below still run.
		if ((daysDiff <= 70) && (daysDiff >= 0)) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (days != null) {
						days.setText(daysDiff + "");
					}

					if (hours != null) {
						hours.setText(hoursDiff + "");
					}

					if (mins != null) {
						mins.setText(minutesDiff + "");
					}

					if (secs != null) {
						secs.setText(secondsDiff + "");
					}
				}
			});
		}

		// Within int range only a leftTime of exactly 0 makes all four parts zero; -5 gives -5
		// seconds and falls to the log branch.
		if ((daysDiff == 0) && (hoursDiff == 0) && (minutesDiff == 0) && (secondsDiff == 0)) {
			Intent intent = new Intent(activity, QuizActivity.class);
			activity.startActivity(intent);
			activity.finish();
		} else {
			DebugLog.logError(logTag, " else days: " + daysDiff + "hours: " + hoursDiff + "mins: " + minutesDiff + "secs: "
					+ secondsDiff);
		}
	}

	/**
	 * Full-width, wrap-height params centred horizontally, with margins in pixels;
	 * showSelectMarket uses them for its market buttons.
	 */
	static LinearLayout.LayoutParams buildMarginParams(int left, int top, int right, int bottom)	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.setMargins(left, top, right, bottom);

		return params;
	}
}
