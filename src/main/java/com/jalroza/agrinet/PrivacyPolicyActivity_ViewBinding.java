/*
 * Binds the WebView with id webView to mWebview when ButterKnife.bind runs; unbind clears nothing.
 */
package com.jalroza.agrinet;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PrivacyPolicyActivity_ViewBinding implements Unbinder {
  public PrivacyPolicyActivity_ViewBinding(PrivacyPolicyActivity target, View source) {
    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebview'", WebView.class);
  }

  @Override
  public void unbind() {
  }
}
