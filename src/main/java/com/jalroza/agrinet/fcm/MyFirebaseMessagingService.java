/*
 * Turns each incoming Firebase data message into a system notification, and keeps the latest
 * registration token in shared preferences. onMessageReceived passes the data map to
 * showNotification. showNotification picks the screen to open from the login state, the stored
 * credentials and the "Tag" entry, then posts a notification whose text is the "Title" entry.
 * Every notification uses id 0, so a new one replaces the one before.
 */
package com.jalroza.agrinet.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalroza.agrinet.MainActivity;
import com.jalroza.agrinet.NoticesActivity;
import com.jalroza.agrinet.R;
import com.jalroza.agrinet.utils.DebugLog;
import com.jalroza.agrinet.utils.SharedPrefUtils;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(Map<String, String> payloadMap) {
        Intent intent;

        // A notice opens NoticesActivity only when the user is logged in and isCredentialsValid
        // accepts the stored id and password. Every other path, including a "Query" tag, opens
        // MainActivity.
        if(SharedPrefUtils.isLoggedIn(getApplicationContext())) {
            String userId=SharedPrefUtils.getUserId(getApplicationContext());
            String userPass=SharedPrefUtils.getPassword(getApplicationContext());
            boolean isCredValid=SharedPrefUtils.isCredentialsValid(getApplicationContext(),userId,userPass);
            if(isCredValid) {
                // The tag match ignores case, so "NOTICE" and "notice" both lead to the notices
                // screen.
                if (payloadMap.containsKey("Tag") && payloadMap.get("Tag").equalsIgnoreCase("Notice")) {
                    intent = new Intent(this, NoticesActivity.class);
                }
                else if (payloadMap.containsKey("Tag") && payloadMap.get("Tag").equalsIgnoreCase("Query")) {
                    intent = new Intent(this, MainActivity.class);
                }
                else{
                    intent = new Intent(this, MainActivity.class);
                }
            }
            else{
                intent=new Intent(this,MainActivity.class);
            }
        }
        else {
            intent=new Intent(this,MainActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_ONE_SHOT, the pending intent can launch its activity only
        // once.
        PendingIntent pendingIntent= PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_ONE_SHOT);

        // Without a "Title" entry, the text shown is the literal "Title", and the heading is
        // always the app name.
        String title = "Title";
        if (payloadMap.containsKey("Title")) title = payloadMap.get("Title");

        Uri sound= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder=new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(title);
        builder.setAutoCancel(true);
        builder.setSound(sound);
        builder.setContentIntent(pendingIntent);
        NotificationManager manager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0,builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String,String> payloadMap= remoteMessage.getData();
        remoteMessage.getNotification();


        // Only the data map is used. It is logged and then shown only when it is non-null.
        if (payloadMap != null) {
            DebugLog.logError("RemoteMessage", payloadMap.toString());
            showNotification(payloadMap);
        }

    }

    // Stores the received token in preferences and logs the stored value
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        SharedPrefUtils.saveStringPref(getApplicationContext(),"spl_agrinet_fcm_token",token);
        DebugLog.logError("TOKEN_SAVED",SharedPrefUtils.getStringPref(getApplicationContext(),"spl_agrinet_fcm_token"));

    }
}
