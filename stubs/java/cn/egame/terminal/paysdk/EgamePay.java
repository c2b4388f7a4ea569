/*
 * Stand-in for the billing SDK (the SDK is not here). A payment answers unpaid, later on the main
 * looper; only a test's own call to setPaid makes it answer paid. Exit asks with a plain dialog.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class EgamePay {
	private static boolean paid = false;

	/** For tests only. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public static void init(Context context) {
	}

	public static void pay(Activity activity, final Map<String, String> params,
			final EgamePayListener listener) {
		final boolean answer = paid && params.get("toolsAlias") != null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (answer) {
					listener.paySuccess(params);
				} else {
					listener.payFailed(params, -1);
				}
			}
		});
	}

	public static void exit(Activity activity, final EgameExitListener listener) {
		new AlertDialog.Builder(activity).setMessage("Exit?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.exit();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.cancel();
					}
				}).show();
	}
}
