/*
 * A brown enemy whose box is its sprite size, read from integer resources, times scale. Both
 * constructors hand that box to GraphicEnemy, which places the bug off border and aims it. They
 * then set its colour and the type "bug", and the second constructor also passes boosterType.
 * getBitmap crops the same scaled rectangle, so the sheet it gets must be drawn at that same
 * scale.
 */
package com.zendavel.graphics;

import android.graphics.Bitmap;

import com.zendavel.android.R;
import com.zendavel.utils.Res;

public class GraphicBug extends GraphicEnemy {

	private static final int spriteX = Res.getInt(R.integer.GraphicBug_spriteX);
	private static final int spriteY = Res.getInt(R.integer.GraphicBug_spriteY);
	private static final int spriteWidth = Res.getInt(R.integer.GraphicBug_spriteWidth);
	private static final int spriteHeight = Res.getInt(R.integer.GraphicBug_spriteHeight);

	public GraphicBug(float scale,int border,int screenMaxWidth,int screenMaxHeight,float speed,int indicWidth,int indicHeight) {
		// Rounded, so a 40 px sprite at scale 1.5 gives a 60 px box.
		super(Math.round(spriteWidth*scale), Math.round(spriteHeight*scale), border, screenMaxWidth, screenMaxHeight, speed, indicWidth, indicHeight);
		colorsRGB = new int[]{161, 96, 38};
		type = "bug";
	}

	/**
	 * Same as above, with boosterType also passed to GraphicEnemy.
	 */
	public GraphicBug(float scale,int border,int screenMaxWidth,int screenMaxHeight,float speed,int indicWidth,int indicHeight,
			int boosterType) {
		super(Math.round(spriteWidth*scale), Math.round(spriteHeight*scale), border, screenMaxWidth, screenMaxHeight, speed, indicWidth, indicHeight,boosterType);
		colorsRGB = new int[]{161, 96, 38};
		type = "bug";
	}

	public static Bitmap getBitmap(Bitmap spriteSheet, float scale) {
		return Bitmap.createBitmap(spriteSheet,
				Math.round(spriteX*scale), Math.round(spriteY*scale), Math.round(spriteWidth*scale), Math.round(spriteHeight*scale));
	}
}
