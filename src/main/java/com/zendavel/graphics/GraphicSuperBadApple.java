package com.zendavel.graphics;

import android.graphics.Bitmap;

import com.zendavel.android.R;
import com.zendavel.utils.Res;

/**
 * Times itself as the super apple does (8 secs visible, 30 secs between two), with its own sprite.
 */
public class GraphicSuperBadApple extends GraphicSuperApple {

	private static final int spriteX = Res.getInt(R.integer.GraphicSuperBadApple_spriteX);
	private static final int spriteY = Res.getInt(R.integer.GraphicSuperBadApple_spriteY);

	public GraphicSuperBadApple(float scale) {
		super(scale);
	}

	public static Bitmap getBitmap(Bitmap spriteSheet, float scale) {
		return Bitmap.createBitmap(spriteSheet, Math.round(spriteX*scale), Math.round(spriteY*scale), Math.round(spriteWidth*scale), Math.round(spriteHeight*scale));
	}
}
