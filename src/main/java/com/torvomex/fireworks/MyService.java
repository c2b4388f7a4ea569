package com.torvomex.fireworks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syrorel.fireworks32.R;

import java.util.Date;

/**
 * Started by the repeating alarm from Startup about once a minute while the game is in the
 * background. It shows at most one of three reminders per call, and only between 08:00 and 21:59.
 */
public class MyService extends Service {
	private NotificationManager mManager;
	private Notification mNotification;
	public final static String ACTION = "com.Power.service.PollingService";
	// 下次显示时间
	public static long TimeValue;
	public static boolean ISRUN = false;
	public static boolean isFirstShowNoti = false;
	// 间隔支持相应时间才推荐
	public static long bewTime = 22 * 60 * 60 * 1000;
	// 以哪天为早中午推送参考时间
	public static int day1 = 0;
	public static int day2 = 0;
	public static int day3 = 0;

	@Override
	public void onCreate() {
		// -1 means no start command has set a time yet, and every reminder is skipped while it
		// holds. A new service reads its intent again on its first start.
		TimeValue = -1;
		ISRUN = false;
		System.out.println("Service:onCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Day key is (month + 1) * 30 + day of month. For example, 5 March gives 3 * 30 + 5 = 95.
		Date curDate = new Date(System.currentTimeMillis());// 系统当前时间
		// 以月为时间求取
		int day = (curDate.getMonth() + 1) * 30 + curDate.getDate();
		// Local days since 1970. Unlike the day key, today + 1 is always the next day.
		int today = (int) ((curDate.getTime() - curDate.getTimezoneOffset() * 60000L) / 86400000L);
		// 当前时间
		int hours = curDate.getHours();
		System.out.println("Service:onStartCommand Day: " + day + " hours:"
				+ hours);
		// Only the first start after onCreate reads the intent. Later alarms reuse the stored
		// values.
		if (!ISRUN) {
			// 启动初始化
			ISRUN = true;
			// This must run before any showNotification call, since mNotification is null until
			// then. The intent flags carry seconds: 9000 gives a first time 9,000,000 ms (2.5 h)
			// ahead.
			this.initNotifiManager();
			// 下次显示时间由启动参数中的秒数计算
			TimeValue = (intent.getFlags() * 1000) + System.currentTimeMillis();
			// 得到传的时间参考值
			day1 = intent.getIntExtra("day1", 0);
			day2 = intent.getIntExtra("day2", 0);
			// 默认以第二天为推送参考日
			day3 = today + 1;
			System.out.println("onStartCommand  TimeValue: " + TimeValue +"day1:"+day1+"day2:"+ day2);
		}
		System.out.println("Day3:  "+ day3);
		System.out.println("onStartCommand  CurTime reset" + (TimeValue - System.currentTimeMillis())
				+ " day:" + day + "curDate.getDate()" + curDate.getDate());
		// The range is inclusive, so calls from 08:00 to 21:59 pass.
		if (hours >= 8 && hours <= 21)// 8点到21点
		{
			// 在这个时间内推荐才有意义
			if (TimeValue != -1) {
				System.out.println("show begin");
				// The evening reminder fires at 20:xx on day3. Setting day3 to -1 keeps it to once
				// per start.
				if (curDate.getHours() == 20 && day3 == today) {
					// 这样每天只推一次
					day3 = -1;
					showNotification("\u4eca\u5929\u7684\u4efb\u52a1\u5956\u52b1\u9886\u53d6\u4e86\u4e48~\u8d76\u7d27\u6765\u770b\u770b");
					isFirstShowNoti = true;
				} else if (!isFirstShowNoti
						&& curDate.getHours() == 12
						&& (day == day1 || day == day2)) {
					showNotification("\u73b0\u5728\u662f\u96be\u5f97\u7684\u5348\u95f4\u7279\u60e0\u65f6\u95f4\u54e6!\u4eb2~");
					isFirstShowNoti = true;
				} else if (!isFirstShowNoti
						&& System.currentTimeMillis() > TimeValue) {
					System.out.println("show power");
					showNotification("\u661f\u7a7a\u4e4b\u529b\u56de\u6ee1\u4e86\u54df~\u8d76\u7d27\u6765\u6311\u6218\u65b0\u7684\u5173\u5361\u5427!");
					// After this reminder, the next one waits at least 22 hours.
					TimeValue = System.currentTimeMillis() + bewTime;
				}
				// On day1 or day2 the flag stays set, so after the noon reminder no other branch
				// can fire that day.
				if (day != day1 && day != day2 && isFirstShowNoti == true) {
					isFirstShowNoti = false;
					System.out.println("isFirstShowNoti reset");
				}
			}
		}
		System.out.println("show end");
		// A killed service is not recreated and waits for the next alarm.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("Service:onDestroy");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("Service:onStart");
	}

	private void initNotifiManager() {
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotification = new Notification();
		mNotification.icon = R.drawable.icons;
		mNotification.tickerText = "New Message";
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * Each call replaces the previous reminder, because the Notification object and id 0 are
	 * shared.
	 */
	private void showNotification(String content) {
		mNotification.when = System.currentTimeMillis();
		// Intent to be launched
		Intent intent = new Intent(this, Startup.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		mNotification.setLatestEventInfo(this,
				this.getResources().getString(R.string.app_name), content,
				pendingIntent);
		mManager.notify(0, mNotification);
	}
}
