/*
 * Drives the grub's head. move shifts its center and clamps it to the play area. rotate turns the
 * heading, through a RotateAnim, to the angle of the vector from the current center back to the
 * last recorded one. showBonus and getshowingBonus produce a fading score popup. initialise must
 * run first, because it creates the RotateAnim that rotate, getCurrentHeading and freeze use, and
 * sets the point rotate measures from.
 */
package com.zendavel.graphics;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.FloatMath;

import com.zendavel.android.R;
import com.zendavel.utils.Positionning;
import com.zendavel.utils.Res;

public class GraphicGrubHead extends Graphic {

	private static final int spriteX = Res.getInt(R.integer.GraphicGrubHead_spriteX); 
	private static final int spriteY = Res.getInt(R.integer.GraphicGrubHead_spriteY);
	private static final int spriteX4 = Res.getInt(R.integer.GraphicGrubHead_spriteX4);
	private static final int spriteY4 = Res.getInt(R.integer.GraphicGrubHead_spriteY4); // for the four levels, see the png file
	private static final int spriteWidth = Res.getInt(R.integer.GraphicGrubHead_spriteWidth);
	private static final int spriteHeight = Res.getInt(R.integer.GraphicGrubHead_spriteHeight);
	private static final int spriteWidth4 = Res.getInt(R.integer.GraphicGrubHead_spriteWidth4);
	private static final int spriteHeight4 = Res.getInt(R.integer.GraphicGrubHead_spriteHeight4);

	public static int[] colorsRGB = { 255, 109, 0 }; // orange

	private RotateAnim rotationAnim; 
	protected float mLastX;
	protected float mLastY;
	protected float lastRotationHead = 0;

	public long timeToStopShowingBonus = 0;
	
    public final Paint mPaintBonus = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float bonusTextSizeBegin;
    public float bonusTextSizeEnd;
	public static final int showBonusTime = 1000; // shows the bonus for 1 sec
	public int currentBonusScore;
	public float currentBonusX;
	public float currentBonusY;
	

	public static final Bitmap getBitmap(Bitmap spriteSheet, float scale) {
		return Bitmap.createBitmap(spriteSheet,
				Math.round(spriteX*scale), Math.round(spriteY*scale), Math.round(spriteWidth*scale), Math.round(spriteHeight*scale));
	}
	
	public static final Bitmap getBitmap4(Bitmap spriteSheet, float scale) {
		return Bitmap.createBitmap(spriteSheet,
				Math.round(spriteX4*scale), Math.round(spriteY4*scale), Math.round(spriteWidth4*scale), Math.round(spriteHeight4*scale));
	}

	public GraphicGrubHead(float scale) {
		// The size is the unscaled single sprite size times scale, rounded; the four-level sizes
		// only shape the bitmap from getBitmap4.
		super(Math.round(spriteWidth * scale), Math.round(spriteHeight   * scale));
	}

	public void initialise(int initialX, int initialY, Positionning positionning) {
		super.getCoordinates().setXCenter(initialX);
		super.getCoordinates().setYCenter(initialY);

		mLastX = initialX;
		mLastY = initialY;
		rotationAnim = new RotateAnim();

		bonusTextSizeBegin = positionning.dim(50);
		bonusTextSizeEnd = positionning.dim(60);
	}

