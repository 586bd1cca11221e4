/*
 * Shows the list of submitted queries and lets the user open one or ask a new one. onCreate
 * enables the up arrow, then initViews binds the list, then loadQueries attaches the row click
 * handler and starts QuestionLoadTask to fill the list. A tapped row's status text decides whether
 * Popups.showQueryDetails gets an answer looked up in AppState.queries or null. The ask action
 * opens QueryAskActivity only when HttpUtils reports a network, and the home action finishes the
 * activity.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalroza.agrinet.model.SelectableCount;
import com.jalroza.agrinet.tasks.QuestionLoadTask;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;

public class QueryListActivity extends AppCompatActivity {

	Activity activity;
	ListView listView;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void initViews(){
		activity = this;
		listView = findViewById(R.id.lvQueries);
		Popups.hideKeyboard(activity);
	}

	private void loadQueries() {

		// The handler is attached before the load task starts, so rows are clickable as soon as
		// they appear.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					TextView tvQueryId = view.findViewById(R.id.queryID);
					TextView status = view.findViewById(R.id.tvStatus);
					TextView query = view.findViewById(R.id.tvQuery);

					// For answered rows, the answer is that of the first stored query whose id
					// equals the row's query id; if none matches, an empty string is shown.
					if(status.getText().toString().equals("Answered")){
						String answer = "";
						// parseInt throws if the row's id text is not a number; the catch below
						// reports it and no popup opens.
						int qId = Integer.parseInt(tvQueryId.getText().toString());
						for (SelectableCount storedQuery: AppState.queries) {
							if(storedQuery.getId() == qId){
								answer = storedQuery.getAnswer();
								break;
							}
						}
						Popups.showQueryDetails(activity, query.getText().toString(), answer);
					} else{
						// Other statuses pass null, not the empty string that an answered row with
						// no matching query gets.
						Popups.showQueryDetails(activity, query.getText().toString(), null);
					}
				} catch (Exception e){
					e.printStackTrace();
					ErrorReporter.reportError(e);
				}
			}
		});

		new QuestionLoadTask(activity, listView).execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_list);

		try {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.reportError(e);
		}

		// initViews must run first, because loadQueries uses listView and activity, which are null
		// until then.
		initViews();
		loadQueries();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.query_list_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_ask) {
			if(HttpUtils.isNetworkAvailable(activity)){
				Intent intent = new Intent(this, QueryAskActivity.class);
				startActivity(intent);
			} else {
				Popups.showToast(activity, "Please connect to internet");
			}

		} else if (id == android.R.id.home) {
			finish();
		}

		// Returns true for every item, including ones not handled above.
		return true;
	}
}
