// Stand-in for the OpenFeint SDK here: no server; initialize() logs the user in for this process.
package com.openfeint.api;

import android.content.Context;
import android.util.Log;

public class OpenFeint {

	private static Context context;
	private static boolean loggedIn;

	public static void initialize(Context ctx, OpenFeintSettings settings, OpenFeintDelegate delegate) {
		start(ctx, settings, true);
	}

	public static void initializeWithoutLoggingIn(Context ctx, OpenFeintSettings settings, OpenFeintDelegate delegate) {
		start(ctx, settings, false);
	}

	private static void start(Context ctx, OpenFeintSettings settings, boolean login) {
		context = ctx;
		loggedIn = login;
		Log.i("OpenFeint", "initialize name=" + settings.name + " appId=" + settings.appId + " settings=" + settings.settings + " loggedIn=" + login);
	}

	public static boolean isUserLoggedIn() {
		return loggedIn;
	}

	/** The context given to initialize, for the dashboard stand-in. */
	public static Context getContext() {
		return context;
	}
}
