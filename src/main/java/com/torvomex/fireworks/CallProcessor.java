/*
 * Dispatches the game's native calls, which arrive through InterfaceForNDK.callJavaFunction, by
 * id. A buy keeps its tag and alias in static fields and asks the UnitedPay singleton to pay for
 * the tag. An exit posts an "exit" string to Startup's handler. The reminder call stores two day
 * keys. Other classes read this state from the public static fields.
 */
package com.torvomex.fireworks;

import android.os.Bundle;
import android.os.Message;

import com.torvomex.pay.UnitedPay;

/**
 * Handles the calls that the game's C++ side makes through InterfaceForNDK.
 */
public class CallProcessor {
	/** Buy an item: tag is the id told to C++ on success, msg the item's pay alias. */
	public static final int CALL_BUY = 10001;
	/** Ask to exit the game. */
	public static final int CALL_EXIT = 10002;
	/** The noon-offer day keys: tag is day1, msg day2. */
	public static final int CALL_REMIND_DAYS = 10003;

	public static int provider;
	public static boolean isFristBugEffect = true;
	public static int call_id;
	public static int call_tag;
	public static String call_msg;
	public static int m_id;
	public static String payAlias;
	public static int restTime;
	public static int day1;
	public static int day2;

	public void process(int id, int tag, String msg) {
		switch (id) {
		case CALL_BUY:
			// isSms false means a payment is still open, so this buy is dropped and C++ gets no
			// answer.
			if (!Startup.isSms) {
				break;// 一次只能有一个计费
			}
			call_id = id;
			call_tag = tag;
			call_msg = msg;
			m_id = tag;
			payAlias = msg;
			// The nulls rely on UnitedPay having been built already with a context and listener.
			// Otherwise its constructor calls init on a null listener and throws
			// NullPointerException.
			UnitedPay.getInstance(null, null, null).pay(m_id);
			break;
		case CALL_EXIT:
			Message message = new Message();
			Bundle b = new Bundle();
			b.putString("str", "exit");
			message.setData(b);
			Startup.instance.myHandler.sendMessage(message);
			break;
		case CALL_REMIND_DAYS:
			day1 = tag;
			// msg must be a decimal integer, or parseInt throws NumberFormatException back to the
			// caller.
			day2 = Integer.parseInt(msg);
			break;
		}
	}
}
