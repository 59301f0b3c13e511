package com.zendavel.utils;

import com.zendavel.graphics.Graphic;

public class ToolsMaths {

	/**
	 * Each graphic is a circle on its centre with a radius of 0.4 times the smaller side of its
	 * box; they collide when the circles overlap.
	 */
	public static boolean checkCollision(Graphic a, Graphic b) {
		float dx = a.getCoordinates().getXCenter() - b.getCoordinates().getXCenter();
		float dy = a.getCoordinates().getYCenter() - b.getCoordinates().getYCenter();
		float radii = 0.4f * (Math.min(a.width, a.height) + Math.min(b.width, b.height));
		return dx * dx + dy * dy < radii * radii;
	}

	/**
	 * The multiple of step nearest angle (taken modulo 360), never above the last multiple of
	 * step within 0..360. With step 8, 359 gives 360 and 3 gives 0.
	 */
	public static int roundX(int angle, int step) {
		int a = (angle % 360 + 360) % 360;
		return Math.min(Math.round(a / (float) step) * step, 360 / step * step);
	}

	/** 0..max inclusive */
	public static int getRandomValue(int max) {
		return (int) (Math.random() * (max + 1));
	}
}
