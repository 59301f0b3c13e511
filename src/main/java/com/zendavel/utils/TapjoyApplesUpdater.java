package com.zendavel.utils;

import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

public class TapjoyApplesUpdater implements TapjoyNotifier, TapjoySpendPointsNotifier {

	private static TapjoyApplesUpdater instance = null;

	// Points asked to be spent, credited as apples once Tapjoy confirms the spend
	private int pointsToSpend = 0;
	
	private TapjoyApplesUpdater() {}
	
	public static TapjoyApplesUpdater getInstance() {
		if (instance == null) {
			instance = new TapjoyApplesUpdater();
		}
		return instance;
	}
	
	// The method called if Tap Points is succesfully retrieved
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		
		// Zero or negative totals do nothing. Points convert to apples one for one.
		if (pointTotal > 0) {
			Log.e("TapjoyApplesUpdater","Get " + pointTotal + " apples from Tapjoy");
			
			// Spend the money
			pointsToSpend = pointTotal;
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal,this);
		}
	}
	
	@Override
	public void getUpdatePointsFailed(String error) {
		Log.e("TapjoyApplesUpdater","[ERROR] getUpdatePointsFailed -> " + error);
	}

	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		// Add the amount of apples gotten from Tapjoy
		MoneyManager.getInstance().addMoney(pointsToSpend);
		pointsToSpend = 0;
	}

	@Override
	public void getSpendPointsResponseFailed(String error) {
		Log.e("TapjoyApplesUpdater","[ERROR] getSpendPointsResponseFailed -> " + error);
	}	
	
}
