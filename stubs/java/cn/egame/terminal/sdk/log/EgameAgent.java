/*
 * Stand-in for the billing SDK's analytics (the SDK is not here): does nothing.
 */
package cn.egame.terminal.sdk.log;

import android.content.Context;

public class EgameAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
