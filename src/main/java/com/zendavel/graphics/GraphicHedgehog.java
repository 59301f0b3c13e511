/*
 * An enemy type that only supplies its sprite size, sheet position, color and type label; its
 * other behaviour comes from GraphicEnemy. Both constructors scale the sprite size and pass the
 * remaining arguments on unchanged, and the second one also passes boosterType.
 */
package com.zendavel.graphics;

import android.graphics.Bitmap;

import com.zendavel.android.R;
import com.zendavel.utils.Res;
import com.zendavel.utils.See;

public class GraphicHedgehog extends GraphicEnemy {

	private static final int spriteX = Res.getInt(R.integer.GraphicHedgehog_spriteX); 
	private static final int spriteY = Res.getInt(R.integer.GraphicHedgehog_spriteY);
	private static final int spriteWidth = Res.getInt(R.integer.GraphicHedgehog_spriteWidth);
	private static final int spriteHeight = Res.getInt(R.integer.GraphicHedgehog_spriteHeight);

	See see = new See("GraphicHedgeHog", false);

	public GraphicHedgehog(float scale,int border,int screenMaxWidth,int screenMaxHeight,float speed,int indicWidth,int indicHeight) {
		super(Math.round(spriteWidth*scale), Math.round(spriteHeight*scale), border, screenMaxWidth, screenMaxHeight, speed, indicWidth, indicHeight);

		// Set after super returns, so anything the parent constructor does with colorsRGB or type
		// sees the values those fields held before these lines.
		colorsRGB = new int[]{161, 96, 38};
		type = "hedgehog";
	}

	public GraphicHedgehog(float scale,int border,int screenMaxWidth,int screenMaxHeight,float speed,int indicWidth,int indicHeight,
			int boosterType) {

		super(Math.round(spriteWidth*scale), Math.round(spriteHeight*scale), border, screenMaxWidth, screenMaxHeight, speed, indicWidth, indicHeight,boosterType);
		colorsRGB = new int[]{161, 96, 38};
		type = "hedgehog";
	}

	public static Bitmap getBitmap(Bitmap spriteSheet, float scale) {
		// The crop rectangle is the unscaled sprite rectangle times scale, rounded.
		return Bitmap.createBitmap(spriteSheet,
				Math.round(spriteX*scale), Math.round(spriteY*scale), Math.round(spriteWidth*scale), Math.round(spriteHeight*scale));
	}
}
