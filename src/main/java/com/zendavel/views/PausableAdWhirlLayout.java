package com.zendavel.views;

import android.app.Activity;

import com.adwhirl.AdWhirlLayout;

/**
 * Ad banner whose rotation Main stops while the ad is hidden and restarts when it is shown again.
 */
public class PausableAdWhirlLayout extends AdWhirlLayout {

	public PausableAdWhirlLayout(Activity activity, String key) {
		super(activity, key);
	}

	public void onResume() {
		startRotation();
	}

	public void onPause() {
		stopRotation();
	}
}
