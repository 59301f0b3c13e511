package com.zendavel.utils;

import android.content.res.Resources;

/**
 * Scales design units (dp on a 320 dp wide screen) to pixels of this screen's width.
 */
public class Positionning {

	private final float pixelsPerUnit;

	public Positionning(Resources res) {
		pixelsPerUnit = res.getDisplayMetrics().widthPixels / 320f;
	}

	public float dim(int units) {
		return units * pixelsPerUnit;
	}
}
