/*
 * Lists the chapters of the current category and subcategory, opens a chapter for reading on tap,
 * filters the list as text is typed, and lets the user multi-select rows for deletion in a
 * contextual action mode. onCreate binds views first, then calls initFields, then setupListeners,
 * which uses the activity and databaseHelper set by initFields. Chapter data and the chosen
 * chapter pass through static AppState fields, not through Intent extras. selectedCount tracks how
 * many rows the adapter has selected so the action-mode title can show it.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalroza.agrinet.adapters.ChapterListAdapter;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.Popups;

import java.util.Locale;

public class ChaptersActivity extends AppCompatActivity {

	String logTag = "ChaptersActivity";
	Activity activity;
	AgrinetDatabaseHelper databaseHelper;
	@BindView(R.id.chapterFilter)
	EditText etFilter;
	@BindView(R.id.lvChapters)
	ListView listView;
	ChapterListAdapter adapter;
	/**
	 * Counts selected rows while the action mode is open; it starts at 0 and is set back to 0 when
	 * the mode ends.
	 */
	int selectedCount = 0;

	private void initFields() {
		activity = this;
		databaseHelper = AgrinetDatabaseHelper.getInstance(this);
		Popups.hideKeyboard(activity);
	}

	private void setupListeners() {
		registerForContextMenu(listView);
		// Reads whatever AppState.category and AppState.subCategory hold when the screen is
		// created, and stores the titles in AppState, not in this activity.
		AppState.chapterTitles = databaseHelper.getChapterTitlesBySubCategory(AppState.category, AppState.subCategory);
		adapter = new ChapterListAdapter(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The tapped row's icon is set back to full opacity.
				view.findViewById(R.id.ivIcon).setAlpha(1f);
				// The chapter id is parsed from a row TextView; text that is not numeric throws
				// NumberFormatException here.
				AppState.contentId = Integer.parseInt(((TextView) view.findViewById(R.id.chapterServerID)).getText().toString());
				AppState.contentTitle = ((TextView) view.findViewById(R.id.tvName)).getText().toString();
				Log.i(logTag, "selected: " + AppState.contentId);
				// The chosen chapter travels to ChapterReadActivity through AppState (contentId,
				// contentTitle), not through Intent extras.
				Intent intent = new Intent(activity, ChapterReadActivity.class);
				startActivity(intent);
			}
		});
		// In this mode a long press starts the action mode, and later taps toggle rows instead of
		// opening them.
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				// The direction of the counter comes from the adapter's own selection list, not
				// from the checked flag. For example, with two rows selected, tapping a third
				// gives "3 items selected", and tapping it again gives 2.
				if (!adapter.getSelectedItems().contains(adapter.getItems().get(position))) {
					adapter.toggleSelection(adapter.getItems().get(position));
					selectedCount += 1;
				} else {
					adapter.toggleSelection(adapter.getItems().get(position));
					selectedCount -= 1;
				}
				// Redraws the rows so the new selection state is visible.
				adapter.notifyDataSetChanged();
				mode.setTitle(selectedCount + " items selected");
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.menu_long_click, menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// false tells the framework that the menu was not changed.
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
					case R.id.menu_delete:
						// Popups shows the delete confirmation and receives the adapter and the
						// mode.
						Popups.showMultiDeleteConfirmation(activity, adapter, mode);
						break;
				}
				// Returns true for every item id, not only menu_delete, so every click counts as
				// handled.
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// On exit the count goes back to 0, and toggleSelection is called with null to
				// clear the adapter side.
				selectedCount = 0;
				adapter.toggleSelection(null);
			}
		});

		etFilter.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Reads the whole current text and lowercases it in the default locale before
				// filtering; typing "Rice" passes "rice".
				String text = etFilter.getText().toString().toLowerCase(Locale.getDefault());
				adapter.filter(text);
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapters);
		// Must run before initFields and setupListeners, because listView and etFilter are filled
		// here.
		ButterKnife.bind(this);
		try {
			if (getSupportActionBar() != null)
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.reportError(e);
		}
		// initFields sets activity and databaseHelper, which setupListeners needs, so this order
		// must hold.
		initFields();
		setupListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.back_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home menu action finishes this screen and starts HomeActivity. The action-bar up
		// arrow (android.R.id.home) only finishes it.
		if (item.getItemId() == R.id.action_home) {
			Intent homeIntent = new Intent(activity, HomeActivity.class);
			activity.finish();
			startActivity(homeIntent);
		} else if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

}
