/*
 * A lazily created single instance holding one colour int. storeHex sets it and every getter reads
 * it, so storeHex must come first.
 */
package com.zendavel.utils;

import android.graphics.Color;

/**
 * Holds the last colour given as "#AARRGGBB" (or "#RRGGBB"). Game thread only.
 */
public class ColorConverter {

	private static ColorConverter instance = null;

	private int color;

	public static ColorConverter getInstance() {
		if (instance == null) {
			instance = new ColorConverter();
		}
		return instance;
	}

	public void storeHex(String hex) {
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse, leaving
		// color unchanged.
		color = Color.parseColor(hex);
	}

	public int getColorInt() {
		return color;
	}

	public int getRed() {
		return Color.red(color);
	}

	public int getGreen() {
		return Color.green(color);
	}

	public int getBlue() {
		return Color.blue(color);
	}
}
