/*
 * Receives each request's outcome, with its action code and top-list flag.
 */
package com.selmelor.score;

public interface ConnectResultListener {
	void succeed(int action, boolean topList, String output);
	void failed(int action, boolean topList);
}
