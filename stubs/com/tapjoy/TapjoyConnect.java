// Stand-in for the Tapjoy SDK here: the point balance lives in a local SharedPreferences file ("tapjoy_stand_in",
// key "points") that stands for the server account; the offer wall, an ad service, only shows a Toast.
package com.tapjoy;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

public class TapjoyConnect {

	private static final String TAG = "TapjoyConnect";
	private static final String CURRENCY = "apples";
	private static final String POINTS = "points";

	private static TapjoyConnect instance;

	private final Context context;
	private final SharedPreferences account;

	private TapjoyConnect(Context ctx) {
		context = ctx.getApplicationContext();
		account = context.getSharedPreferences("tapjoy_stand_in", Context.MODE_PRIVATE);
	}

	public static void requestTapjoyConnect(Context ctx) {
		instance = new TapjoyConnect(ctx);
		Log.i(TAG, "requestTapjoyConnect " + ctx.getPackageName());
	}

	/** Null until requestTapjoyConnect has run. */
	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void actionComplete(String actionId) {
		Log.i(TAG, "actionComplete " + actionId);
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		int points = account.getInt(POINTS, 0);
		Log.i(TAG, "getTapPoints " + points);
		notifier.getUpdatePoints(CURRENCY, points);
	}

	public synchronized void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		int points = account.getInt(POINTS, 0);
		if (amount > points) {
			Log.i(TAG, "spendTapPoints " + amount + " failed: balance " + points);
			notifier.getSpendPointsResponseFailed("balance too low: " + points);
		} else {
			account.edit().putInt(POINTS, points - amount).commit();
			Log.i(TAG, "spendTapPoints " + amount + " left " + (points - amount));
			notifier.getSpendPointsResponse(CURRENCY, points - amount);
		}
	}

	public void showOffers() {
		Log.i(TAG, "showOffers");
		Toast.makeText(context, "Tapjoy offers (not available here)", Toast.LENGTH_SHORT).show();
	}
}
