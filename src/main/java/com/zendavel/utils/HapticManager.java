/*
 * Wraps a haptic Launcher in one shared instance. The constructor tries to create it only on API
 * level 7 or higher, and leaves it null when that fails or the API is older. play and stop do
 * nothing when it is null, and play also checks the haptic preference. Exceptions are logged or
 * printed, not thrown.
 */
package com.zendavel.utils;

import android.os.Build;
import android.util.Log;

import com.zendavel.GrubApplication;
import com.zendavel.prefs.PreferencesManager;
import com.immersion.uhl.Launcher;

public class HapticManager {

	private static HapticManager instance = null;

	private Launcher hapticLauncher = null;

	public static HapticManager getInstance() {
		if (instance == null) {
			instance = new HapticManager();
		}
		return instance;
	}

	/**
	 * Singleton
	 */
	private HapticManager() {

		// Haptic effects are only used from API level 7 on
		if (Build.VERSION.SDK_INT >= 7) {

			try {
				// If creation throws, the launcher stays null and haptics stay off.
				hapticLauncher = new Launcher(GrubApplication.CONTEXT);
			} catch (RuntimeException re) {
				Log.e("ZendaVel - HapticManager", "Could not initialize haptic launcher");
				Log.e("ZendaVel - HapticManager", re.getMessage());
			}
		}
	}

	public void play(int hapticId) {
		if (PreferencesManager.getInstance().isHapticEnabled() && hapticLauncher != null) {
			try {
				hapticLauncher.play(hapticId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stop() {
		if (hapticLauncher != null) {
			try {
				hapticLauncher.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
