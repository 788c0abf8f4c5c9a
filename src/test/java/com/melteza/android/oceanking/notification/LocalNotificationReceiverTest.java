/*
 * Robolectric tests of LocalNotificationReceiver. They schedule alarms through its static methods,
 * read them back from the shadow AlarmManager and fire them by handing the saved intent to a new
 * receiver. fired builds a daily-alarm intent by hand, so onReceive's day counting can be tested
 * without waiting for real alarms.
 */
package com.melteza.android.oceanking.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationReceiverTest {
    private Application app;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void startAlarmPostsTheMessageWhenItFires() {
        long before = System.currentTimeMillis();
        // The delay is in seconds. 3600 must land between before + 3 600 000 ms and now + 3 600
        // 000 ms.
        LocalNotificationReceiver.startAlarm(app, 3600, "Your free gold is ready");

        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 3600 * 1000L);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 3600 * 1000L);
        // Firing means passing the alarm's own saved intent to onReceive, the same intent the
        // system would deliver.
        new LocalNotificationReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());

        assertEquals(1, posted().size());
        assertEquals("Your free gold is ready", posted().get(0).extras.getString(Notification.EXTRA_TEXT));

        // Cancelling must leave no scheduled alarm behind.
        LocalNotificationReceiver.cancelAlarm(app);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void startSpecificIntervalDaySchedulesTheDailyAlarm() {
        // The hour and minute travel as one float: 23.59 must give 23:59, as the asserts below
        // check.
        LocalNotificationReceiver.startSpecificIntervalDay(app, 2, 23.59f, 3, "Daily bonus");

        ScheduledAlarm daily = null;
        // Several alarms may be scheduled, so the one repeating every day is picked out by its
        // interval.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY) {
                daily = alarm;
            }
        }
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.getTriggerAtMs());
        assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, at.get(Calendar.MINUTE));
        // The daily alarm's pending intent must carry request code 5.
        assertEquals(5, shadowOf(daily.operation).getRequestCode());
        Bundle extras = shadowOf(daily.operation).getSavedIntent().getExtras();
        assertEquals(23, extras.getInt("EVENT_HOUR_TO_PUSH"));
        assertEquals(59, extras.getInt("EVENT_MIN_TO_PUSH"));
        assertEquals(3, extras.getInt("EVENT_NUM_DAY_REPEAT"));
        // EVENT_CUR_TIME must equal the first trigger time, so day counting starts from it.
        assertEquals(daily.getTriggerAtMs(), extras.getLong("EVENT_CUR_TIME"));
        assertEquals("Daily bonus", extras.getString("EVENT_MESSAGE"));

        // cancelAllAlarm must remove every alarm the call above scheduled.
        LocalNotificationReceiver.cancelAllAlarm(app);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    private Intent fired(int numDayRepeat, int daysSinceFirst, boolean notifyInCurDay) {
        // The base time is today at minute 30 (matching EVENT_MIN_TO_PUSH), moved back
        // daysSinceFirst days.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.MINUTE, 30);
        first.set(Calendar.SECOND, 0);
        first.add(Calendar.DAY_OF_YEAR, -daysSinceFirst);
        return new Intent(app, LocalNotificationReceiver.class).putExtra("EVENT_MIN_TO_PUSH", 30)
                .putExtra("EVENT_NUM_DAY_REPEAT", numDayRepeat).putExtra("EVENT_CUR_TIME", first.getTimeInMillis())
                .putExtra("EVENT_IS_NOTIFY_IN_CUR_DAY", notifyInCurDay).putExtra("EVENT_MESSAGE", "Daily bonus");
    }

    @Test
    public void onReceivePostsOnlyOnTheDayCountOrTheFirstDay() {
        LocalNotificationReceiver receiver = new LocalNotificationReceiver();
        // With a 3-day repeat, day 2 posts nothing and day 3 posts one notification.
        receiver.onReceive(app, fired(3, 2, false));
        assertEquals(0, posted().size());
        receiver.onReceive(app, fired(3, 3, false));
        assertEquals(1, posted().size());
        // cancelAlarm must also clear the posted notification, as the next assert shows.
        LocalNotificationReceiver.cancelAlarm(app);
        assertEquals(0, posted().size());
        // Day 0 posts only because EVENT_IS_NOTIFY_IN_CUR_DAY is true.
        receiver.onReceive(app, fired(3, 0, true));
        assertEquals(1, posted().size());
    }
}
