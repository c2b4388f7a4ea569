/*
 * Process-wide singleton that routes pay requests. On each request it reads the SIM operator
 * string from TelephonyManager and maps it to one of four provider codes. It then passes that code
 * with the item code to its UnitedListener. Only the first getInstance call's context and listener
 * are kept, so it must supply real ones.
 */
package com.torvomex.pay;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Tells the SIM's operator and hands pay requests to the listener with it.
 */
public class UnitedPay {
	public static final int PROVIDER_NONE = 0;
	public static final int PROVIDER_CMCC = 1;
	public static final int PROVIDER_CTCC = 2;
	public static final int PROVIDER_CUCC = 3;

	private static UnitedPay instance;
	private Context context;
	private UnitedListener listener;

	private UnitedPay(Context context, UnitedListener listener) {
		this.context = context;
		this.listener = listener;
		// The listener's init runs once, when the singleton is built.
		listener.init();
	}

	/** The first call creates the instance; later calls may pass nulls. */
	public static UnitedPay getInstance(Context context, UnitedListener listener, Object unused) {
		if (instance == null) {
			instance = new UnitedPay(context, listener);
		}
		return instance;
	}

	/** The operator from the SIM's MCC+MNC. */
	public int getProviderCode() {
		// context is whatever the first getInstance call passed, so a null there fails here on the
		// first payment.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm.getSimOperator();
		// Example: "46003" fails this test, matches the next one and gives PROVIDER_CTCC (2). An
		// empty or unknown string falls through to PROVIDER_NONE (0).
		if ("46000".equals(op) || "46002".equals(op) || "46007".equals(op)) {
			return PROVIDER_CMCC;
		} else if ("46003".equals(op) || "46005".equals(op) || "46011".equals(op)) {
			return PROVIDER_CTCC;
		} else if ("46001".equals(op) || "46006".equals(op) || "46009".equals(op)) {
			return PROVIDER_CUCC;
		}
		return PROVIDER_NONE;
	}

	public void pay(int code) {
		// The provider is read again on every payment rather than cached.
		listener.pay(getProviderCode(), code);
	}
}
