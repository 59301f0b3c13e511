package com.zendavel.utils;

import com.zendavel.graphics.Graphic;
import com.zendavel.graphics.GraphicApple;
import com.zendavel.graphics.GraphicEnemy;
import com.zendavel.graphics.GraphicLadybug;

public class Collisions {

	/**
	 * Pushes the apple straight away from the mover's centre by the mover's step (at least 1 px),
	 * keeping it on screen.
	 */
	public static void collisionApple(GraphicApple apple, Graphic.GCoordinates mover, Graphic.Speed speed) {
		float dx = apple.getCoordinates().getXCenter() - mover.getXCenter();
		float dy = apple.getCoordinates().getYCenter() - mover.getYCenter();
		float distance = (float) Math.hypot(dx, dy);
		if (distance == 0) {
			dx = 1;
			distance = 1;
		}
		float step = Math.max(1, (float) Math.hypot(speed.getX(), speed.getY()));
		apple.moveBy(dx / distance * step, dy / distance * step);
	}

	public static void collisionAnimatedGraphics(GraphicEnemy a, GraphicEnemy b) {
		separate(a, b, true);
		a.collisionResolved = true;
		b.collisionResolved = true;
	}

	public static void collisionLadybug(GraphicLadybug ladybug, GraphicEnemy enemy) {
		separate(enemy, ladybug, false);
	}

	/**
	 * On the axis where their centres are farther apart, a heads away from b (and b away from a
	 * when both move).
	 */
	private static void separate(Graphic a, Graphic b, boolean both) {
		float dx = a.getCoordinates().getXCenter() - b.getCoordinates().getXCenter();
		float dy = a.getCoordinates().getYCenter() - b.getCoordinates().getYCenter();
		if (Math.abs(dx) >= Math.abs(dy)) {
			a.getSpeed().setXDirection(dx < 0 ? -1 : 1);
			if (both) b.getSpeed().setXDirection(dx < 0 ? 1 : -1);
		} else {
			a.getSpeed().setYDirection(dy < 0 ? -1 : 1);
			if (both) b.getSpeed().setYDirection(dy < 0 ? 1 : -1);
		}
	}
}
