package com.zendavel.utils;

import android.content.Context;
import android.util.Log;

/**
 * Error log tagged with the application's package.
 */
public class Logger {

	public static void e(Context ctx, String message, String value) {
		Log.e(ctx == null ? "ZendaVel" : ctx.getPackageName(), message + ": " + value);
	}
}
