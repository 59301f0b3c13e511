// Stand-in for the Tapjoy SDK here: the callback that TapjoyConnect.spendTapPoints answers with the balance left.
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);
	void getSpendPointsResponseFailed(String error);
}
