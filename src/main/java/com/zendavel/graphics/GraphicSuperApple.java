/*
 * Adds a display timeout and a 30 s gap to GraphicApple, cropping its own sprite position but at
 * GraphicApple's sprite size. Each updatePhysics runs the base step first, then uses
 * timeToHideApple, where 0 means not armed. The first visible step arms it, and the step that
 * passes it sets it back to 0 and sets appleDying, so the next showing arms a fresh deadline.
 */
package com.zendavel.graphics;

import android.graphics.Bitmap;

import com.zendavel.android.R;
import com.zendavel.utils.Res;

public class GraphicSuperApple extends GraphicApple {

	private static final int spriteX = Res.getInt(R.integer.GraphicSuperApple_spriteX);
	private static final int spriteY = Res.getInt(R.integer.GraphicSuperApple_spriteY);

	public static final int waitingTimeBeforeNext = 1000*30; // = 30 secs

	public GraphicSuperApple(float scale) {
		super(scale);
	}

	public static Bitmap getBitmap(Bitmap spriteSheet, float scale) {
		return Bitmap.createBitmap(spriteSheet, Math.round(spriteX*scale), Math.round(spriteY*scale), Math.round(spriteWidth*scale), Math.round(spriteHeight*scale));
	}

	/**
	 * As GraphicBadApple: visible for 8 secs, then it dies, and the next one is scheduled once it
	 * has shrunk to zoom 1.
	 */
	public void updatePhysics() {

		super.updatePhysics();

		if (appleDying) {
			if (getZoom() == 1) {
				prepareNextApple(waitingTimeBeforeNext);
			}
		} else if (visible) {
			if (timeToHideApple == 0) {
				timeToHideApple = System.currentTimeMillis() + 1000*8;
			} else if (System.currentTimeMillis() > timeToHideApple) {
				timeToHideApple = 0;
				appleDying = true;
			}
		}
	}

	public void prepareNextApple() {
		super.prepareNextApple(waitingTimeBeforeNext);
	}
}
