// Stand-in for the Immersion haptics SDK here: each effect is a plain vibration whose length depends on the effect id.
package com.immersion.uhl;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

public class Launcher {

	private final Vibrator vibrator;

	public Launcher(Context ctx) {
		vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		Log.i("Launcher", "Launcher " + ctx.getPackageName());
	}

	public void play(int effectId) {
		long ms = duration(effectId);
		Log.i("Launcher", "play " + effectId + " vibrate=" + ms + "ms");
		vibrator.vibrate(ms);
	}

	public void stop() {
		Log.i("Launcher", "stop");
		vibrator.cancel();
	}

	private static long duration(int effectId) {
		switch (effectId) {
			case 0: return 20;	// short tick (buttons)
			case 12: return 80;
			case 42: return 120;
			case 9: return 600;
			case 47: return 3000;	// lasts the 3 s of invincibility
			default: throw new IllegalArgumentException("unknown effect " + effectId);
		}
	}
}
