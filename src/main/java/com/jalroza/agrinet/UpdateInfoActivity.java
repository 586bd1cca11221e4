/*
 * Lets a signed-in user change their password and open the app's store page. A click on the update
 * button reads the three fields and checks that none is empty and that both new entries match. It
 * then hands the current and new password to UpdatePasswordTask. When no network is available at
 * creation, the form is disabled and the stored login id is shown instead.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalroza.agrinet.tasks.UpdatePasswordTask;
import com.jalroza.agrinet.utils.ErrorReporter;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SharedPrefUtils;
import com.jalroza.agrinet.utils.UrlUtils;

public class UpdateInfoActivity extends AppCompatActivity {
    @BindView(R.id.offlineText) TextView offlineId;
    @BindView(R.id.etCurrentP) EditText   currentPassword;
    @BindView(R.id.password)   EditText   newPassword;
    @BindView(R.id.rePassword) EditText   newPassword2;
    @BindView(R.id.btnUpdate)  Button     btnUpdate;

    /**
     * Refilled from the fields on each click, so they keep the last text read until the next
     * click.
     */
    private String currentPasswordText, newPasswordText, repeatPasswordText;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);
        ButterKnife.bind(this);
        // Kept so the click listener and helpers can pass this activity as the Context.
        activity = this;
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }catch (Exception ex){  ex.printStackTrace(); ErrorReporter.reportError(ex); }

        setupUpdateButton();

        // Checked only once, at creation. A network that comes back later does not re-enable the
        // form unless the activity is created again.
        if (!HttpUtils.isNetworkAvailable(activity)) {
            showOfflineMode();
        }
    }

    private void setupUpdateButton() {
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPasswordText = currentPassword.getText().toString();
                newPasswordText = newPassword.getText().toString();
                repeatPasswordText = newPassword2.getText().toString();

                // The empty checks run first, so a blank form gets the fill-form toast even when
                // the new entries also differ. For example, "", "abc", "abd" shows "Please fill
                // the form correctly".
                if (!currentPasswordText.isEmpty() && !newPasswordText.isEmpty() && !repeatPasswordText.isEmpty()) {
                    if (newPasswordText.equals(repeatPasswordText)) {
                        // Only the current and new password are passed. The repeated entry serves
                        // only the match check.
                        new UpdatePasswordTask(activity, currentPasswordText, newPasswordText).execute();
                    } else {
                        Popups.showToast(activity, "Both new passwords are not same");
                    }
                } else {
                    Popups.showToast(activity, "Please fill the form correctly");
                }
            }
        });
    }

    private void showOfflineMode() {
        // Hides the keyboard and disables all three inputs and the button, so no update can start
        // from this screen while offline.
        Popups.hideKeyboard(activity);
        offlineId.setText("User ID: " + SharedPrefUtils.getUserLoginId(activity));
        offlineId.setVisibility(View.VISIBLE);
        currentPassword.setEnabled(false);
        newPassword.setEnabled(false);
        newPassword2.setEnabled(false);
        btnUpdate.setEnabled(false);
    }

    public void checkForUpdate(View view){
        // Opens the UrlUtils.getPlayStoreUrl address with ACTION_VIEW, so the system picks the app
        // that handles it. Offline, it only shows a toast.
        if(HttpUtils.isNetworkAvailable(activity)){
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(UrlUtils.getPlayStoreUrl()));
            startActivity(i);
        }else{
            Popups.showToast(activity, "Please connect to internet");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
