package com.zendavel.graphics;

/**
 * A top-left corner. Without a size the centre is the corner itself; Graphic.GCoordinates
 * overrides the centre accessors with its width and height.
 */
public class Coordinates {

	public float mX;
	public float mY;

	public float getXCenter() {
		return mX;
	}

	public void setXCenter(float value) {
		mX = value;
	}

	public float getYCenter() {
		return mY;
	}

	public void setYCenter(float value) {
		mY = value;
	}

	public static boolean sameCoordinates(Coordinates a, Coordinates b) {
		return a.mX == b.mX && a.mY == b.mY;
	}
}
