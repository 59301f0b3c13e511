package com.zendavel.graphics;

import com.zendavel.android.R;
import com.zendavel.utils.Res;
import com.zendavel.utils.ToolsMaths;

/**
 * An apple that shows after a delay at a random place, grows in from zoom 1 to zoomMax and, when
 * dying, shrinks back to 1. Its timers run on the clock, so a pause does not stop them.
 */
public abstract class GraphicApple extends Graphic {

	static final int spriteWidth = Res.getInt(R.integer.GraphicApple_spriteWidth);
	static final int spriteHeight = Res.getInt(R.integer.GraphicApple_spriteHeight);

	private static final int zoomTime = 300; // ms to grow in, and to shrink while dying

	public final int zoomMax = 4;
	public boolean visible = false;
	protected boolean appleDying = false;
	protected long timeToHideApple = 0;

	private long timeToShowApple = 0; // 0 when no apple is waiting
	private long zoomStart;
	private boolean shrinking = false;
	private int frozenZoom = 0; // the zoom shown while frozen, 0 when running
	private int screenWidth;
	private int screenHeight;

	public GraphicApple(float scale) {
		super(Math.round(spriteWidth * scale), Math.round(spriteHeight * scale));
	}

	public void initScreen(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * Hides the apple; it shows delayMs later, wholly on screen.
	 */
	public void prepareNextApple(int delayMs) {
		visible = false;
		appleDying = false;
		timeToHideApple = 0;
		timeToShowApple = System.currentTimeMillis() + delayMs;
	}

	public void updatePhysics() {
		long now = System.currentTimeMillis();
		frozenZoom = 0;
		if (!visible && timeToShowApple != 0 && now >= timeToShowApple) {
			timeToShowApple = 0;
			getCoordinates().mX = ToolsMaths.getRandomValue(Math.max(0, screenWidth - width));
			getCoordinates().mY = ToolsMaths.getRandomValue(Math.max(0, screenHeight - height));
			visible = true;
			zoomStart = now;
		}
		if (appleDying != shrinking) {
			shrinking = appleDying;
			zoomStart = now;
		}
	}

	/**
	 * 1..zoomMax: grows by one step every zoomTime / (zoomMax - 1) ms after showing, and shrinks
	 * the same way once dying.
	 */
	public int getZoom() {
		if (frozenZoom != 0) return frozenZoom;
		long elapsed = Math.min(System.currentTimeMillis() - zoomStart, zoomTime);
		int steps = (int) ((zoomMax - 1) * elapsed / zoomTime);
		return shrinking ? zoomMax - steps : 1 + steps;
	}

	/** Keeps the zoom shown until the next updatePhysics */
	public void freeze() {
		frozenZoom = getZoom();
	}

	public float getCornerX(int bitmapWidth) {
		return getCoordinates().getXCenter() - bitmapWidth / 2f;
	}

	public float getCornerY(int bitmapHeight) {
		return getCoordinates().getYCenter() - bitmapHeight / 2f;
	}

	/** Moves it, staying inside the screen given to initScreen */
	public void moveBy(float dx, float dy) {
		getCoordinates().mX = Math.max(0, Math.min(getCoordinates().mX + dx, screenWidth - width));
		getCoordinates().mY = Math.max(0, Math.min(getCoordinates().mY + dy, screenHeight - height));
	}
}
