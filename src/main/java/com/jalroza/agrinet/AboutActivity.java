/*
 * Builds the about screen, whose header text is the app name, a line break and "Version " followed
 * by the version name from AppInfoUtils. launch starts the screen from any activity and passes no
 * extras.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalroza.agrinet.utils.AppInfoUtils;

/**
 * Shows the app's name and version, and hosts FirstFragment and SecondFragment in the navigation
 * host of activity_about (graph nav_graph, starting at FirstFragment).
 */
public class AboutActivity extends AppCompatActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The view comes from activity_about, so setContentView must run first; if it did not,
        // findViewById would return null.
        TextView tvAppVersion = findViewById(R.id.tvAppVersion);
        tvAppVersion.setText(getString(R.string.app_name) + "\nVersion " + AppInfoUtils.getAppVersionName(this));
    }
}
