package com.zendavel.graphics;

import com.zendavel.Main;
import com.zendavel.utils.Collisions;
import com.zendavel.utils.ColorConverter;
import com.zendavel.utils.DataBase;
import com.zendavel.utils.GameStats;
import com.zendavel.utils.ToolsMaths;

/**
 * An enemy comes in from just off one border (0 left, 1 right, 2 top, 3 bottom) and, once wholly
 * on screen, bounces off its edges. Its speed is in hundredths of the screen width per physics
 * step.
 */
public abstract class GraphicEnemy extends Graphic {

	public String type = "enemy";
	public int[] colorsRGB = { 161, 96, 38 };
	public int mStartBorder;
	public boolean onScreen = false;
	public GraphicIndic _gIndic;
	public boolean collisionResolved = false;

	// boosterType b > 0: the first 500 ms of every b secs of its life run at double speed
	private final int boosterType;
	private final long birth = System.currentTimeMillis();
	private final RotateAnim rotation = new RotateAnim();
	private int heading;

	public GraphicEnemy(int width, int height, int border, int screenMaxWidth, int screenMaxHeight, float speed, int indicWidth, int indicHeight) {
		this(width, height, border, screenMaxWidth, screenMaxHeight, speed, indicWidth, indicHeight, 0);
	}

	public GraphicEnemy(int width, int height, int border, int screenMaxWidth, int screenMaxHeight, float speed, int indicWidth, int indicHeight,
			int boosterType) {
		super(width, height);
		this.boosterType = boosterType;
		mStartBorder = border;
		_gIndic = new GraphicIndic(indicWidth, indicHeight);
		// just off its border, at a random place along it
		GCoordinates c = getCoordinates();
		c.mX = border == 0 ? -width : border == 1 ? screenMaxWidth : ToolsMaths.getRandomValue(Math.max(0, screenMaxWidth - width));
		c.mY = border == 2 ? -height : border == 3 ? screenMaxHeight : ToolsMaths.getRandomValue(Math.max(0, screenMaxHeight - height));
		mSpeed = new Speed();
		aim(mSpeed, border, speed * screenMaxWidth / 100);
		heading = heading(mSpeed);
		rotation.startRotation(0, heading);
		placeIndic(screenMaxWidth, screenMaxHeight);
	}

	public void update(int screenWidth, int screenHeight) {
		GCoordinates c = getCoordinates();
		if (!onScreen) {
			// heads in until wholly on screen, whatever collisions did
			if (mStartBorder < 2) mSpeed.setXDirection(mStartBorder == 0 ? 1 : -1);
			else mSpeed.setYDirection(mStartBorder == 2 ? 1 : -1);
		}
		float boost = boosterType > 0 && (System.currentTimeMillis() - birth) % (boosterType * 1000) < 500 ? 2 : 1;
		c.mX += mSpeed.getX() * mSpeed.getXDirection() * boost;
		c.mY += mSpeed.getY() * mSpeed.getYDirection() * boost;
		onScreen = onScreen || (c.mX >= 0 && c.mY >= 0 && c.mX + width <= screenWidth && c.mY + height <= screenHeight);
		// while coming in, only the edges beside its way in are walls
		bounce(this, screenWidth, screenHeight, onScreen || mStartBorder >= 2, onScreen || mStartBorder < 2);
		heading = steer(rotation, heading, mSpeed);
		if (!onScreen) placeIndic(screenWidth, screenHeight);
	}

