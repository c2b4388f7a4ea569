/*
 * Callback that UnitedPay uses to set up a pay channel and request an item with a provider code.
 */
package com.torvomex.pay;

public interface UnitedListener {
	void init();

	/** code is the item asked for. */
	void pay(int provider_code, int code);
}
