/*
 * Shows the app's home grid and opens the screen for whichever tile is tapped; the tile at
 * position 7 starts a monthly quiz flow by way of a market choice instead. onCreate finds the
 * grid, asks for storage-write permission and, when offline, warns about unsent quiz scores, then
 * attaches the adapter and click handling. Between onResume and onPause a connectivity receiver is
 * registered, and a Timer runs a new-notice check half a second after resuming and then every 30
 * minutes. The AppState flags monthlyQuizMode, quizStarted and chapterIds are set here and shared
 * with other screens.
 */
package com.jalroza.agrinet;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalroza.agrinet.adapters.HomeGridAdapter;
import com.jalroza.agrinet.broadcast_receivers.NetworkChangeReceiver;
import com.jalroza.agrinet.model.ScoreRecord;
import com.jalroza.agrinet.tasks.CheckNewNoticeTask;
import com.jalroza.agrinet.tasks.GetMarketsTask;
import com.jalroza.agrinet.utils.AgrinetDatabaseHelper;
import com.jalroza.agrinet.utils.AppState;
import com.jalroza.agrinet.utils.DebugLog;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends AppCompatActivity {
	String logTag = HomeActivity.class.getSimpleName();
	Activity activity;
	GridView homeGrid;
	/**
	 * A new Timer is built on every onResume because onPause cancels the old one, and a cancelled
	 * java.util.Timer cannot schedule tasks again.
	 */
	Timer timer;
	/**
	 * A fresh instance is registered in each onResume and the same instance is unregistered in
	 * onPause.
	 */
	NetworkChangeReceiver networkReceiver;
	
	/**
	 * Lets the first timer run check for notices even when offline; each onResume sets it to true,
	 * and the first check clears it.
	 */
	boolean checkingForFirstTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		setContentView(R.layout.activity_home);
		
		// Must run before setupGridClicks, because homeGrid is assigned here; with it null,
		// setAdapter would throw into setupGridClicks' catch and no tile would respond.
		loadHomeData();
		
		setupGridClicks();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, so each menu selection counts as handled, whether or not it
		// is the about entry.
		int id = item.getItemId();
		
		if (id == R.id.action_about) {
			AboutActivity.launch(activity);
		}
		
		return true;
	}
	
	private void loadHomeData() {
		homeGrid = findViewById(R.id.gvHome);
		
		requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);

		// unsentResults gets its value here, before any other use of it.
		unsentResults = AgrinetDatabaseHelper.getInstance(activity).getResults(true);

		// Only runs offline. Every record whose chapter type is "1" triggers its own
		// showSendQuizResult call, so several matches show it several times.
		if (unsentResults != null && unsentResults.size() > 0 && !HttpUtils.isNetworkAvailable(activity)) {
			for (int i = 0; i < unsentResults.size(); i++) {
				ScoreRecord score = unsentResults.get(i);
				if (score.getChapterType().equals("1")) {
					Popups.showSendQuizResult(activity);
				}
			}

		}
	}

    /**
     * Asks only while the permission is missing and Android reports that no rationale is needed.
     * On a first launch both conditions hold and the system dialog appears; after one plain denial
     * the rationale flag is true, so nothing is asked.
     */
    public void requestPermission(Activity context, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
            }
        }
    }
	
	/**
	 * Positions 0–7 are mapped to screens by hand, so HomeGridAdapter must supply its tiles in
	 * that same order. Any exception while setting up the grid is printed and sent to
	 * ErrorReporter.
	 */
	private void setupGridClicks() {
		try {
			
			homeGrid.setAdapter(new HomeGridAdapter());
			
			homeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Every tile layout must contain gvIcon; otherwise iv is null and the tap
					// throws.
					ImageView iv = view.findViewById(R.id.gvIcon);
					iv.setAlpha(1.0f);
					
					Intent intent = null;
					if (position == 0) {
						intent = new Intent(activity, CategoriesActivity.class);
					} else if (position == 1) {
						intent = new Intent(activity, NoticesActivity.class);
					} else if (position == 2) {
						intent = new Intent(activity, DownloadsActivity.class);
					} else if (position == 3) {
						intent = new Intent(activity, ResultsActivity.class);
					} else if (position == 4) {
						intent = new Intent(activity, SurveyListActivity.class);
					} else if (position == 5) {
						intent = new Intent(activity, FeedbackActivity.class);
					} else if (position == 6) {
						intent = new Intent(activity, UpdateInfoActivity.class);
					} else if (position == 7) {
						// No intent is built for this tile, so the block below is skipped and
						// monthlyQuizMode stays true. Online, the markets are fetched. Offline,
						// markets saved earlier are offered, or a toast is shown if none are
						// saved.
						AppState.monthlyQuizMode = true;
						if (HttpUtils.isNetworkAvailable(activity)) {
							new GetMarketsTask(activity).execute();
						} else {
							if (SharedPrefUtils.getMarkets(activity).length > 0) {
								DebugLog.logError(logTag, "From saved PopupUtils.showPopupSelectsMarket(context) called");
								Popups.showSelectMarket(activity);
							} else {
								Popups.showToast(activity, "Please connect to internet");
							}
						}
					}
					if (intent != null) {
						// monthlyQuizMode is cleared whenever positions 0–6 are tapped, even if a toast
						// is shown instead of opening the screen.
						AppState.monthlyQuizMode = false;
						
						// Only the survey list needs a connection to open
						if (HttpUtils.isNetworkAvailable(activity) || position == 0 || position == 1 || position == 2 || position == 3 || position == 5 || position == 6) {
							startActivity(intent);
						} else {
							Popups.showToast(activity, "Please connect to internet");
						}
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.reportError(e);
		}
	}
	
	/**
	 * Can be null, which loadHomeData checks before using it.
	 */
	ArrayList<ScoreRecord> unsentResults;

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume. Android throws if a receiver is unregistered
		// when it is not registered.
		unregisterReceiver(networkReceiver);
		if (timer != null) {
			timer.cancel();
		}
		super.onPause();
		Log.i("CheckNewNoticeTask", "removing check");
	}
	
	@Override
	protected void onResume() {
		networkReceiver = new NetworkChangeReceiver();
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		super.onResume();

		// Going back to the home screen always marks any quiz as no longer started.
		AppState.quizStarted = false;

		
		/* Check for notifications */
		try {
			Log.i("CheckNewNoticeTask", "starting check");
			checkingForFirstTime = true;
			TimerTask doAsynchronousTask = new TimerTask() {
				
				@Override
				public void run() {
					Log.i("CheckNewNoticeTask", "isOnline: " + HttpUtils.isNetworkAvailable(activity) + ", checkingForFirstTime: " + checkingForFirstTime);
					
					// Example: resuming offline still runs a check at 500 ms and clears the flag.
					// Each later run, 30 minutes apart, checks only while a network is available.
					if (HttpUtils.isNetworkAvailable(activity) || checkingForFirstTime) {
						Log.i("CheckNewNoticeTask", "checking...");
						// getChildAt counts from the first visible cell. While the top row is on
						// screen, index 1 is the tile at position 1, which opens NoticesActivity.
						View view = homeGrid.getChildAt(1);
						new CheckNewNoticeTask(activity, activity, view, true).execute();
						checkingForFirstTime = false;
					} else {
						Log.i("CheckNewNoticeTask", "not checking...");
					}
				}
			};
			timer = new Timer();
			// The first run comes after 500 ms and the next ones every 1,800,000 ms (30 minutes),
			// on the Timer's own background thread.
			timer.scheduleAtFixedRate(doAsynchronousTask, 500, 1800000);
			
			// The chapter server ids are loaded again from the database on every resume.
			AppState.chapterIds = AgrinetDatabaseHelper.getInstance(activity).getChapterServerIds();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.reportError(e);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
