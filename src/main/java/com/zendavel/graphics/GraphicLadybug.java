package com.zendavel.graphics;

import android.graphics.Bitmap;

import com.zendavel.android.R;
import com.zendavel.utils.Res;
import com.zendavel.utils.ToolsMaths;

/**
 * Wanders on screen at half a hundredth of the screen width per physics step, bouncing off the
 * edges; the grub touching it becomes invincible.
 */
public class GraphicLadybug extends Graphic {

	private static final int spriteX = Res.getInt(R.integer.GraphicLadybug_spriteX);
	private static final int spriteY = Res.getInt(R.integer.GraphicLadybug_spriteY);
	private static final int spriteWidth = Res.getInt(R.integer.GraphicLadybug_spriteWidth);
	private static final int spriteHeight = Res.getInt(R.integer.GraphicLadybug_spriteHeight);

	public boolean visible = false;
	/** It may show once this many enemies have been placed since the start */
	public int nextApparition;

	private int screenWidth;
	private int screenHeight;
	private final RotateAnim rotation = new RotateAnim();
	private int heading;

	public GraphicLadybug(float scale) {
		super(Math.round(spriteWidth*scale), Math.round(spriteHeight*scale));
		mSpeed = new Speed();
	}

	public static Bitmap getBitmap(Bitmap spriteSheet, float scale) {
		return Bitmap.createBitmap(spriteSheet,
				Math.round(spriteX*scale), Math.round(spriteY*scale), Math.round(spriteWidth*scale), Math.round(spriteHeight*scale));
	}

	public void initScreen(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/** Hides it until 3 to 5 more enemies have been placed */
	public void notVisible(int enemiesSoFar) {
		visible = false;
		nextApparition = enemiesSoFar + 3 + ToolsMaths.getRandomValue(2);
	}

	/**
	 * Just inside the screen at a random place along border (0 left, 1 right, 2 top, 3 bottom),
	 * heading in.
	 */
	public void initPosition(int border) {
		GCoordinates c = getCoordinates();
		c.mX = border == 0 ? 0 : border == 1 ? screenWidth - width : ToolsMaths.getRandomValue(Math.max(0, screenWidth - width));
		c.mY = border == 2 ? 0 : border == 3 ? screenHeight - height : ToolsMaths.getRandomValue(Math.max(0, screenHeight - height));
		GraphicEnemy.aim(mSpeed, border, screenWidth / 200f);
		heading = GraphicEnemy.heading(mSpeed);
		rotation.startRotation(0, heading);
	}

	public void update(int screenWidth, int screenHeight) {
		getCoordinates().mX += mSpeed.getX() * mSpeed.getXDirection();
		getCoordinates().mY += mSpeed.getY() * mSpeed.getYDirection();
		GraphicEnemy.bounce(this, screenWidth, screenHeight, true, true);
		heading = GraphicEnemy.steer(rotation, heading, mSpeed);
	}

	public int getHeading() {
		return rotation.getAngle();
	}

	public void freeze() {
		rotation.freeze();
	}

	public void resumeRotation() {
		rotation.resume();
	}
}
