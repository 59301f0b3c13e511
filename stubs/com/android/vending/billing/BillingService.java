// Stand-in for Android Market in-app billing, an outside service that can't be had here. It
// replaces the purchase request: every request is answered unpaid, as when the player cancels the
// purchase dialog.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BillingService {

	public interface OnPurchaseResultListener {
		public void onPurchaseResult(String productId, boolean paid);
	}

	// The answer comes later on the main thread, as the Market's would
	public static void requestPurchase(Activity activity, final String productId, final OnPurchaseResultListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseResult(productId, false);
			}
		});
	}
}
