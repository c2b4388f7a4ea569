/*
 * Robolectric tests of the Startup activity, with the native bridge shadowed and the billing SDK
 * stubbed. They cover launch, provider choice from the SIM, buying, exit and lifecycle. Shared
 * statics are reset before each test, here and from MyServiceTest: the pay singleton, Startup's
 * flags, CallProcessor's fields and the stub's paid flag. Handler messages carry a string under
 * "str". recordMessages swaps in a handler that only collects those strings, so tests see what was
 * asked without running it.
 */
package com.torvomex.fireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.opengl.GLSurfaceView;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import cn.egame.terminal.paysdk.EgamePay;

import com.solmeno.unitedSdk.UnitedPayListener;
import com.torvomex.ndk.InterfaceForNDK;
import com.torvomex.pay.UnitedPay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Startup launched as the system launches it, and the game's calls as the C++ side makes them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowInterfaceForNDK.class)
public class StartupTest {
	private final List<String> calls = ShadowInterfaceForNDK.calls;

	/** Static state that a test changes, back to how a new process has it. */
	@Before
	public void reset() {
		resetGame();
	}

	static void resetGame() {
		ShadowInterfaceForNDK.calls.clear();
		// Without this, UnitedPay would keep the first test's instance, with its context and
		// listener, for every later launch.
		ReflectionHelpers.setStaticField(UnitedPay.class, "instance", null);
		ReflectionHelpers.setStaticField(Startup.class, "isRunning", true);
		// true is the state CallProcessor needs before it accepts a buy.
		Startup.isSms = true;
		CallProcessor.restTime = 0;
		CallProcessor.day1 = 0;
		CallProcessor.day2 = 0;
		EgamePay.setPaid(false);
	}

