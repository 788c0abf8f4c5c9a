/*
 * Turns incoming push-message intents into a status-bar notification. onHandleIntent keeps only
 * non-empty regular messages, reads the "body" text and the "action" key from the JSON in
 * "exdata", then passes both to generateNotification. That method builds a notification whose tap
 * opens BanCaSieuThi_2dx with the message and action as extras. At the end of the handler the wake
 * lock taken by GcmBroadcastReceiver is released.
 */
package com.melteza.android.oceanking;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends IntentService {
    public GCMIntentService() {
        // IntentService uses this string as the name of its worker thread.
        super("YOUR_GCM_SENDER_ID");
    }

    private static final String TAG = GCMIntentService.class.getSimpleName();
    private NotificationManager mNotificationManager;

    /**
     * Errors while building or posting are logged and swallowed, so a bad message never stops the
     * service.
     */
    private static void generateNotification(Context context, String message, String action) {
        int icon = R.drawable.icon;
        try {
            String title = context.getString(R.string.app_name);

            Intent notificationIntent = new Intent(context, BanCaSieuThi_2dx.class);
            // set intent so it does not start a new activity
            notificationIntent.putExtra("message", message);
            notificationIntent.putExtra("action", action);
            // With CLEAR_TOP and SINGLE_TOP, a running BanCaSieuThi_2dx above which others sit is
            // brought forward and given the intent, instead of a second instance being stacked.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
            // extras, so the tap always carries the newest message and action.
            PendingIntent intent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(icon)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setContentIntent(intent)
                            .setAutoCancel(true)
                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS);
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 0 is fixed, so each new push replaces the notification already shown.
            mNotificationManager.notify(0, mBuilder.build());
        } catch (Exception e) {
            Log.e(TAG, "generateNotification failed", e);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        extras.getString("content");

        // A message with no extras is dropped without a notification.
        if (!extras.isEmpty()) {
            // Other message types, such as deleted or send-error notices, are skipped.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                try {
                    String message = intent.getExtras().getString("body");
                    String exdata = intent.getExtras().getString("exdata");
                    // Kept as the action when exdata is missing, is not JSON or has no "action" key.
                    String action = "action";
                    try {
                        if (exdata != null) {
                            action = new JSONObject(exdata).getString("action");
                        }
                    } catch (JSONException ex) {
                    }

                    Log.i(TAG, "onMessage: message = " + message + " __action : " + action + " _ten:" + intent.getExtras());
                    generateNotification(this, message, action);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Runs after the message branch so the receiver's wake lock is let go once the work is
        // done.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
