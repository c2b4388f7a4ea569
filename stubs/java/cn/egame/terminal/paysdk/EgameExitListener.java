/*
 * Stand-in for the billing SDK's exit callback (the SDK is not here).
 */
package cn.egame.terminal.paysdk;

public interface EgameExitListener {
	void exit();

	void cancel();
}
