package com.zendavel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zendavel.android.R;
import com.zendavel.services.OpenFeintUtil;
import com.tapjoy.TapjoyConnect;

/**
 * Holds the application context that the singletons and static initialisers read, and starts the
 * outside services once per process.
 */
public class GrubApplication extends Application {

	public static Context CONTEXT;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first: preferences, the database and the Res lookups all read it.
		CONTEXT = getApplicationContext();

		if (getResources().getBoolean(R.bool.openfeint)) {
			// The first start runs offline; once initialised, later starts log the user in.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			if (prefs.getBoolean(OpenFeintUtil.PREFS_initialized, false)) {
				OpenFeintUtil.initializeWithLoggingIn(this);
			} else {
				OpenFeintUtil.initializeWithoutLoggingIn(this);
				prefs.edit().putBoolean(OpenFeintUtil.PREFS_initialized, true).commit();
			}
		}
		if (getResources().getBoolean(R.bool.tapjoy)) {
			TapjoyConnect.requestTapjoyConnect(this);
		}
	}
}
