/*
 * Stand-in for the billing SDK's pay callback (the SDK is not here).
 */
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener {
	void paySuccess(Map<String, String> params);

	void payFailed(Map<String, String> params, int statusCode);

	void payCancel(Map<String, String> params);
}
