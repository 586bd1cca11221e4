/*
 * Static helpers that read the installed package's version data through PackageManager, format
 * small strings and look up string resources. Version lookups report failures to ErrorReporter and
 * fall back to fixed values (99 for the code, an empty name), so getVersionCode, getAppVersionName
 * and getCopyright never throw when the package entry can't be read.
 */
package com.jalroza.agrinet.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.jalroza.agrinet.R;

import java.util.Random;

public class AppInfoUtils {
  public static int newCommentRequestCode = 2101;

  public static String getAppVersionName(Context context) {
    return readVersionName(context);
  }

  public static String capitalize(String str) {
    // str must be non-null and at least one character long, because on "" the first substring call
    // throws; only the first character changes, so "rice" becomes "Rice".
    return str.substring(0, 1).toUpperCase() + str.substring(1);
  }

  public static String toLetter(int i) {
    // Maps 1 through 14 to "A" through "N"; every other value, including 0 and negatives, falls
    // through to "O".
    if (i == 1) return "A";
    if (i == 2) return "B";
    if (i == 3) return "C";
    if (i == 4) return "D";
    if (i == 5) return "E";
    if (i == 6) return "F";
    if (i == 7) return "G";
    if (i == 8) return "H";
    if (i == 9) return "I";
    if (i == 10) return "J";
    if (i == 11) return "K";
    if (i == 12) return "L";
    if (i == 13) return "M";
    if (i == 14) return "N";
    return "O";
  }

  public static String getCopyright(Context context) {
    String copyrightPrefix = AppInfoUtils.getResourceString(context, R.string.copyrightPrefix);
    return copyrightPrefix + readVersionName(context);
  }

  public static String randomAlphanumeric(int count) {
    // Picks count characters uniformly from these 62 (digits, lower and upper case) using a new
    // Random per call; count 0 yields "", and a negative count makes the array allocation throw.
    char[] charList = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    Random randomGenerator = new Random();
    char[] randChars = new char[count];
    int length = charList.length;
    for (int i = 0; i < count; i++) {
      randChars[i] = charList[randomGenerator.nextInt(length)];
    }
    return new String(randChars);
  }

  private static int readVersionCode(Context context) {
    try {
      PackageInfo packageInfo =
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return packageInfo.versionCode;
    } catch (Exception e) {
      e.printStackTrace();
      ErrorReporter.reportError(e);
      // Returned after the failure is reported, so callers always receive a number.
      return 99;
    }
  }

  public static int getVersionCode(Context context) {
    return readVersionCode(context);
  }

  private static String readVersionName(Context context) {
    try {
      PackageInfo packageInfo =
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return packageInfo.versionName;
    } catch (Exception e) {
      e.printStackTrace();
      ErrorReporter.reportError(e);
      return "";
    }
  }

  public static String getResourceString(Context context, int stringId) {
    return context.getResources().getString(stringId);
  }
}
