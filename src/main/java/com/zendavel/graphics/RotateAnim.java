package com.zendavel.graphics;

/**
 * A timed turn from the current angle to a target, the short way round.
 */
public class RotateAnim {

	private float startAngle = 0;
	private float turn = 0; // signed degrees, -180..180
	private long startTime;
	private long duration; // ms
	private long frozenElapsed = -1; // ms of the turn done when frozen, -1 while running

	public void startRotation(float seconds, int targetAngle) {
		startAngle = getAngle();
		turn = ((targetAngle - startAngle) % 360 + 540) % 360 - 180;
		duration = Math.round(seconds * 1000);
		startTime = System.currentTimeMillis();
		frozenElapsed = -1;
	}

	public int getAngle() {
		long elapsed = frozenElapsed >= 0 ? frozenElapsed : System.currentTimeMillis() - startTime;
		float done = elapsed >= duration ? 1 : (float) elapsed / duration;
		return (Math.round(startAngle + turn * done) % 360 + 360) % 360;
	}

	public void freeze() {
		if (frozenElapsed < 0) frozenElapsed = System.currentTimeMillis() - startTime;
	}

	/** Goes on with the rest of the turn stopped by freeze() */
	public void resume() {
		if (frozenElapsed >= 0) {
			startTime = System.currentTimeMillis() - frozenElapsed;
			frozenElapsed = -1;
		}
	}
}
