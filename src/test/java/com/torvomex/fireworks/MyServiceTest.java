/*
 * Robolectric tests of the reminder path. Startup, sent to the background, schedules a repeating
 * alarm whose intent starts MyService with the day keys, and each service run may post one
 * notification. Time comes from a UTC Calendar whose millis are pushed into SystemClock before
 * every run. The default zone is forced to UTC so the service's date math agrees, and it is
 * restored afterwards. fire() reuses one service per test and clears notifications after each run,
 * so every run is judged on its own.
 */
package com.torvomex.fireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.syrorel.fireworks32.R;
import com.torvomex.ndk.InterfaceForNDK;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The reminder alarm that Startup schedules, and what MyService shows when it fires. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowInterfaceForNDK.class)
public class MyServiceTest {
	private final TimeZone zone = TimeZone.getDefault();
	private final Calendar clock = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	private NotificationManager notifications;
	private ServiceController<MyService> service;

	@Before
	public void reset() {
		// Reuses StartupTest's reset of shared statics, then clears MyService's statics, which
		// would otherwise carry over between tests in the same process.
		StartupTest.resetGame();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		MyService.ISRUN = false;
		MyService.isFirstShowNoti = false;
		MyService.day1 = MyService.day2 = MyService.day3 = 0;
		notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		clock.clear();
		// 10:00 UTC on March 5, so the power-reminder timeline starts inside the 8-to-21 hour
		// window.
		clock.set(2026, Calendar.MARCH, 5, 10, 0);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** The day key that MyService computes: (month + 1) * 30 + day of month. */
	private int dayKey() {
		// For the fixed date, March 5 gives (2 + 1) * 30 + 5 = 95, because Calendar months count
		// from 0.
		return (clock.get(Calendar.MONTH) + 1) * 30 + clock.get(Calendar.DAY_OF_MONTH);
	}

	/** The game sets the reminder days and goes to the background; returns the alarm's intent. */
	private Intent backgroundAlarm(int day1, int day2) {
		ActivityController<Startup> game = Robolectric.buildActivity(Startup.class).setup();
		// Goes through the same bridge the native side uses, so CallProcessor holds the keys
		// before onStop schedules the alarm.
		InterfaceForNDK.callJavaFunction(CallProcessor.CALL_REMIND_DAYS, day1, String.valueOf(day2));
		game.pause().stop();
		AlarmManager alarms = (AlarmManager) game.get().getSystemService(Context.ALARM_SERVICE);
		// Takes the intent saved in the alarm's PendingIntent so the service can be started with
		// it directly, without waiting for the alarm.
		return shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
	}

	/** Runs the service once at the clock's time; returns whether it showed a reminder. */
	private boolean fire(Intent alarmIntent) {
		SystemClock.setCurrentTimeMillis(clock.getTimeInMillis());
		if (service == null) {
			// Built once per test so that later fires reach the same instance. startCommand alone
			// reruns its check.
			service = Robolectric.buildService(MyService.class, alarmIntent).create();
		}
		service.startCommand(0, 1);
		// Only whether a notification exists is returned. The first one must carry the game title
		// and the icons drawable.
		boolean shown = !shadowOf(notifications).getAllNotifications().isEmpty();
		if (shown) {
			Notification n = shadowOf(notifications).getNotification(0);
			assertEquals("Fireworks", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals(R.drawable.icons, n.icon);
		}
		// Cleared so the next fire sees only what that run posts.
		notifications.cancelAll();
		return shown;
	}

	@Test
	public void stopSchedulesAlarmWithSecondsAndDaysAndResumeCancelsIt() {
		ActivityController<Startup> game = Robolectric.buildActivity(Startup.class).setup();
		AlarmManager alarms = (AlarmManager) game.get().getSystemService(Context.ALARM_SERVICE);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		InterfaceForNDK.callJavaFunction(CallProcessor.CALL_REMIND_DAYS, 95, "97");
		game.pause().stop();

		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// Trigger time is now or earlier, so the first run is due at once. After that the alarm
		// repeats every 60 s.
		assertTrue(alarm.triggerAtTime <= SystemClock.elapsedRealtime());
		assertEquals(60 * 1000, alarm.interval);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MyService.class.getName(), intent.getComponent().getClassName());
		assertEquals(9000, intent.getFlags());
		assertEquals(95, intent.getIntExtra("day1", 0));
		assertEquals(97, intent.getIntExtra("day2", 0));

		// Returning to the foreground must cancel the alarm.
		game.restart().resume();
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void powerReminderAfterSecondsThenNotFor22HoursAndOnlyFrom8To21() {
		// Timeline from 10:00 on March 5. At 12:29:59 (8999 s) the reminder is not shown, and at
		// 12:30:01 it is. At 09:30 the next day it is still within 22 h of that reminder. At 22:30
		// the 22 h have passed but the hour is outside 8 to 21. At 07:59 on March 7 it is too
		// early in the day, and at 08:00 it shows.
		Intent alarm = backgroundAlarm(0, 0);
		assertFalse(fire(alarm));
		clock.add(Calendar.SECOND, 8999);
		assertFalse(fire(alarm));
		clock.add(Calendar.SECOND, 2);
		assertTrue(fire(alarm));
		clock.add(Calendar.HOUR_OF_DAY, 21);
		assertFalse(fire(alarm));
		clock.set(Calendar.HOUR_OF_DAY, 22);
		assertFalse(fire(alarm));
		clock.add(Calendar.DAY_OF_MONTH, 1);
		clock.set(Calendar.HOUR_OF_DAY, 7);
		clock.set(Calendar.MINUTE, 59);
		assertFalse(fire(alarm));
		clock.set(Calendar.HOUR_OF_DAY, 8);
		clock.set(Calendar.MINUTE, 0);
		assertTrue(fire(alarm));
	}

	@Test
	public void powerReminderAgainWhenGameResumedAndLeftAgain() {
		Intent alarm = backgroundAlarm(0, 0);
		fire(alarm);
		// Destroyed and rebuilt so the second background period runs in a new service.
		service.destroy();
		service = null;
		clock.add(Calendar.HOUR_OF_DAY, 1);
		alarm = backgroundAlarm(0, 0);
		// An hour after the first reminder, leaving the game again restarts the 9000 s wait, so
		// the reminder shows only after 9001 s more.
		assertFalse(fire(alarm));
		clock.add(Calendar.SECOND, 9001);
		assertTrue(fire(alarm));
	}

	@Test
	public void noonReminderOnReminderDayOnce() {
		clock.set(Calendar.HOUR_OF_DAY, 11);
		// Today's key as day1, with runs at 11:00 and 12:00. The reminder shows at noon and only
		// once: neither 12:30 nor 15:30 shows anything.
		Intent alarm = backgroundAlarm(dayKey(), 0);
		assertFalse(fire(alarm));
		clock.set(Calendar.HOUR_OF_DAY, 12);
		assertTrue(fire(alarm));
		clock.add(Calendar.MINUTE, 30);
		assertFalse(fire(alarm));
		clock.add(Calendar.HOUR_OF_DAY, 3);
		assertFalse(fire(alarm));
	}

	@Test
	public void noonReminderNotOnOtherDays() {
		clock.set(Calendar.HOUR_OF_DAY, 11);
		// Keys 97 and 98 against today's 95, so noon shows nothing.
		Intent alarm = backgroundAlarm(dayKey() + 2, dayKey() + 3);
		fire(alarm);
		clock.set(Calendar.HOUR_OF_DAY, 12);
		assertFalse(fire(alarm));
	}

	@Test
	public void eveningReminderOnDayAfterFirstStartOnce() {
		Intent alarm = backgroundAlarm(0, 0);
		fire(alarm);
		clock.set(Calendar.HOUR_OF_DAY, 20);
		clock.add(Calendar.DAY_OF_MONTH, 1);
		// After a first run on March 5, 20:00 on March 6 shows the evening reminder. day3 then
		// becomes -1.
		assertTrue(fire(alarm));
		assertEquals(-1, MyService.day3);
		clock.add(Calendar.DAY_OF_MONTH, 1);
		long power = MyService.TimeValue;
		fire(alarm);
		// Only checks that a run on the following day raises TimeValue above its earlier value.
		assertTrue(MyService.TimeValue > power);
	}
}
