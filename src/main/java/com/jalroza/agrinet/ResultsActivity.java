/*
 * Lists stored results. onCreate sets the layout and hands the ListView to ChapterLoadTask, which
 * fills it. The back key, the home key and the back button all just finish the screen.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalroza.agrinet.tasks.ChapterLoadTask;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.Popups;

/**
 * Shows the list of results.
 */
public class ResultsActivity extends AppCompatActivity {
    ListView resultsListView;
    Activity activity;

    private void initViews() {
        resultsListView = findViewById(R.id.lvResults);
        activity = this;
    }

    private void loadResults() {

        Popups.hideKeyboard(activity);

        // The task receives the ListView itself, so loading and adapter setup happen inside the
        // task, not in this class.
        new ChapterLoadTask(activity, resultsListView).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }
        initViews();
        loadResults();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // closeScreen requests finish, and the key event is still passed on to super.onKeyDown
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            closeScreen();
        }
        return super.onKeyDown(keyCode, event);
    }

    void closeScreen()
    {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly and does not call super.onBackPressed.
        closeScreen();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
    }
}