	static void setSim(String operator) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator(operator);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void message(Startup startup, String str) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("str", str);
		msg.setData(b);
		startup.myHandler.sendMessage(msg);
		// Runs the looper so the message is handled before this method returns.
		idle();
	}

	/** Replaces the game's handler with one that keeps the messages' strings. */
	static List<String> recordMessages(Startup startup) {
		final List<String> got = new ArrayList<String>();
		// Later sends through startup.myHandler land here instead of in the game's own handling.
		// These include CallProcessor's exit and the pay path's provider message.
		startup.myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.getData().getString("str"));
			}
		};
		return got;
	}

	@Test
	public void launchShowsEngineViewAndReadsState() {
		setSim("46003");
		// Saved state as an earlier run would leave it, in the preferences Startup reads at
		// launch.
		RuntimeEnvironment.getApplication().getSharedPreferences("MYBUYTIME", Context.MODE_PRIVATE).edit()
				.putBoolean("FRISTBUY", false).putInt("ONEDAYTIME", 3).commit();
		Startup startup = Robolectric.buildActivity(Startup.class).setup().get();

		ViewGroup content = startup.findViewById(android.R.id.content);
		GLSurfaceView view = (GLSurfaceView) content.getChildAt(0);
		assertTrue(view instanceof Cocos2dxGLSurfaceView);
		// The sizes, read from the GL view's config chooser by reflection, must be 5-6-5 colour
		// with no alpha, 16 depth and 8 stencil bits.
		Object chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
		List<Integer> sizes = new ArrayList<Integer>();
		for (String name : new String[] { "mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize",
				"mStencilSize" }) {
			sizes.add(ReflectionHelpers.<Integer>getField(chooser, name));
		}
		assertEquals(Arrays.asList(5, 6, 5, 0, 16, 8), sizes);
		// "46003" maps to PROVIDER_CTCC, which is 2.
		assertEquals(2, CallProcessor.provider);
		assertFalse(Startup.isfirebuy);
		assertEquals(3, Startup.oneDayTimes);
	}

	@Test
	public void providerFromSimChoosesPayMessage() {
		// Each case gives the SIM operator, the expected provider code and the message sent on
		// pay. An empty operator gives 0 yet still sends "CMCC".
		String[][] cases = { { "46000", "1", "CMCC" }, { "46003", "2", "CTCC" }, { "46001", "3", "CUCC" },
				{ "", "0", "CMCC" } };
		for (String[] c : cases) {
			// Called by hand because @Before runs only once per test method, not once per case.
			reset();
			setSim(c[0]);
			Startup startup = Robolectric.buildActivity(Startup.class).setup().get();
			assertEquals(Integer.parseInt(c[1]), CallProcessor.provider);
			List<String> got = recordMessages(startup);
			// The nulls are fine because this reaches the instance the activity just built.
			UnitedPay.getInstance(null, null, null).pay(1);
			idle();
			assertEquals(Arrays.asList(c[2]), got);
		}
	}

	@Test
	public void buyCallPaysOnceAndAnswersSameCall() {
		Robolectric.buildActivity(Startup.class).setup();
		EgamePay.setPaid(true);
		InterfaceForNDK.callJavaFunction(CallProcessor.CALL_BUY, 7, "alias7");
		// Runs only one queued main-looper task, so the first payment is still open (isSms false)
		// when the second buy arrives and is dropped.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertFalse(Startup.isSms);
		InterfaceForNDK.callJavaFunction(CallProcessor.CALL_BUY, 8, "alias8");
		idle();
		// Only the first buy reaches C++, with its tag and alias. Once the looper idles the
		// payment has ended and isSms is true again.
		assertEquals(Arrays.asList(CallProcessor.CALL_BUY + ",7,alias7"), calls);
		assertTrue(Startup.isSms);
	}

	@Test
	public void unpaidAnswerFreesNextPaymentAndTellsCppNothing() {
		Robolectric.buildActivity(Startup.class).setup();
		// The stub answers unpaid by default. The buy still frees isSms and sends nothing to C++.
		InterfaceForNDK.callJavaFunction(CallProcessor.CALL_BUY, 7, "alias7");
		idle();
		assertTrue(Startup.isSms);
		assertTrue(calls.isEmpty());
	}

	@Test
	public void succeedTellsCppAndIsReadBackOnNextLaunch() {
		ActivityController<Startup> controller = Robolectric.buildActivity(Startup.class).setup();
		int before = Startup.oneDayTimes;
		CallProcessor.m_id = 42;
		// C++ receives m_id (42), not succeed's own argument 11, with tag 0 and an empty message.
		new UnitedPayListener().succeed(11);
		assertEquals(Arrays.asList("42,0,"), calls);
		controller.pause().stop().destroy();
		// Set by hand so that the next launch must overwrite them from what succeed saved: both
		// buy flags false and oneDayTimes one lower than before.
		Startup.isfirebuy = true;
		Startup.isAnyBuy = true;
		Startup.oneDayTimes = 0;
		Robolectric.buildActivity(Startup.class).setup();
		assertFalse(Startup.isfirebuy);
		assertFalse(Startup.isAnyBuy);
		assertEquals(before - 1, Startup.oneDayTimes);
	}

	@Test
	public void failedAsksAgainExceptFor15And115() {
		setSim("46001");
		Startup startup = Robolectric.buildActivity(Startup.class).setup().get();
		List<String> got = recordMessages(startup);
		UnitedPayListener listener = new UnitedPayListener();
		// Failures for 15 and 115 send nothing. Failure 3 asks again, which on this SIM is the
		// single "CUCC" message.
		listener.failed(15);
		listener.failed(115);
		listener.failed(3);
		idle();
		assertEquals(Arrays.asList("CUCC"), got);
	}

	@Test
	public void sucTellsCppAndUnknownMessageDoesNothing() {
		Startup startup = Robolectric.buildActivity(Startup.class).setup().get();
		CallProcessor.m_id = 9;
		// "SUC" reports m_id 9 to C++. "login" and an unknown string add no call.
		message(startup, "SUC");
		message(startup, "login");
		message(startup, "other");
		assertEquals(Arrays.asList("9,0,"), calls);
	}

	@Test
	public void exitConfirmedRunsExitAndCancelKeepsGame() {
		Startup startup = Robolectric.buildActivity(Startup.class).setup().get();
		AlarmManager alarms = (AlarmManager) startup.getSystemService(Context.ALARM_SERVICE);

		InterfaceForNDK.callJavaFunction(CallProcessor.CALL_EXIT, 0, "");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel leaves restTime at 0, schedules no alarm and tells C++ nothing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, CallProcessor.restTime);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		assertTrue(calls.isEmpty());

		InterfaceForNDK.callJavaFunction(CallProcessor.CALL_EXIT, 0, "");
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming exit sets restTime to 7200, schedules the alarm and sends id 11005 with tag
		// 0.
		assertEquals(7200, CallProcessor.restTime);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		assertEquals(Arrays.asList("11005,0,"), calls);
	}

	@Test
	public void lifecyclePairsWakeLockAndTellsCppOnDestroy() {
		ActivityController<Startup> controller = Robolectric.buildActivity(Startup.class).setup();
		Startup startup = controller.get();
		// The wake lock is held while resumed and released on pause. It is still released after a
		// second resume-pause cycle and destroy. Destroy alone sends 11008 with tag 1.
		assertTrue(startup.wakeLock.isHeld());
		controller.pause();
		assertFalse(startup.wakeLock.isHeld());
		controller.resume().pause().stop().destroy();
		assertFalse(startup.wakeLock.isHeld());
		assertEquals(Arrays.asList("11008,1,"), calls);
	}
}
