/*
 * An enemy type defined only by its sprite size, sheet position, color and the type label "wolf";
 * its other logic comes from GraphicEnemy. The constructor taking boosterType differs only in
 * passing that value on.
 */
package com.zendavel.graphics;

import android.graphics.Bitmap;

import com.zendavel.android.R;
import com.zendavel.utils.Res;
import com.zendavel.utils.See;

public class GraphicWolf extends GraphicEnemy {

	private static final int spriteX = Res.getInt(R.integer.GraphicWolf_spriteX); 
	private static final int spriteY = Res.getInt(R.integer.GraphicWolf_spriteY);
	private static final int spriteWidth = Res.getInt(R.integer.GraphicWolf_spriteWidth);
	private static final int spriteHeight = Res.getInt(R.integer.GraphicWolf_spriteHeight);

	See see = new See("GraphicWolf", false);

	public GraphicWolf(float scale,int border,int screenMaxWidth,int screenMaxHeight,float speed,int indicWidth,int indicHeight) {
		super(Math.round(spriteWidth*scale), Math.round(spriteHeight*scale), border, screenMaxWidth, screenMaxHeight, speed, indicWidth, indicHeight);

		// Assigned after the parent constructor has returned, replacing whatever colorsRGB and
		// type held at that point.
		colorsRGB = new int[]{161, 96, 38};

		type = "wolf";

	}

	public GraphicWolf (float scale,int border,int screenMaxWidth,int screenMaxHeight,float speed,int indicWidth,int indicHeight,
			int boosterType){ 

		super(Math.round(spriteWidth*scale), Math.round(spriteHeight*scale), border, screenMaxWidth, screenMaxHeight, speed, indicWidth, indicHeight,boosterType);
		colorsRGB = new int[]{161, 96, 38};
		type = "wolf";
	}

	public static Bitmap getBitmap(Bitmap spriteSheet, float scale) {
		// Position and size from the integer resources are scaled and rounded, so at scale 2 a
		// sprite 32 wide is cut 64 wide.
		return Bitmap.createBitmap(spriteSheet,
				Math.round(spriteX*scale), Math.round(spriteY*scale), Math.round(spriteWidth*scale), Math.round(spriteHeight*scale));
	}
}
