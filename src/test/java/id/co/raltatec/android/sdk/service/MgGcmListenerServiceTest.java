/*
 * Delivers push intents to MgGcmListenerService as a started Robolectric service and checks the
 * notification it posts through the shadow NotificationManager: title, text, icons, custom sound,
 * and a content intent opening the game's launcher activity with the push fields. A push missing
 * its title or with an empty body posts nothing.
 */
package id.co.raltatec.android.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.melteza.android.oceanking.BanCaSieuThi_2dx;
import com.melteza.android.oceanking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MgGcmListenerServiceTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	private void receive(String aTitle, String aBody) {
		// The receive action and from extra form a GCM message; title and body are what the
		// service turns into the notification.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("from", "1234").putExtra("title", aTitle).putExtra("body", aBody);
		Robolectric.buildService(MgGcmListenerService.class, push).create().startCommand(0, 1);
	}

	private int notificationCount() {
		return shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
	}

	@Test
	public void pushPostsNotificationOpeningLauncher() {
		receive("Bonus", "Come back for coins");

		// The service posts under notification id 123.
		Notification notification = shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
		assertEquals("Bonus", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back for coins", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_notif, notification.getSmallIcon().getResId());
		assertNotNull(notification.getLargeIcon());
		assertEquals("android.resource://com.melteza.android.oceanking/raw/tone", notification.sound.toString());
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(BanCaSieuThi_2dx.class.getName(), opened.getComponent().getClassName());
		// The push fields travel in the launch intent as a bundle extra named push.
		assertEquals("Come back for coins", opened.getBundleExtra("push").getString("body"));
		// The sound URI points at the tone raw resource, so that resource must be non-empty.
		assertTrue(mContext.getResources().openRawResourceFd(R.raw.tone).getLength() > 0);
	}

	@Test
	public void pushWithoutTitleOrBodyPostsNothing() {
		// Each call builds a new service; a null title or an empty body is enough to suppress the
		// notification.
		receive(null, "Come back for coins");
		receive("Bonus", "");
		assertEquals(0, notificationCount());
	}
}
