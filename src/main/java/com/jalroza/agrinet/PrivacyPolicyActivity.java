/*
 * Shows the privacy policy page in a WebView, with a loading dialog while it loads. onCreate loads
 * the page and attaches ProgressWebViewClient, which shows the dialog when a page starts and
 * dismisses it when the page finishes. onDestroy dismisses the dialog if it is still showing, and
 * launch starts the screen from any Context.
 */
package com.jalroza.agrinet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalroza.agrinet.dialogs.LoadingDialog;

public class PrivacyPolicyActivity extends AppCompatActivity {

    @BindView(R.id.webView)
    WebView mWebview;
    /**
     * Assigned at construction, so it is ready when onCreate builds the dialog.
     */
    Activity activity = this;
    private LoadingDialog progressDialog;

    public static void launch(Context context) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        ButterKnife.bind(this);

        progressDialog = LoadingDialog.create(activity, "Please wait...", true);
        mWebview.loadUrl("http://portal.example:83/policy/PrivacyPolicy");
        mWebview.setWebViewClient(new ProgressWebViewClient());
    }


    /**
     * Each page start shows the dialog only if it is hidden, and each finish dismisses it only if
     * it is shown. This keeps several starts, such as redirects, to a single visible dialog.
     */
    public class ProgressWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from staying attached to a closing
        // window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
