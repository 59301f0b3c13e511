/*
 * A penalty apple. Once visible, it stays for eight seconds and then starts dying. When its zoom
 * is back to 1, it schedules the next apple ten seconds later. It reuses the parent's sprite size
 * and only sets where its image sits on the sheet.
 */
package com.zendavel.graphics;

import android.graphics.Bitmap;

import com.zendavel.android.R;
import com.zendavel.utils.Res;

public class GraphicBadApple extends GraphicApple {

	public static int[] colorsRGB = { 194, 192, 0 }; // golden

	private static final int spriteX = Res.getInt(R.integer.GraphicBadApple_spriteX); 
	private static final int spriteY = Res.getInt(R.integer.GraphicBadApple_spriteY);

	public static final int score = -250;

	public static final int waitingTimeBeforeNext = 1000*10; // = 10 secs


	public GraphicBadApple(float scale) {
		super(scale);
	}

	/**
	 * Sprite coordinates are in unscaled sheet units, so with spriteX 100 and scale 1.5 the crop
	 * starts at x 150.
	 */
	public static Bitmap getBitmap(Bitmap spriteSheet, float scale) {
		return Bitmap.createBitmap(spriteSheet, Math.round(spriteX*scale), Math.round(spriteY*scale), Math.round(spriteWidth*scale), Math.round(spriteHeight*scale));
	}

	public void updatePhysics() {

		super.updatePhysics();

		if (appleDying) {
			if (getZoom() == 1) {
				prepareNextApple(waitingTimeBeforeNext);
			}
		} else {
			if (visible) {
				// Zero means no deadline has been set yet, so the first visible frame starts the
				// eight-second count and later frames only compare against it.
				if (timeToHideApple == 0) {
					timeToHideApple = System.currentTimeMillis() + 1000*8; // visible for 8 secs
				} else if (System.currentTimeMillis() > timeToHideApple) {
					timeToHideApple = 0;
					appleDying = true;
				}
			}
		}

	}

	public void prepareNextApple() {
		super.prepareNextApple(waitingTimeBeforeNext);
	}

}
