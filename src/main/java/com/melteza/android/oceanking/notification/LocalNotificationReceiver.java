/*
 * Schedules local reminders through AlarmManager and posts them when the alarms fire back into
 * this receiver. startAlarm sets a one-shot alarm a number of seconds ahead, and
 * startSpecificIntervalDay sets a daily repeating alarm at a clock time; both call cancelAlarm
 * first. The setters store their settings as intent extras, and onReceive reads them back to
 * decide whether to post through pushNotification. Alarms are told apart only by request code: 0
 * for the one-shot alarm, index_noti*2+1 for daily ones, and cancelAllAlarm clears codes 1 to 25.
 */
package com.melteza.android.oceanking.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.melteza.android.oceanking.BanCaSieuThi_2dx;
import com.melteza.android.oceanking.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public class LocalNotificationReceiver extends BroadcastReceiver {
    /**
     * One id for every posted reminder, so a new reminder replaces the one shown and cancelAlarm
     * can remove it.
     */
    private static final int NOTIFICATION_ID = 24680;  //Any number

    private static final String TAG = LocalNotificationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            try {
                Bundle bundle_extra = intent.getExtras();
                int index_noti = bundle_extra.getInt("EVENT_NOTI_INDEX");
                int hour_to_push = bundle_extra.getInt("EVENT_HOUR_TO_PUSH");
                int min_to_push = bundle_extra.getInt("EVENT_MIN_TO_PUSH");
                int num_day_repeat = bundle_extra.getInt("EVENT_NUM_DAY_REPEAT");
                long start_trigger_time = bundle_extra.getLong("EVENT_CUR_TIME");
                boolean is_notify_in_cur_day = bundle_extra.getBoolean("EVENT_IS_NOTIFY_IN_CUR_DAY");
                String msg = bundle_extra.getString("EVENT_MESSAGE");
                Calendar cur_calendar = Calendar.getInstance();
                // Only minute and second are reset; the hour stays the current one, which is the
                // push hour when a daily alarm fires on time.
                cur_calendar.set(Calendar.MINUTE, min_to_push);
                // Ten seconds keeps the gap just above whole days even though both calendars carry
                // leftover milliseconds, so the division below does not round down a day.
                cur_calendar.set(Calendar.SECOND, 10);

                //------- check date valid or not ?
                long range_time = (cur_calendar.getTimeInMillis() - start_trigger_time);
                // Whole days since the first scheduled fire; e.g. first fire 08:30:00 on day D,
                // firing on D+3 at 08:30 gives 3 days plus 10 s, so range_day is 3.
                long range_day = range_time / AlarmManager.INTERVAL_DAY;
                // Posts when exactly num_day_repeat days have passed, or whenever the stored flag
                // is true.
                if (range_day == num_day_repeat || is_notify_in_cur_day) {
                    Intent intent_1 = new Intent(context, BanCaSieuThi_2dx.class);
                    String title = context.getResources().getString(R.string.app_name);
                    pushNotification(context, intent_1, title, msg, R.drawable.icon, NOTIFICATION_ID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The pending intent's request code comes from the current time cut to an int, so posts made
     * at different moments get separate pending intents.
     */
    private static void pushNotification(Context context, Intent intent, String title, String content, int icon, int notificationID) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, BanCaSieuThi_2dx.class);
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification;
        notification = builder.setContentIntent(pendingNotificationIntent).setSmallIcon(icon).setTicker(content).setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle(title).setContentText(content).build();
        // Adds auto-cancel, red lights blinking 100 ms on and 100 ms off, and the default sound
        // and vibration on top of what the builder set.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.ledARGB = Color.RED;
        notification.ledOnMS = 100;
        notification.ledOffMS = 100;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;


        // The caller's id, NOTIFICATION_ID, so cancelAlarm removes what was posted.
        notificationManager.notify(notificationID, notification);
    }

    /**
     * interval is in seconds; cancelAlarm first drops the earlier one-shot alarm and the
     * notification it showed.
     */
    public static void startAlarm(Context context, long interval, String msg) {
        cancelAlarm(context);
        setAlarm(context, interval, msg);
    }

    /**
     * cancelAlarm only clears request code 0; a daily alarm with the same index_noti is replaced
     * because AlarmManager cancels an alarm set with the same pending intent.
     */
    public static void startSpecificIntervalDay(Context context, int index_noti, float hour_to_push, int num_day_repeat, String msg) {
        cancelAlarm(context);
        setSpecificIntervalDayAlarm(context, index_noti, hour_to_push, num_day_repeat, msg);
    }

    private static void setAlarm(Context context, long interval, String msg) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        // A one-shot alarm is for its own day, so onReceive posts msg when it fires.
        intent.putExtra("EVENT_MESSAGE", msg);
        intent.putExtra("EVENT_IS_NOTIFY_IN_CUR_DAY", true);
        // Request code 0 is the one cancelAlarm matches.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Log.d("setAlarmResetGold", "Interval: "+interval);

        // Seconds are turned into milliseconds, e.g. 3600 fires one hour from now, waking the
        // device if needed.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * interval), pi);
        
        Log.d("setAlarmResetGold", "setAlarm");
        
        
    }

    private static void setSpecificIntervalDayAlarm(Context context, int index_noti, float hour_to_push, int num_day_repeat, String msg) {
        // hour_to_push encodes the time as hours.minutes, e.g. 8.30 for 08:30
        Calendar cur_calendar = Calendar.getInstance();
        String res_df;
        // Locale.US fixes '.' as the separator, and "0.00" always gives two fraction digits; 8.3
        // becomes "8.30", so hour 8 and minute 30, while 8.5 becomes minute 50.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        df.setMaximumFractionDigits(2);
        res_df = df.format(hour_to_push);
        String[] res_df_split_list = res_df.split(Pattern.quote("."));
        int hour_to_push_int = Integer.valueOf(res_df_split_list[0]);
        int minute_to_push_int = Integer.valueOf(res_df_split_list[1]);
        Calendar next_calendar = Calendar.getInstance();

        // Today's date at the requested time, seconds zeroed.
        next_calendar.set(Calendar.HOUR_OF_DAY, hour_to_push_int);
        next_calendar.set(Calendar.MINUTE, minute_to_push_int);
        next_calendar.set(Calendar.SECOND, 0);

        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        long elapse_time = (next_calendar.getTimeInMillis() - cur_calendar.getTimeInMillis());
        boolean is_notify_in_cur_day = false;
        // If that time has already passed today, e.g. now 09:00 and 8.30 asked, the gap is
        // negative and the flag stays false, while the first trigger still lies earlier today.
        if (elapse_time > 0) {
            is_notify_in_cur_day = true;
        }
        intent.putExtra("EVENT_IS_NOTIFY_IN_CUR_DAY", is_notify_in_cur_day);
        intent.putExtra("EVENT_NOTI_INDEX", index_noti);
        intent.putExtra("EVENT_HOUR_TO_PUSH", hour_to_push_int);
        intent.putExtra("EVENT_MIN_TO_PUSH", minute_to_push_int);
        intent.putExtra("EVENT_NUM_DAY_REPEAT", num_day_repeat);
        // Carries the first trigger time, not the present time; onReceive counts days from it.
        intent.putExtra("EVENT_CUR_TIME", next_calendar.getTimeInMillis());
        intent.putExtra("EVENT_MESSAGE", msg);
        // Odd codes from 1 upward, e.g. index 0 gives 1 and index 3 gives 7, so daily alarms never
        // share code 0 with the one-shot alarm.
        int index_intent = index_noti * 2 + 1;
        PendingIntent pendingItent = PendingIntent.getBroadcast(context, index_intent, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmMgr;

        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Repeats every INTERVAL_DAY after the first trigger.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, next_calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingItent);
    }

    public static void cancelAlarm(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        // Request code 0 matches the one-shot alarm from setAlarm; daily alarms use other codes
        // and are left in place.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    public static void cancelAllAlarm(Context context) {
        // Codes 1 to 25 cover daily alarms for index_noti 0 to 12; a bare intent matches them
        // because pending-intent matching ignores extras.
        for (int i = 0; i < 25; i++) {
            Intent intent = new Intent(context, LocalNotificationReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }
}
