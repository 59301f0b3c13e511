// Stand-in for the AdWhirl SDK here: no ads are fetched; a placeholder banner ("Ad" and a counter) within the max
// size stands for them, and "rotates" to the next one every 30 s.
package com.adwhirl;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdWhirlLayout extends RelativeLayout {

	private static final long ROTATION_MS = 30000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final TextView banner;
	private int shown;

	private final Runnable rotation = new Runnable() {
		@Override
		public void run() {
			showNextAd();
			handler.postDelayed(this, ROTATION_MS);
		}
	};

	public AdWhirlLayout(Activity activity, String key) {
		super(activity);
		Log.i("AdWhirlLayout", "AdWhirlLayout key=" + key);
		banner = new TextView(activity);
		banner.setGravity(Gravity.CENTER);
		banner.setBackgroundColor(Color.DKGRAY);
		banner.setTextColor(Color.WHITE);
		addView(banner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		showNextAd();
		startRotation();
	}

	public void setMaxWidth(int width) {
		Log.i("AdWhirlLayout", "setMaxWidth " + width);
		banner.getLayoutParams().width = width;
		banner.requestLayout();
	}

	public void setMaxHeight(int height) {
		Log.i("AdWhirlLayout", "setMaxHeight " + height);
		banner.getLayoutParams().height = height;
		banner.requestLayout();
	}

	/** Shows the next ad after a full period; restarts the period if already rotating. */
	protected void startRotation() {
		Log.i("AdWhirlLayout", "startRotation");
		handler.removeCallbacks(rotation);
		handler.postDelayed(rotation, ROTATION_MS);
	}

	protected void stopRotation() {
		Log.i("AdWhirlLayout", "stopRotation");
		handler.removeCallbacks(rotation);
	}

	private void showNextAd() {
		banner.setText("Ad " + ++shown);
		Log.i("AdWhirlLayout", "show ad " + shown);
	}
}
