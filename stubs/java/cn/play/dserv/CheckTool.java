/*
 * Stand-in for the secondary-check SDK (not here): does nothing.
 */
package cn.play.dserv;

import android.content.Context;

public class CheckTool {
	public static void init(Context context) {
	}
}
