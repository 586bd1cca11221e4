/*
 * Runs a free-text search across content and acts on a tapped result according to its type.
 * searchGlobally starts GlobalLoadTask, which is given the results list and the empty-state label.
 * A tapped row's hidden TextViews supply its type, id and title. A chapter opens in
 * ChapterReadActivity if its id is in AppState.chapterIds; otherwise download options are shown. A
 * notice runs NoticeListTask. Selection state is passed on through AppState fields.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalroza.agrinet.content.ContentType;
import com.jalroza.agrinet.listener.OnItemClickListener;
import com.jalroza.agrinet.listener.RecyclerItemTouchListener;
import com.jalroza.agrinet.model.GlobalSearchModel;
import com.jalroza.agrinet.tasks.GlobalLoadTask;
import com.jalroza.agrinet.tasks.NoticeListTask;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SystemUtils;

public class GlobalSearchActivity extends AppCompatActivity {

	@BindView(R.id.etSearchBar)
	EditText etSearchBar;
	@BindView(R.id.rvSearchResults)
	RecyclerView rvSearchResults;
	@BindView(R.id.emptyRv)
	TextView emptyRv;
	Context context;
	Activity activity;

	private void setupResults() {
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		rvSearchResults.setLayoutManager(mLayoutManager);
		// RecyclerItemTouchListener turns touches on rows into item clicks; the long-click
		// callback is empty.
		rvSearchResults.addOnItemTouchListener(new RecyclerItemTouchListener(context, rvSearchResults, new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {

				TextView tvContentType = view.findViewById(R.id.contentType);
				TextView tvContentID = view.findViewById(R.id.contentID);
				TextView tvTitle = view.findViewById(R.id.tvTitle);
				String contentType = tvContentType.getText().toString();
				String contentID = tvContentID.getText().toString();
				String title = tvTitle.getText().toString();
				// Set before the type check, so selectedContentId holds the tapped id whatever the
				// content type.
				AppState.selectedContentId = Integer.parseInt(contentID);
				Intent intent = null;
				AppState.selectedContentType = GlobalSearchModel.parseContentType(contentType);
				if (AppState.selectedContentType == ContentType.CHAPTER) {
					// A null chapterIds list is treated as "not downloaded", the same as an id
					// that is not in the list.
					if (AppState.chapterIds == null || !AppState.chapterIds.contains(AppState.selectedContentId)) {
						ImageView available = view.findViewById(R.id.ivIsLocallyAvailable);
						int chapterId = Integer.parseInt(contentID);
						// The version argument is 0 here, while DownloadsActivity passes the row's
						// version.
						Popups.showChapterDownloadOptions(GlobalSearchActivity.this, title, chapterId, 0, available);
					} else {
						// Same AppState handoff as ChaptersActivity: the title goes into
						// contentTitle and the chapter id into contentId.
						AppState.contentTitle = title;
						AppState.contentId = AppState.selectedContentId;
						intent = new Intent(context, ChapterReadActivity.class);
					}
				} else if (AppState.selectedContentType == ContentType.NOTICE) {
					new NoticeListTask(activity, contentID).execute();
				}
				// intent stays null for the download popup, notices and any other type, so only a
				// chapter already in chapterIds starts an activity.
				if (intent != null) {
					context.startActivity(intent);
				}
			}

			@Override
			public void onItemLongClick(View view, int position) {

			}
		}));
	}


	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_global_search);
		ButterKnife.bind(this);
		// Both are set before setupResults, because the touch listener is built with context and
		// NoticeListTask with activity.
		context = this;
		activity = this;
		try {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setTitle(getString(R.string.title_activity_global_search));
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		} catch (Exception e) {
			// An action-bar failure here is only printed, not passed to ErrorReporter as on the
			// other screens.
			e.printStackTrace();
		}
		setupResults();
	}

	public void searchGlobally(View view) {
		String query = etSearchBar.getText().toString();
		SystemUtils.logInfo(query);
		// A query of only whitespace, such as "   ", is not searched; the field is cleared
		// instead.
		if (query.trim().length() > 0) {
			Popups.hideKeyboard(this);
			new GlobalLoadTask(this, rvSearchResults, emptyRv, query).execute();
		} else {
			etSearchBar.setText("");
		}
	}
}
