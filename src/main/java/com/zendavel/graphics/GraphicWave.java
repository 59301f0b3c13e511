package com.zendavel.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zendavel.android.R;
import com.zendavel.utils.Res;

/**
 * A band across the top of the screen that slowly comes down and goes back up while the game
 * runs. Time spent paused does not count.
 */
public class GraphicWave {

	private static final int spriteX = Res.getInt(R.integer.GraphicWave_spriteX);
	private static final int spriteY = Res.getInt(R.integer.GraphicWave_spriteY);
	private static final int spriteWidth = Res.getInt(R.integer.GraphicWave_spriteWidth);
	private static final int spriteHeight = Res.getInt(R.integer.GraphicWave_spriteHeight);

	private static final int period = 20 * 1000; // ms to come down and go back up

	private final int height;
	private float depth = 0; // lowest top of the band
	private Bitmap bitmap;
	private long startTime;
	private long pausedAt; // 0 while running

	public GraphicWave(float scale) {
		height = Math.round(spriteHeight * scale);
		// still until the game starts or resumes
		startTime = pausedAt = System.currentTimeMillis();
	}

	/**
	 * Crops the wave from the sprite sheet and stretches it to the screen width. At its lowest
	 * the band's top is 15 % of the screen height down.
	 */
	public void loadRessources(Bitmap spriteSheet, float scale, int screenWidth, int screenHeight) {
		Bitmap wave = Bitmap.createBitmap(spriteSheet,
				Math.round(spriteX*scale), Math.round(spriteY*scale), Math.round(spriteWidth*scale), Math.round(spriteHeight*scale));
		bitmap = Bitmap.createScaledBitmap(wave, Math.max(1, screenWidth), height, true);
		depth = 0.15f * screenHeight;
	}

	/**
	 * The band's top: half the band above the screen at the start, then down to depth and back
	 * up over each period, as a cosine.
	 */
	public float getPositionY() {
		long elapsed = (pausedAt != 0 ? pausedAt : System.currentTimeMillis()) - startTime;
		float down = (float) (1 - Math.cos(2 * Math.PI * elapsed / period)) / 2;
		return -height / 2f + (height / 2f + depth) * down;
	}

	public int getHeight() {
		return height;
	}

	public void Draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, getPositionY(), null);
	}

	public void onGameStart() {
		startTime = System.currentTimeMillis();
		pausedAt = 0;
	}

	public void onGamePause() {
		if (pausedAt == 0) pausedAt = System.currentTimeMillis();
	}

	public void onGameResume() {
		if (pausedAt != 0) {
			startTime += System.currentTimeMillis() - pausedAt;
			pausedAt = 0;
		}
	}

	/** The wave stays still behind the game-over screen */
	public void onGameStop() {
		onGamePause();
	}
}
