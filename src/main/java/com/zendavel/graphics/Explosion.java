package com.zendavel.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Square particles flying out from a point at random angles and speeds, fading out over
 * lifeTime updates. A particle that leaves the bounds dies at once.
 */
public class Explosion {

	private static final int lifeTime = 20; // updates: 0.8 sec at 25 physics steps a second

	private final float[] x, y, speedX, speedY;
	private final boolean[] dead;
	private final int size;
	private final Paint paint = new Paint();
	private int age = 0;

	public Explosion(int particles, int x, int y, int r, int g, int b, int size) {
		this.x = new float[particles];
		this.y = new float[particles];
		speedX = new float[particles];
		speedY = new float[particles];
		dead = new boolean[particles];
		this.size = size;
		paint.setARGB(255, r, g, b);
		for (int i = 0; i < particles; i++) {
			double angle = Math.random() * 2 * Math.PI;
			// 0.2 to 0.8 of a particle's size per update
			double speed = size * (0.2 + Math.random() * 0.6);
			this.x[i] = x;
			this.y[i] = y;
			speedX[i] = (float) (Math.cos(angle) * speed);
			speedY[i] = (float) (Math.sin(angle) * speed);
		}
	}

	public boolean isAlive() {
		if (age >= lifeTime) return false;
		for (boolean d : dead) {
			if (!d) return true;
		}
		return false;
	}

	/**
	 * bounds may be null (a surface without a frame): particles then only fade.
	 */
	public void update(Rect bounds) {
		age++;
		for (int i = 0; i < x.length; i++) {
			x[i] += speedX[i];
			y[i] += speedY[i];
			if (bounds != null && !bounds.contains((int) x[i], (int) y[i])) dead[i] = true;
		}
	}

	public void draw(Canvas canvas) {
		if (!isAlive()) return;
		paint.setAlpha(255 * (lifeTime - age) / lifeTime);
		float half = size / 2f;
		for (int i = 0; i < x.length; i++) {
			if (!dead[i]) canvas.drawRect(x[i] - half, y[i] - half, x[i] + half, y[i] + half, paint);
		}
	}
}
