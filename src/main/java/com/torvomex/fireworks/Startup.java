/*
 * Runs the game's main activity on Cocos2d-x: it loads the native library, sets up the pay and
 * analytics SDKs and the native bridge, and reloads purchase counters from the "MYBUYTIME"
 * preferences, which savebuyTime writes back under the same five keys. String messages posted to
 * myHandler turn into a pay request, a native callback or the exit dialog. onStop arms a repeating
 * alarm that starts MyService while the game is in the background, and onResume and onCreate
 * cancel it. The static isRunning flag makes each of these calls act only when it changes that
 * state.
 */
package com.torvomex.fireworks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.sdk.log.EgameAgent;
import cn.play.dserv.CheckTool;

import com.solmeno.unitedSdk.UnitedPayListener;
import com.torvomex.ndk.InterfaceForNDK;
import com.torvomex.pay.UnitedPay;
import com.tendcloud.tenddata.TalkingDataGA;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Startup extends Cocos2dxActivity {
	public static Startup instance = null;// 在其它类中引用方法；
	static PendingIntent pendingIntent;
	public static Context STATIC_REF = null;
	private Context context;
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
	Format format = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Starts true so that the stopPollingService call in onCreate really cancels an alarm and
	 * stops a service left from an earlier run, then leaves the flag false for the next onStop.
	 */
	private static boolean isRunning = true;
	public static boolean isSms = true;// 能否发起计费
	public static boolean pingbiNextSms = false;
	public static int oneDayTimes;// 用来控制一天能计费多少次
	public static int curbuyDay;
	public static boolean isfirebuy;
	public static boolean isAnyBuy;
	public static boolean danchu = true;
	static boolean isTure = true;
	private static final String APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";
	private static final String ChannelId = "egame";

	static {
		System.loadLibrary("cocos2dcpp");
	}

	/**
	 * instance is set here, before onCreate runs, and both onCreate and m_exit reach the activity
	 * through it.
	 */
	public Startup() {
		instance = this;
	}

	saveDatabyFile sab = null;

	public void buySms(int type) {
		// Lets through one payment request at a time: the flag is cleared after the call, so later
		// requests do nothing until other code sets it true again.
		if (isSms) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("toolsAlias", CallProcessor.payAlias);
			EgamePay.pay(this, params, new UnitedPayListener());
			isSms = false;
		}
	}

	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 接收数据
			Bundle bundle = msg.getData();
			// Each message must carry a "str" string; values not matched below are ignored.
			String str = bundle.getString("str");

			if (str.equals("CMCC")) {// 移动
				buySms(0);
			} else if (str.equals("CTCC")) {// 电信
				buySms(1);
			} else if (str.equals("CUCC")) {// 联通
				buySms(2);
			}
			else if (str.equals("SUC")) {
				InterfaceForNDK.callCppFunction(CallProcessor.m_id, 0, "");
			} else if (str.equals("exit")) {
				exitGame();
			} else if (str.equals("login")) {
			}

		}
	};

	private void exitGame(){
		EgamePay.exit(this, new EgameExitListener() {
		
			@Override
			public void exit() {
				m_exit();
			}
		
			@Override
			public void cancel() {
				
			}
		});
	}
	
	

	public void m_exit() {
		// A zero value is replaced with 7200 before the alarm is armed.
		if (CallProcessor.restTime == 0) {
			CallProcessor.restTime = 7200;
		}
		// Arms the background alarm with 9000 seconds, which MyService adds to the current time as
		// its first reminder time, then tells native code through id 11005.
		instance.startPollingService(instance, 9000, MyService.class,
				MyService.ACTION);
		InterfaceForNDK.callCppFunction(11005, 0, "");
	}

	

	public static Context getContext() {
		return STATIC_REF;
	}

	@Override
	 public Cocos2dxGLSurfaceView onCreateView() {
	  Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
	  // Requests a 16-bit RGB 5-6-5 surface with no alpha, a 16-bit depth buffer and an 8-bit
	  // stencil buffer.
	  glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
	  
	  return glSurfaceView;
	 }
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");
		STATIC_REF = this;
		sab = new saveDatabyFile(this);
		System.out.println("Firegame2 :: onCreate");
		EgamePay.init(this);
		
		CheckTool.init(this);// [二次验证功能,用在主方法中]
		// Removes any alarm and service from an earlier session while the game is in the
		// foreground.
		stopPollingService(this, MyService.class, MyService.ACTION);
		// 初始化，只需要调用一次

		TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID", ChannelId);

		InterfaceForNDK.init(new CallProcessor());
		UnitedPayListener ul = new UnitedPayListener();
		UnitedPay.getInstance(this,ul, null);

		CallProcessor.provider = UnitedPay.getInstance(null, null, null)
				.getProviderCode();

		SharedPreferences sp = instance.getSharedPreferences("MYBUYTIME",
				Context.MODE_PRIVATE);
		// Missing keys give a first-time state: both first-buy flags and isAnyBuy true, no
		// purchase day (-1) and zero purchases today.
		CallProcessor.isFristBugEffect = sp.getBoolean("FRISTBUGEFFECT", true);
		isfirebuy = sp.getBoolean("FRISTBUY", true);
		isAnyBuy = sp.getBoolean("ANYBUY", true);
		curbuyDay = sp.getInt("BUYTIME", -1);
		oneDayTimes = sp.getInt("ONEDAYTIME", 0);
		if (CallProcessor.provider == UnitedPay.PROVIDER_NONE) {

		} else if (CallProcessor.provider == UnitedPay.PROVIDER_CMCC) {

		}else if (CallProcessor.provider == UnitedPay.PROVIDER_CTCC) {

		}
	}

	// 保存计费数据
	public void savebuyTime() {
		SharedPreferences sp = instance.getSharedPreferences("MYBUYTIME",
				Context.MODE_PRIVATE);
		// 实例化SharedPreferences.Editor对象
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("FRISTBUGEFFECT", CallProcessor.isFristBugEffect);
		editor.putBoolean("FRISTBUY", isfirebuy);
		editor.putBoolean("ANYBUY", isAnyBuy);
		editor.putInt("BUYTIME", curbuyDay);
		editor.putInt("ONEDAYTIME", oneDayTimes);
		// 提交当前数据
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		// Native code hears of the shutdown before super tears the activity down.
		InterfaceForNDK.callCppFunction(11008, 1, "");
		super.onDestroy();
	}

	// 当APP处于后台时运行Service
	@Override
	protected void onStop() {
		super.onStop();
		startPollingService(this, 9000, MyService.class, MyService.ACTION);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the release in onPause, so the screen is held on only while the activity is
		// in the foreground.
		wakeLock.acquire();
		stopPollingService(this, MyService.class, MyService.ACTION);
		Log.d("TalkingDataCocos2dx", "onResume");
		TalkingDataGA.onResume(this);
		EgameAgent.onResume(this);
		
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
		
		Log.d("TalkingDataCocos2dx", "onPause");
		TalkingDataGA.onPause(this);
		EgameAgent.onPause(this);
	}

	// 开启轮询服务
	public void startPollingService(android.content.Context context,
			int seconds, Class<?> service, String action) {
		if (!isRunning) {
			isRunning = true;
			Intent intent = new Intent(this, MyService.class);
			// 秒数通过 Intent 的 flags 传给服务
			intent.addFlags(seconds);
			intent.putExtra("day1", CallProcessor.day1);
			intent.putExtra("day2", CallProcessor.day2);
			AlarmManager manager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// A kept PendingIntent would keep its own intent's flags, so it is replaced.
			PendingIntent pendingIntent = PendingIntent.getService(context, 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			manager.cancel(pendingIntent);
			// The first alarm fires at once and then every 60 seconds, waking the device;
			// MyService itself decides whether a reminder is due.
			long triggerAtTime = SystemClock.elapsedRealtime();
			manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
					60 * 1000, pendingIntent);
			System.out.println("seconds:" + seconds);
		}
	}

	// 停止轮询服务
	public void stopPollingService(android.content.Context context,
			Class<?> service, String action) {
		if (isRunning) {
			isRunning = false;
			Intent intent = new Intent(this, MyService.class);
			AlarmManager manager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Alarm matching ignores extras and intent flags, so this bare intent finds the alarm
			// set by startPollingService.
			PendingIntent pendingIntent = PendingIntent.getService(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			manager.cancel(pendingIntent);
			stopService(intent);
		}
	}

}
