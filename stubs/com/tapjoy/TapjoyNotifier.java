// Stand-in for the Tapjoy SDK here: the callback that TapjoyConnect.getTapPoints answers with the point balance.
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);
	void getUpdatePointsFailed(String error);
}
