package com.torvomex.fireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.torvomex.pay.UnitedPay;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The start: Startup launched as the system launches it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowInterfaceForNDK.class)
public class StartupTest {
	@Before
	public void reset() {
		ReflectionHelpers.setStaticField(UnitedPay.class, "instance", null);
		ShadowInterfaceForNDK.calls.clear();
	}

	static void setSim(String operator) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator(operator);
	}

	@Test
	public void launchShowsEngineViewAndReadsState() {
		setSim("46003");
		RuntimeEnvironment.getApplication().getSharedPreferences("MYBUYTIME", Context.MODE_PRIVATE).edit()
				.putBoolean("FRISTBUY", false).putInt("ONEDAYTIME", 3).commit();
		ActivityController<Startup> controller = Robolectric.buildActivity(Startup.class).setup();
		Startup startup = controller.get();

		ViewGroup content = startup.findViewById(android.R.id.content);
		GLSurfaceView view = (GLSurfaceView) content.getChildAt(0);
		assertTrue(view instanceof Cocos2dxGLSurfaceView);
		Object chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
		int[] sizes = new int[6];
		String[] names = { "mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize" };
		for (int i = 0; i < 6; i++) {
			sizes[i] = ReflectionHelpers.<Integer>getField(chooser, names[i]);
		}
		assertEquals("[5, 6, 5, 0, 16, 8]", java.util.Arrays.toString(sizes));
		assertEquals(2, CallProcessor.provider);
		assertFalse(Startup.isfirebuy);
		assertEquals(3, Startup.oneDayTimes);
		assertTrue(startup.wakeLock.isHeld());
	}
}
