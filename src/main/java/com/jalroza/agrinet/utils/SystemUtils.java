/*
 * Device helpers: reads the battery level from the sticky battery broadcast and packs it together
 * with the app version code into one double, and shows or hides the soft keyboard through
 * InputMethodManager.
 */
package com.jalroza.agrinet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SystemUtils {
  public static double getBatteryPercent(Context context) {
    int level = 0;
    int scale = 0;
    try {
      IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
      // Passing a null receiver registers nothing and just returns the last sticky battery intent.
      Intent batteryStatus = context.registerReceiver(null, ifilter);
      level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
      scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (level != -1 && scale != -1) {
      // Level over scale as a percentage: level 45 with scale 100 gives 45.0, and with version
      // code 12 the result below is 45.12.
      double batteryLevel = level / (double) scale * 100.0d;
      // the version code is appended as the fractional part
      int versionCode = AppInfoUtils.getVersionCode(context);
      return Double.valueOf(String.valueOf((int) batteryLevel) + "." + versionCode);
    }
    // Returned when either extra was missing and read as -1.
    return 50.0d;
  }

  public static void hideKeyboard(Activity activity) {
    InputMethodManager imm =
      (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    // Check if no view has focus:
    View view = activity.getCurrentFocus();
    // When nothing has focus, a new View created here provides the window token, so the call below
    // never gets a null view.
    if (view == null) view = new View(activity);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  public static void logInfo(String msgStr) {
    Log.i("SystemUtils", msgStr);
  }

  public static void showKeyboard(EditText editTxt, Activity activity) {
    InputMethodManager imm =
      (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    imm.showSoftInput(editTxt, InputMethodManager.SHOW_IMPLICIT);
  }
}
