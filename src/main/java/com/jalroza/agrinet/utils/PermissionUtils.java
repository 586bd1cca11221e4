/*
 * Wraps Android runtime permissions for an Activity. hasPermission asks ContextCompat for the
 * current grant, and requestIfMissing uses it so that the system is asked only when the permission
 * is missing. isGrantedResult reads the array handed to onRequestPermissionsResult, and
 * showPermissionRationale explains a refusal. The request code given to requestIfMissing is the
 * one the callback receives, so the caller matches on it before passing the array to
 * isGrantedResult.
 */
package com.jalroza.agrinet.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {
    public static boolean hasPermission(Activity activity, String permission) {
        // Any status other than PERMISSION_GRANTED, denial included, yields false.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the permission is already granted. Otherwise it is requested with the given code,
     * the answer arrives in onRequestPermissionsResult, and this returns false.
     */
    public static boolean requestIfMissing(Activity activity, int requestCode, String permission) {
        if (hasPermission(activity, permission)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * True only when something was granted and nothing was denied.
     */
    public static boolean isGrantedResult(int[] grantResults) {
        // An empty array, as arrives when the request is cancelled, counts as refused. Without
        // this check the loop below would find nothing to reject and return true.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            // One refused entry is enough: {GRANTED, DENIED} returns false at the second element.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells the user that storage access is needed. onOk runs when OK is tapped; null only closes
     * the dialog.
     */
    public static void showPermissionRationale(Activity activity, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(activity)
                .setTitle("Permission needed")
                .setMessage("Storage access is needed to save chapters. Please allow it in the app settings.")
                .setPositiveButton("OK", onOk)
                .show();
    }
}
