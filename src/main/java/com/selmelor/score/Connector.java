/*
 * Public entry point for score requests: a process-wide singleton from init wraps each call's
 * parameters in an Arguments and posts it as a Message to one ConnectHandler, which answers
 * through the listener given to init. The boolean returns only say whether a request was queued.
 */
package com.selmelor.score;

import android.content.Context;
import android.os.Message;

public final class Connector {
	public static final int ACTION_GET_UID = 0;
	public static final int ACTION_SUBMIT_SCORE = 1;
	public static final int ACTION_GET_RANK = 2;
	public static final int ACTION_GET_PLAYER_DATA = 3;
	
	private static Connector instance;
	private ConnectHandler handler;
	
	private Connector(Context context, ConnectResultListener listener) {
		handler = new ConnectHandler(context, listener);
	}
	
	public boolean getUID() {
		Arguments args = new Arguments(false);
		return connect(ACTION_GET_UID, args);
	}
	
	public boolean submitScore(long uid, String name, int level, int score) {
		Arguments args = new Arguments(false);
		args.uid = uid;
		// The name is percent-encoded from its default-charset bytes here, so ConnectHandler can
		// append it unescaped.
		args.name = URLCodec.encode(name.getBytes());
		args.level = level;
		args.score = score;
		return connect(ACTION_SUBMIT_SCORE, args);
	}
	
	public boolean getRank(long uid, boolean topList) {
		Arguments args = new Arguments(topList);
		args.uid = uid;
		return connect(ACTION_GET_RANK, args);
	}
	
	public boolean getPlayerData(int start, int end, boolean topList) {
		Arguments args = new Arguments(topList);
		args.start = start;
		args.end = end;
		return connect(ACTION_GET_PLAYER_DATA, args);
	}
	
	private boolean connect(int action, Arguments args) {
		// While a progress dialog is up, the request is dropped and false is returned.
		if (handler.isDismissed()) {
			Message message = new Message();
			message.arg1 = action;
			message.obj = args;
			handler.sendMessage(message);
			return true;
		} else {
			return false;
		}
	}
	
	public static Connector init(Context context, ConnectResultListener listener) {
		// Later calls keep the first context and listener and ignore their arguments.
		if (instance == null) {
			instance = new Connector(context, listener);
		}
		
		return instance;
	}
	
	public static Connector getInstance() {
		return instance;
	}
}