	/**
	 * On the screen edge it comes in from, beside it; fainter (alpha 100) the farther it still
	 * is, up to alpha 255 as it comes wholly on screen.
	 */
	private void placeIndic(int screenWidth, int screenHeight) {
		GCoordinates c = getCoordinates(), i = _gIndic.getCoordinates();
		int w = _gIndic.width, h = _gIndic.height;
		i.mX = mStartBorder == 0 ? 0 : mStartBorder == 1 ? screenWidth - w : Math.max(0, Math.min(c.getXCenter() - w / 2f, screenWidth - w));
		i.mY = mStartBorder == 2 ? 0 : mStartBorder == 3 ? screenHeight - h : Math.max(0, Math.min(c.getYCenter() - h / 2f, screenHeight - h));
		float outside = mStartBorder == 0 ? -c.mX / width : mStartBorder == 1 ? (c.mX + width - screenWidth) / width
				: mStartBorder == 2 ? -c.mY / height : (c.mY + height - screenHeight) / height;
		_gIndic.mPaint.setAlpha(Math.round(255 - 155 * Math.max(0, Math.min(outside, 1))));
	}

	/** 0..359, turning smoothly after each change of direction */
	public int getHeading() {
		return rotation.getAngle();
	}

	public void freeze() {
		rotation.freeze();
	}

	public void resumeRotation() {
		rotation.resume();
	}

	/**
	 * Scores 100 times the combo of this invincibility, which then grows by one.
	 */
	public void killed(GraphicGrubHead head) {
		GameStats.getInstance().addEnemiesKilled();
		GameStats.getInstance().removeEnemyOnscreen();
		int bonus = 100 * Main.p.enemyCombo++;
		GameStats.getInstance().modifyScore(bonus, false);
		ColorConverter.getInstance().storeHex(DataBase.getInstance().getThemeEnemyPointsColor());
		head.showBonus(bonus, ColorConverter.getInstance().getColorInt());
	}

	public void checkCollisionApple(GraphicApple apple) {
		if (apple.visible && ToolsMaths.checkCollision(this, apple)) Collisions.collisionApple(apple, getCoordinates(), getSpeed());
	}

	/**
	 * Sets speed v heading in from border, 15 to 60 degrees off straight in, to a random side.
	 */
	static void aim(Speed s, int border, float v) {
		double angle = Math.toRadians(15 + ToolsMaths.getRandomValue(45));
		float in = (float) (v * Math.cos(angle)), side = (float) (v * Math.sin(angle));
		int sideDirection = ToolsMaths.getRandomValue(1) * 2 - 1;
		boolean across = border < 2;
		s.setX(across ? in : side);
		s.setY(across ? side : in);
		s.setXDirection(across ? (border == 0 ? 1 : -1) : sideDirection);
		s.setYDirection(across ? sideDirection : (border == 2 ? 1 : -1));
	}

	/** Keeps g inside the screen on the given axes, turning it back from the edge it reached */
	static void bounce(Graphic g, int screenWidth, int screenHeight, boolean alongX, boolean alongY) {
		GCoordinates c = g.getCoordinates();
		Speed s = g.getSpeed();
		if (alongX && c.mX < 0) { c.mX = 0; s.setXDirection(1); }
		if (alongX && c.mX + g.width > screenWidth) { c.mX = screenWidth - g.width; s.setXDirection(-1); }
		if (alongY && c.mY < 0) { c.mY = 0; s.setYDirection(1); }
		if (alongY && c.mY + g.height > screenHeight) { c.mY = screenHeight - g.height; s.setYDirection(-1); }
	}

	/**
	 * As the grub head's: the angle (0..359) pointing back along the way it goes, so that
	 * heading - 90 turns an upward-facing sprite its way.
	 */
	static int heading(Speed s) {
		double angle = Math.toDegrees(Math.atan2(-s.getY() * s.getYDirection(), -s.getX() * s.getXDirection()));
		return ((int) Math.round(angle) + 360) % 360;
	}

	/** Turns r to the heading of s when it changed, the short way at 0.0025 sec per degree */
	static int steer(RotateAnim r, int current, Speed s) {
		int target = heading(s);
		if (target != current) r.startRotation(0.0025f * Math.abs(((target - r.getAngle()) % 360 + 540) % 360 - 180), target);
		return target;
	}
}