	public void rotate() {

		final Graphic.GCoordinates coordHead = getCoordinates();

		float dx = mLastX - coordHead.getXCenter();
		float dy = mLastY - coordHead.getYCenter();
		// Straight-line distance between the current center and the last recorded one; dx and dy
		// point from the head back to that point.
		float dist = FloatMath.sqrt(dx * dx + dy * dy);

		float distanceBetweenElements = width / 2;

		if (dist > distanceBetweenElements) {

			// atan2 gives -180 to 180 degrees, and negative results are shifted by 360, so both
			// angles compared below lie between 0 and 360.
			float newAngleHead = (float) (Math.atan2(dy, dx) * 180 / Math.PI);
			float lastRotationHeadCopy = lastRotationHead;

			if (newAngleHead < 0) {
				newAngleHead = newAngleHead + 360f;
			}

			if (lastRotationHeadCopy < 0) {
				lastRotationHeadCopy = lastRotationHeadCopy + 360f;
			}

			float lastRotationAngle = Math.abs(lastRotationHeadCopy - newAngleHead);

			// careful: the raw difference may look like a rotation of almost 360 degrees
			// (e.g. previous rotation was -1 and now is 359), while it really is a tiny one:
			// a difference of 340 (350 to 10) is a turn of 20.
			if (lastRotationAngle > 180) {
				lastRotationAngle = 360 - lastRotationAngle;
			}

			// Turns of 14 degrees or less are ignored so that small wobbles do not restart the
			// animation. For example, 350 to 10 counts as 20, which rotates over 0.05 seconds.
			if ( lastRotationAngle > 14) {

				lastRotationHead = (int) newAngleHead;

				// The duration is 0.0025 per degree, so 160 gives 0.4.

				float rotateDuration = 0.0025f*lastRotationAngle;
				getCurrentHeading();

				rotationAnim.startRotation(rotateDuration, 
						Math.round(newAngleHead));

			}

			// The reference point only advances after a step beyond half the width, even when the
			// turn was too small to animate.
			mLastX = coordHead.getXCenter();
			mLastY = coordHead.getYCenter();

		}

	}


	/**
	 * Moves the head by the given offsets, keeping it within the given bounds
	 */
	public void move(float accelX, float accelY, int maximumX, int maximumY) {

		final Graphic.GCoordinates coordHead = getCoordinates();
		coordHead.setXCenter(coordHead.getXCenter() + accelX);
		coordHead.setYCenter(coordHead.getYCenter() + accelY);

		// We keep the sprite within the background
		if (coordHead.mX < -20) {
			coordHead.mX = -20;
		} else {
			if (coordHead.mX + width - 20 > maximumX) {
				coordHead.mX = maximumX - width + 20;		
			}
		}

		if (coordHead.mY < -20) {
			coordHead.mY = -20;
		} else {
			if (coordHead.mY + height - 20 > maximumY) {
				coordHead.mY = maximumY - height + 20;		
			}
		}

	}

	public int getCurrentHeading() {
		return rotationAnim.getAngle();
	}

	public void freeze() {
		rotationAnim.freeze();
	}
	
	public void showBonus(int bonusScore, int color) {
		currentBonusScore = bonusScore;
		currentBonusX = getCoordinates().getXCenter();
		currentBonusY = getCoordinates().getYCenter();
		// The popup stays at the position captured here while the head moves on, and it lasts
		// showBonusTime milliseconds from now.
		timeToStopShowingBonus = System.currentTimeMillis() + showBonusTime;
		mPaintBonus.setColor(color);
	}

	public String getshowingBonus() {
		// the more the text grows, the less the Alpha is
		
		// alpha value is between 0 (invisible) and 255 (opaque).
		int remainingTime = (int) (timeToStopShowingBonus - System.currentTimeMillis());
		// Alpha falls linearly with the remaining time, so 500 ms left gives 127.
		int alpha = remainingTime * 255 / showBonusTime;
		mPaintBonus.setAlpha(alpha);
		
		float elapsedTime = (timeToStopShowingBonus - System.currentTimeMillis());
		// The size is begin minus a share of (end - begin) proportional to the remaining time.
		// With 50 and 60 and 500 ms left, textSize is -5 and the size is 45.
		int textSize = -Math.round(elapsedTime*(bonusTextSizeEnd-bonusTextSizeBegin)/showBonusTime);
		mPaintBonus.setTextSize(bonusTextSizeBegin+textSize);
		
		// Negative scores are shown as a separate minus sign and their absolute value, so -250
		// becomes "- 250".
		return currentBonusScore >= 0 ? "+ " + String.valueOf(currentBonusScore) : "- " + String.valueOf(Math.abs(currentBonusScore));
		
	}
}
