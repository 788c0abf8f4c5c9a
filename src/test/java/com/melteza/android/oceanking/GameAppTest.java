/*
 * Robolectric tests that start the manifest's launcher activity before each test. They check the
 * activity's static references and Facebook setup, the push path from broadcast to notification,
 * and the device ID helpers. push drives one GCM message through the manifest's receiver and runs
 * the service it starts. It then returns every posted notification, so each push test reads the
 * outcome of exactly one push.
 */
package com.melteza.android.oceanking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.melteza.android.oceanking.pushnotification.CommonUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameAppTest {
    private Application app;
    private BanCaSieuThi_2dx activity;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // The launcher must be BanCaSieuThi_2dx; otherwise the test stops here before any activity
        // is built.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(BanCaSieuThi_2dx.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through creation until it is resumed and visible, so all
        // startup work has run before each test.
        activity = Robolectric.buildActivity(BanCaSieuThi_2dx.class, launch).setup().get();
    }

    @Test
    public void startPublishesTheActivityAndSetsUpFacebook() {
        // Startup must publish the activity in both static fields and through getContext.
        assertSame(activity, BanCaSieuThi_2dx.s_Context);
        assertSame(activity, BanCaSieuThi_2dx.s_Activity);
        assertSame(activity, BanCaSieuThi_2dx.getContext());
        assertTrue(FacebookSdk.isInitialized());
    }

    // Sends a GCM push to the manifest's receiver and runs the service it hands the push to.
    private List<Notification> push(String body, String exdata, String messageType) {
        // Setting the package limits delivery to this app's receivers. body and exdata become the
        // notification text and tap extras.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("body", body).putExtra("exdata", exdata);
        // message_type is added only when given; without it the push counts as an ordinary
        // message.
        if (messageType != null) {
            push.putExtra("message_type", messageType);
        }
        app.sendBroadcast(push);
        // Idling the main looper delivers the pending broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver must start GCMIntentService; getNextStartedService takes that recorded
        // start intent.
        Intent handed = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), handed.getComponent().getClassName());
        // The started service is only recorded, so it is created here and its onHandleIntent runs
        // on the test thread.
        Robolectric.buildService(GCMIntentService.class, handed).create().get().onHandleIntent(handed);
        // Some wake lock must have been taken during the push, and it must be released once
        // handling ends.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void gcmPushPostsANotificationThatOpensTheGame() {
        // The action field in exdata's JSON must reach the tap intent, with the body as its
        // message.
        List<Notification> posted = push("Double gold today", "{\"action\":\"open_shop\"}", null);
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double gold today", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BanCaSieuThi_2dx.class.getName(), tap.getComponent().getClassName());
        assertEquals("Double gold today", tap.getStringExtra("message"));
        assertEquals("open_shop", tap.getStringExtra("action"));
    }

    @Test
    public void gcmPushWithExdataThatIsNotJsonKeepsTheDefaultAction() {
        List<Notification> posted = push("Hello", "not json", null);
        // Exdata that is not JSON leaves the tap intent's action as the literal "action".
        assertEquals("action", shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("action"));
    }

    @Test
    public void gcmPushWithoutExdataWhileTheGameIsClosedStillPostsTheNotification() {
        // Clearing s_Context makes the push arrive as if the game were closed.
        BanCaSieuThi_2dx.s_Context = null;
        List<Notification> posted = push("Hello", null, null);
        assertEquals(1, posted.size());
        assertEquals("action", shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("action"));
    }

    @Test
    public void gcmEventThatIsNotAMessagePostsNothing() {
        // A deleted_messages event must post no notification at all.
        assertTrue(push("Hello", "{}", "deleted_messages").isEmpty());
    }

    @Test
    public void deviceIdIsTheMd5OfTheDeviceAndDependsOnTheKey() {
        // md5 is checked against the known digest of "hello". The device ID must be 32 lowercase
        // hex digits, change when a key is given, and be kept in DEVICE_ID.
        assertEquals("5d41402abc4b2a76b9719d911017c592", CommonUtilities.md5("hello"));
        String deviceId = CommonUtilities.getDeviceId(activity);
        assertTrue(deviceId.matches("[0-9a-f]{32}"));
        assertNotEquals(deviceId, CommonUtilities.getDeviceId(activity, "key"));
        assertEquals(deviceId, CommonUtilities.DEVICE_ID);
    }
}
