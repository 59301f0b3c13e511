/*
 * A scoring apple whose next one is scheduled with no wait. It is cropped from the sprite sheet at
 * its own position, using the parent's sprite size.
 */
package com.zendavel.graphics;

import android.graphics.Bitmap;

import com.zendavel.android.R;
import com.zendavel.utils.Res;

public class GraphicGoodApple extends GraphicApple {

	public static int[] colorsRGB = { 194, 192, 0 }; // golden

	private static final int spriteX = Res.getInt(R.integer.GraphicGoodApple_spriteX);
	private static final int spriteY = Res.getInt(R.integer.GraphicGoodApple_spriteY);

	public static final int scoreMultiplier = 10;

	public static final int firstWaitingTimeBeforeNext = 1000*2; // wait 2 seconds before the first one appears

	public static final int waitingTimeBeforeNext = 0; // this one will appear immediatly

	public GraphicGoodApple(float scale) {
		super(scale);
	}

	public static Bitmap getBitmap(Bitmap spriteSheet, float scale) {
		// The crop rectangle is the unscaled sprite rectangle multiplied by scale and rounded;
		// Bitmap.createBitmap throws if it falls outside the sheet.
		return Bitmap.createBitmap(spriteSheet, Math.round(spriteX*scale), Math.round(spriteY*scale), Math.round(spriteWidth*scale), Math.round(spriteHeight*scale));
	}
	
	public void prepareNextApple() {
		super.prepareNextApple(waitingTimeBeforeNext);
	}



}
