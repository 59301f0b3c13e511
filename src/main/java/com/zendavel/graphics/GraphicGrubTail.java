/*
 * One body segment of the grub, following the head or the segment ahead of it. move pulls its
 * center toward the given point until a spacing is kept. calculateInterpolation works out the same
 * target without moving and stores it as a top-left position. Distances use the sum of absolute x
 * and y differences rather than a straight line.
 */
package com.zendavel.graphics;

import android.graphics.Bitmap;

import com.zendavel.android.R;
import com.zendavel.utils.Res;

public class GraphicGrubTail extends Graphic {

	private static final int spriteX = Res.getInt(R.integer.GraphicGrubTail_spriteX); 
	private static final int spriteY = Res.getInt(R.integer.GraphicGrubTail_spriteY);
	private static final int spriteX4 = Res.getInt(R.integer.GraphicGrubTail_spriteX4);
	private static final int spriteY4 = Res.getInt(R.integer.GraphicGrubTail_spriteY4); // for the four levels, see the png file
	private static final int spriteWidth = Res.getInt(R.integer.GraphicGrubTail_spriteWidth);
	private static final int spriteHeight = Res.getInt(R.integer.GraphicGrubTail_spriteHeight);

	public static final int tailInitSize = 3;
	public static int[] colorsRGB = { 255, 109, 0 }; // orange

	public float interpolationX = 0f;
	public float interpolationY = 0f;
	private boolean previousCalculationMoved = false;
	
	public static Bitmap getBitmap(Bitmap spriteSheet, float scale) {
		return Bitmap.createBitmap(spriteSheet,
				Math.round(spriteX*scale), Math.round(spriteY*scale), Math.round(spriteWidth*scale), Math.round(spriteHeight*scale));
	}
	
	public static Bitmap getBitmap4(Bitmap spriteSheet, float scale) {
		// Uses the normal sprite size; only the sheet position differs for the four-level image.
		return Bitmap.createBitmap(spriteSheet,
				Math.round(spriteX4*scale), Math.round(spriteY4*scale), Math.round(spriteWidth*scale), Math.round(spriteHeight*scale));
	}
	
	public GraphicGrubTail(float scale) {
		super(Math.round(spriteWidth * scale), Math.round(spriteHeight   * scale));
	}
	
	public void move(float[] doodleHeadOrLastDoodleTail, int distanceBetweenElements) {
		float doodlePosX = super.getCoordinates().getXCenter(); 
		float doodlePosY = super.getCoordinates().getYCenter();
		
		float distX = doodleHeadOrLastDoodleTail[0]-doodlePosX;
		float distY = doodleHeadOrLastDoodleTail[1]-doodlePosY;
		
		// Example: with distX 30, distY 0 and a spacing of 10, the norm is 30 and distX shrinks to
		// 20. The half step below then moves the tail 10, leaving it 20 away. Each call closes
		// half the gap beyond the spacing.
		final float norm = Math.abs(distX)+Math.abs(distY);
		if (norm>distanceBetweenElements) {
			
			distX -= (1.0/norm) * distX * distanceBetweenElements;
			distY -= (1.0/norm) * distY * distanceBetweenElements;
			
			// reposition doodleTail
			super.getCoordinates().setXCenter((float) (doodlePosX+distX*0.5));
			super.getCoordinates().setYCenter((float) (doodlePosY+distY*0.5));
			
			previousCalculationMoved = true;
		} else {
			previousCalculationMoved = false;
		}
		
	}
	
	public void calculateInterpolation(float[] previousDoodleTail , float distanceBetweenElements, float alpha) {
		float doodlePosX = super.getCoordinates().getXCenter(); 
		float doodlePosY = super.getCoordinates().getYCenter();
		
		float distX = previousDoodleTail[0]-doodlePosX;
		float distY = previousDoodleTail[1]-doodlePosY;
		
		final float norm = Math.abs(distX)+Math.abs(distY);
		
		if (norm>distanceBetweenElements) {
			// the position the physics step would give
			distX -= (1.0/norm) * distX * distanceBetweenElements;
			distY -= (1.0/norm) * distY * distanceBetweenElements;
			final float physicsPositionX = (float) (doodlePosX + distX*0.5);
			final float physicsPositionY = (float) (doodlePosY + distY*0.5);
			
			// Converted from center to top-left with the same integer halving of width and height
			// that GCoordinates uses.
			this.interpolationX = physicsPositionX-width/2;
			this.interpolationY = physicsPositionY-height/2;
		} else {
			// Within the spacing the tail does not move, so its current top-left is used.
			this.interpolationX = getCoordinates().mX;
			this.interpolationY = getCoordinates().mY;
		}
	}
	
}
