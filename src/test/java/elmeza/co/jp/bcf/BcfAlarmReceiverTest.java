/*
 * Exercises BcfAlarmReceiver's static scheduling, cancelling and logging calls against
 * Robolectric's shadow alarm and notification services. Before each test an activity is built and
 * stored in UnityPlayer.currentActivity, and both services are taken from that activity.
 * Scheduling is checked on the stored alarm and the intent saved in its PendingIntent. fire sends
 * an alarm's PendingIntent so the receiver posts a notification, and the tests then check its
 * content, flags and tap intent.
 */
package elmeza.co.jp.bcf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BcfAlarmReceiverTest {
	/**
	 * getNextScheduledAlarm removes the alarm it returns, while peekNextScheduledAlarm leaves it
	 * scheduled.
	 */
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void unitySetsItsActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void fire(ScheduledAlarm alarm) throws Exception {
		// Sending only queues the broadcast, and the receiver runs when the main looper is idled.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scheduleSetsWakeUpAlarmToTheReceiver() {
		// Taken before the call, so a 60-second delay gives now + 60 × 1000 ms, compared with a
		// 2000 ms tolerance for time spent in between.
		long expected = System.currentTimeMillis() + 60000;
		BcfAlarmReceiver.startLocalNotification("Title", "Hello", 7, 60);
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(expected, alarm.getTriggerAtMs(), 2000);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(BcfAlarmReceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals("Title", intent.getStringExtra("title"));
		assertEquals("Hello", intent.getStringExtra("text"));
		assertEquals(7, intent.getIntExtra("id", 0));
	}

	@Test
	public void firedAlarmPostsNotificationThatOpensTheApp() throws Exception {
		BcfAlarmReceiver.startLocalNotification("Title", "Hello", 7, 60);
		fire(alarms.peekNextScheduledAlarm());
		Notification notification = shadowOf(notifications).getNotification(7);
		assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
		assertNotEquals(0, notification.getSmallIcon().getResId());
		// Masking keeps just the auto-cancel bit, so other flags on the notification cannot affect
		// the result.
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(BCF_Activity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void olderNotificationStillOpensTheAppAfterANewerOne() throws Exception {
		BcfAlarmReceiver.startLocalNotification("Title", "One", 1, 60);
		BcfAlarmReceiver.startLocalNotification("Title", "Two", 2, 120);
		// Each get removes the alarm it returns, so these two calls fire both scheduled alarms.
		fire(alarms.getNextScheduledAlarm());
		fire(alarms.getNextScheduledAlarm());
		// Checks that posting notification 2 left the tap PendingIntent of notification 1
		// uncancelled.
		assertFalse(shadowOf(shadowOf(notifications).getNotification(1).contentIntent).isCanceled());
	}

	@Test
	public void cancelRemovesOnlyThatIdsAlarmAndNotification() throws Exception {
		BcfAlarmReceiver.startLocalNotification("Title", "One", 1, 60);
		BcfAlarmReceiver.startLocalNotification("Title", "Two", 2, 120);
		// peek leaves both alarms scheduled, so after id 1 is cancelled exactly one alarm, id 2's,
		// must remain.
		fire(alarms.peekNextScheduledAlarm());
		assertNotNull(shadowOf(notifications).getNotification(1));
		BcfAlarmReceiver.cancelLocalNotification(1);
		assertNull(shadowOf(notifications).getNotification(1));
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(2, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("id", 0));
	}

	@Test
	public void debugLogSwitch() {
		// With logging off, the same cancel call writes nothing under the Unity tag, and with it
		// on it writes at least one entry.
		BcfAlarmReceiver.SetDebugLogEnable(false);
		BcfAlarmReceiver.cancelLocalNotification(3);
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
		BcfAlarmReceiver.SetDebugLogEnable(true);
		BcfAlarmReceiver.cancelLocalNotification(3);
		assertFalse(ShadowLog.getLogsForTag("Unity").isEmpty());
	}
}
