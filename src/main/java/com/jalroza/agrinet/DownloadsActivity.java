/*
 * Shows the chapters that can be downloaded and opens download options for a tapped row. onCreate
 * binds views, turns on up navigation, and runs initState before setupListView. setupListView
 * attaches the click handler and then starts ChapterListTask with the list, the adapter field and
 * an empty item list. Write-storage permission is then requested with code 1. If it is already
 * held, or is granted later in onRequestPermissionsResult, and the database has no chapter titles,
 * the app directory is rebuilt. Failures during setup are printed and reported rather than
 * rethrown.
 */
package com.jalroza.agrinet;

import android.Manifest;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalroza.agrinet.adapters.DownloadListAdapter;
import com.jalroza.agrinet.model.MediaItem;
import com.jalroza.agrinet.tasks.ChapterListTask;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.FileUtils;
import com.jalroza.agrinet.utils.PermissionUtils;
import com.jalroza.agrinet.utils.Popups;

import java.util.ArrayList;

public class DownloadsActivity extends AppCompatActivity {

	@BindView(R.id.lvUpdate)
	ListView lvUpdates;
	ArrayList<MediaItem> items;
	Activity activity;
	DownloadListAdapter adapter;

	private void initState() {
		activity = this;
		// Refreshes the shared list of chapter server ids from the database each time this screen
		// is created.
		AppState.chapterIds = AgrinetDatabaseHelper.getInstance(this).getChapterServerIds();
		items = new ArrayList<>();
	}

	private void setupListView() {
		Popups.hideKeyboard(activity);
		lvUpdates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Each row carries its chapter id and version in hidden TextViews; text that is
				// not numeric makes parseInt throw.
				TextView tvChapterID = view.findViewById(R.id.updateChapterID);
				TextView tvChapterVersion = view.findViewById(R.id.updateChapterVersion);
				ImageView ivIsLocallyAvailable = view.findViewById(R.id.ivIsLocallyAvailable);

				int chapterID = Integer.parseInt(tvChapterID.getText().toString());
				int newVersion = Integer.parseInt(tvChapterVersion.getText().toString());
				TextView title = view.findViewById(R.id.tvName);
				String chapterTitle = title.getText().toString();
				// The row's local-availability icon is passed to the popup together with the
				// title, id and version.
				Popups.showChapterDownloadOptions(activity, chapterTitle, chapterID, newVersion, ivIsLocallyAvailable);
			}
		});
		// The task starts only after the click listener is in place.
		new ChapterListTask(activity, lvUpdates, adapter, items).execute();
	}


	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloads);
		ButterKnife.bind(this);

		// Exceptions from setup and the permission check are caught, printed and reported, so the
		// activity keeps running.
		try {
			if (getSupportActionBar() != null)
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			initState();
			setupListView();

			// Request code 1 is the one onRequestPermissionsResult checks below.
			String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			// If we have write permission and no chapters yet, recreate the app directory
			if (PermissionUtils.requestIfMissing(this, 1, permission)
					&& AgrinetDatabaseHelper.getInstance(activity).getChapterTitles().size() < 1) {
				FileUtils.deleteRecursive(null);
				FileUtils.createAppDirectory(this);
			}

		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.reportError(e);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 1 is handled. It repeats the empty-database check from onCreate, so the
		// directory work also runs when permission is granted after the prompt.
		if (requestCode == 1) {
			if (PermissionUtils.isGrantedResult(grantResults)
					&& AgrinetDatabaseHelper.getInstance(activity).getChapterTitles().size() < 1) {
				FileUtils.deleteRecursive(null);
				FileUtils.createAppDirectory(this);
			}
		}
	}

}
