package com.torvomex.pay;

public interface UnitedListener {
	void init();

	/** id is the provider code, code the item asked for. */
	void pay(int id, int code);
}
