/*
 * Stand-in for the TalkingData game analytics SDK (not here): does nothing.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

public class TalkingDataGA {
	public static void init(Context context, String appId, String channelId) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
