package com.zendavel.utils;

import android.util.Log;

/**
 * Debug log of one class, written only when switched on.
 */
public class See {

	private final String tag;
	private final boolean on;

	public See(String tag, boolean on) {
		this.tag = tag;
		this.on = on;
	}

	public void i(String message) {
		if (on) Log.i(tag, message);
	}
}
