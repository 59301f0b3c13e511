/*
 * Creates one shared instance on the first getInstance call, ignoring the context argument, and
 * reports the device maker from Build.
 */
package com.zendavel.api;

import android.content.Context;
import android.os.Build;

/**
 * Device facts read through one place.
 */
public class SupportFactory {

	private static SupportFactory instance;

	public static SupportFactory getInstance(Context context) {
		if (instance == null) instance = new SupportFactory();
		return instance;
	}

	public String getBuildManufacturer() {
		return Build.MANUFACTURER;
	}
}
