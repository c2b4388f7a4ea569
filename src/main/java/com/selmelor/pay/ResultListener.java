/*
 * Callback that receives a pay-point id when a payment through the other channel succeeds or
 * fails.
 */
package com.selmelor.pay;

/**
 * The pay result of the other pay channel, by its pay-point id.
 */
public interface ResultListener {
	void succeed(int id);

	void failed(int id);
}
