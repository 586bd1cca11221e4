/*
 * Shows short toasts through the application context from App.getAppContext, so callers need no
 * Context of their own; as with any Toast, the call must run on a thread with a Looper.
 */
package com.jalroza.agrinet.utils;

import android.widget.Toast;

import com.jalroza.agrinet.App;

public class ToastUtils {
  public static void showToast(String msgStr) {
    displayToast(msgStr, Toast.LENGTH_SHORT);
  }

  private static Toast makeToast(String msgStr, int length) {
    return Toast.makeText(App.getAppContext(), msgStr, length);
  }

  private static void displayToast(String msgStr, int length) {
    makeToast(msgStr, length).show();
  }
}
