/*
 * Runs each queued score request: handleMessage checks connectivity, shows a progress dialog for
 * rank and player-data requests, and starts a worker thread whose connect builds the query URL,
 * does a GET and reports the body or a failure to the listener. The progressDialog field is shared
 * with those worker threads and cleared on every outcome, and Connector reads it through
 * isDismissed to refuse new requests while it is showing.
 */
package com.selmelor.score;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class ConnectHandler extends Handler {
	private ProgressDialog progressDialog;
	private ConnectResultListener listener;
	private Context context;
	
	public ConnectHandler(Context context, ConnectResultListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	public static boolean isOnline(Context context) {
		ConnectivityManager cm =
			(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Returns false when there is no active network as well as when the active one is
		// unavailable.
		return networkInfo != null && networkInfo.isAvailable();
	}

	@Override
	public void handleMessage(Message msg) {
		final int action = msg.arg1;
		final Arguments args = (Arguments)msg.obj;
		if (isOnline(context)) {
			// The dialog is shown only for the two actions the user waits on, so uid fetches and
			// score submissions run without it.
			if (progressDialog == null && 
				(action == Connector.ACTION_GET_PLAYER_DATA || action == Connector.ACTION_GET_RANK)) {
				progressDialog = ProgressDialog.show(context, null, "请稍候...", false, false);
			}
			// The HTTP call runs off the handler's thread, so the listener is called from this
			// worker thread after a request is sent.
			new Thread(new Runnable() {
				@Override
				public void run() {
					connect(action, args);
				}
			}).start();
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Offline requests fail at once, without a connection attempt.
			listener.failed(action, args.topList);
		}
	}
	
	public void connect(int action, Arguments args) {
		String link = System.getProperty("score.server", "http://203.0.113.10") + "/baidu/interface.php?";
		// The top flag comes before the action, e.g. a top-list rank request for uid 7 ends in
		// interface.php?top=true&action=getRank&uid=7.
		if (args.topList) {
			link += "top=true&";
		}
		switch (action) {
		case Connector.ACTION_GET_UID :
			link += "action=getUID";
			break;
		case Connector.ACTION_SUBMIT_SCORE :
			// The name was percent-encoded by Connector.submitScore, so it is appended as is; the
			// other values are numbers.
			link += "action=submitScore&uid=" + args.uid + "&name=" + args.name + "&level=" + args.level + "&score=" + args.score;
			break;
		case Connector.ACTION_GET_RANK :
			link += "action=getRank&uid="+ args.uid;
			break;
		case Connector.ACTION_GET_PLAYER_DATA :
			link += "action=getPlayerData&start=" + args.start + "&end=" + args.end;
			break;		
		}
		
		Log.d("BaiduScoreSDK", link);
		
		HttpURLConnection con = null;
		InputStream is = null;
		OutputStream os = null;
		
		try {
			URL url = new URL(link);
			con = (HttpURLConnection)url.openConnection();
			con.setRequestMethod("GET");
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			con.setDoInput(true);
			
			if (con.getResponseCode() == 200) {
				is = con.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				// a single read may return only part of the body
				int count;
				while ((count = is.read(chunk)) != -1) {
					body.write(chunk, 0, count);
				}
				byte[] buffer = body.toByteArray();
			
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				// The body is decoded with the platform default charset.
				listener.succeed(action, args.topList, new String(buffer));
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				listener.failed(action, args.topList);
			}
		} catch (Exception e) {
			// Malformed URLs, 5-second connect or read timeouts and stream errors all end here as
			// a plain failure.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Log.d("BaiduScoreSDK", e.toString());
			listener.failed(action, args.topList);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
	}
	
	public boolean isDismissed() {
		return progressDialog == null;
	}
}
