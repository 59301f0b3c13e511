package com.zendavel.graphics;

import android.graphics.Paint;

/**
 * The marker on the screen edge for an enemy that is not wholly on screen yet. GraphicEnemy
 * places it and sets its alpha.
 */
public class GraphicIndic extends Graphic {

	public final Paint mPaint = new Paint();

	public GraphicIndic(int width, int height) {
		super(width, height);
	}
}
