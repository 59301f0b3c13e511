/*
 * Drives the game's rules through the host from GameTest, and play() starts a game before each
 * test. Most tests hold host.lock() so the game thread cannot step the panel meanwhile, and each
 * host.step() runs the panel's physics once. panel and setPanel read and write panel fields by
 * name, and onHead puts a graphic on the grub head. Expectations rest on shared state in GameStats
 * and Main.p, so the steps within a test build on each other.
 */
package com.zendavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.zendavel.android.R;
import com.zendavel.graphics.GraphicApple;
import com.zendavel.graphics.GraphicBadApple;
import com.zendavel.graphics.GraphicEnemy;
import com.zendavel.graphics.GraphicLadybug;
import com.zendavel.utils.GameStats;
import com.zendavel.utils.ToolsMaths;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The rules the game rests on, run through the panel's physics with the game thread held. */
public class GameRulesTest extends GameTest {

	@Before
	public void play() {
		host.play();
	}

	/**
	 * A delay of 0 makes the apple due at once, so one update shows it.
	 */
	private void show(GraphicApple apple) {
		apple.prepareNextApple(0);
		apple.updatePhysics();
	}

	@Test
	public void applesScoreByTheTailLength() {
		synchronized (host.lock()) {
			String[] apples = { "_gBadApple", "_gSuperApple", "_gSuperBadApple" };
			// These are running totals, since the score is not reset within the loop: -250, then
			// -50, then -300.
			int[] scores = { -250, -250 + 4 * 50, -250 + 4 * 50 - 250 };
			for (int i = 0; i < apples.length; i++) {
				GraphicApple apple = host.panel(apples[i]);
				show(apple);
				host.onHead(apple);
				host.step();
				assertEquals(apples[i], scores[i], GameStats.getInstance().getScore());
				assertFalse(apple.visible);
			}
			assertEquals(3, Main.p._gGrubTail.size());
		}
	}

	@Test
	public void applesComeAfterTheirDelayAndZoomWithinRange() throws Exception {
		synchronized (host.lock()) {
			host.step();
			assertFalse(((GraphicApple) host.panel("_gGoodApple")).visible);
			assertFalse(((GraphicApple) host.panel("_gBadApple")).visible);
		}
		GraphicBadApple apple = host.panel("_gBadApple");
		// Due in 100 ms, the apple stays hidden on an immediate update and shows after 120 ms.
		apple.prepareNextApple(100);
		apple.updatePhysics();
		assertFalse(apple.visible);
		Thread.sleep(120);
		apple.updatePhysics();
		assertTrue(apple.visible);
		// Over about 400 ms the growing zoom stays within 1..zoomMax and then equals zoomMax.
		for (int i = 0; i < 5; i++) {
			assertTrue(apple.getZoom() >= 1 && apple.getZoom() <= apple.zoomMax);
			Thread.sleep(80);
		}
		assertEquals(apple.zoomMax, apple.getZoom());
		apple.updatePhysics(); // arms the 8 s timeout
		java.lang.reflect.Field hide = GraphicApple.class.getDeclaredField("timeToHideApple");
		hide.setAccessible(true);
		// Puts the deadline just past, so the next update starts the shrink without the 8 s wait.
		hide.set(apple, System.currentTimeMillis() - 1);
		apple.updatePhysics();
		for (int i = 0; i < 5 && apple.visible; i++) {
			apple.updatePhysics();
			assertTrue(apple.getZoom() >= 1 && apple.getZoom() <= apple.zoomMax);
			Thread.sleep(80);
		}
		apple.updatePhysics();
		assertFalse("shrunk to 1, the next one is due in 10 s", apple.visible);
	}

	@Test
	public void anEnemyCutsTheTailWhereItTouches() throws Exception {
		synchronized (host.lock()) {
			// the tail follows the head first: where the middle segment lands is found by one step
			float[] landed = new float[2];
			// Both rounds set the tail up the same way. Round 1 puts an enemy's centre where round
			// 0's middle segment landed, so the step makes the enemy touch that segment.
			for (int round = 0; round < 2; round++) {
				for (int i = 0; i < 3; i++) {
					host.onHead(Main.p._gGrubTail.get(i));
					// Spreads the segments 60, 120 and 180 px to the right of the head.
					Main.p._gGrubTail.get(i).getCoordinates().mX += 60 * (i + 1);
				}
				if (round == 1) {
					GraphicEnemy enemy = host.addEnemy();
					enemy.getCoordinates().setXCenter(landed[0]);
					enemy.getCoordinates().setYCenter(landed[1]);
				}
				host.step();
				if (round == 0) {
					landed[0] = Main.p._gGrubTail.get(1).getCoordinates().getXCenter();
					landed[1] = Main.p._gGrubTail.get(1).getCoordinates().getYCenter();
				}
			}
			// The cut at the middle segment leaves one segment, and the game goes on.
			assertEquals(1, Main.p._gGrubTail.size());
			assertEquals(Panel.MODE_TYPE.GAME, Main.p.MODE);
		}
	}

	@Test
	public void theLadybugGivesThreeSecondsOfInvincibility() throws Exception {
		synchronized (host.lock()) {
			GraphicLadybug ladybug = host.panel("_gLadybug");
			ladybug.visible = true;
			host.onHead(ladybug);
			host.step();
			host.idle();
			assertTrue(Main.p.invincible);
			assertFalse(ladybug.visible);
			assertEquals(View.VISIBLE, host.screen().getView().findViewById(R.id.sandglass_layout).getVisibility());
			long left = (Long) host.panel("timeToEndInvincibility") - System.currentTimeMillis();
			assertTrue(left > 2900 && left <= 3000);

			GraphicEnemy enemy = host.addEnemy();
			host.onHead(enemy);
			host.step();
			assertEquals(Panel.MODE_TYPE.GAME, Main.p.MODE);
			assertTrue(((List<?>) host.panel("_gEnemies")).isEmpty());
			assertEquals(1, GameStats.getInstance().getEnemiesKilled());
			assertEquals(100, GameStats.getInstance().getScore());
			// The combo started at 1, so killed scored 100 × 1 and raised it to 2.
			assertEquals(2, Main.p.enemyCombo);
			assertFalse(((List<?>) host.panel("_explosions")).isEmpty());

			// paused time does not count
			host.key(KeyEvent.KEYCODE_MENU);
			host.step();
			// The game stays paused for 1.5 s. Had that time counted, about 1.5 s or less would be
			// left, below the 2000 ms bound.
			Thread.sleep(1500);
			host.key(KeyEvent.KEYCODE_MENU);
			left = (Long) host.panel("timeToEndInvincibility") - System.currentTimeMillis();
			assertTrue("left " + left, left > 2000 && left <= 3000);

			// Expiring the deadline ends invincibility, resets the combo to 1 and hides the
			// sandglass.
			host.setPanel("timeToEndInvincibility", System.currentTimeMillis() - 1);
			host.step();
			host.idle();
			assertFalse(Main.p.invincible);
			assertEquals(1, Main.p.enemyCombo);
			assertEquals(View.GONE, host.screen().getView().findViewById(R.id.sandglass_layout).getVisibility());
		}
	}

	@Test
	public void enemiesComeInFromABorderAndBounceOffEachOther() throws Exception {
		synchronized (host.lock()) {
			// A value of 0 makes an enemy due at the next step.
			host.setPanel("timeToDrawEnemy", 0L);
			host.step();
			List<GraphicEnemy> enemies = host.panel("_gEnemies");
			assertEquals(1, enemies.size());
			GraphicEnemy a = enemies.get(0);
			assertFalse(a.onScreen);
			host.draw(); // with its indicator
			for (int i = 0; i < 200 && !a.onScreen; i++) {
				a.update(Main.p.getWidth(), Main.p.getHeight());
			}
			assertTrue(a.onScreen);

			// hedgehogs, wolves and bugs come in this theme; the ladybug once a few have come
			java.util.Set<String> types = new java.util.HashSet<String>();
			// Thirty forced spawns are enough for every enemy type to come and for the ladybug to
			// have shown.
			for (int i = 0; i < 30; i++) {
				host.setPanel("timeToDrawEnemy", 0L);
				host.step();
			}
			for (GraphicEnemy e : enemies) types.add(e.type);
			assertEquals("[bug, hedgehog, wolf]", new java.util.TreeSet<String>(types).toString());
			assertTrue(((GraphicLadybug) host.panel("_gLadybug")).visible);
			host.draw();
			assertEquals(Panel.MODE_TYPE.GAME, Main.p.MODE);
			enemies.clear();
			enemies.add(a);

			GraphicEnemy b = host.addEnemy();
			// b overlaps a by half a width on x at the same y, and the two head at each other.
			a.getCoordinates().mX = 100;
			a.getCoordinates().mY = 100;
			b.getCoordinates().mX = 100 + a.width / 2;
			b.getCoordinates().mY = 100;
			// With b marked on screen, its update does not force its direction back toward its
			// border.
			b.onScreen = true;
			a.getSpeed().setXDirection(1);
			b.getSpeed().setXDirection(-1);
			host.setPanel("timeToDrawEnemy", Long.MAX_VALUE);
			host.step();
			// The centres differ only on x (dx = -width/2), so separate turns a to -1 and b to 1.
			assertEquals(-1, a.getSpeed().getXDirection(), 0);
			assertEquals(1, b.getSpeed().getXDirection(), 0);
		}
	}

	@Test
	public void everyHeadingHasARotationFrame() {
		// Every heading must map to a multiple of step in 0..360 within half a step, counting the
		// wrap. For example, with step 12, heading 359 gives 360.
		for (int step : new int[] { 8, 12 }) {
			for (int heading = 0; heading < 360; heading++) {
				int key = ToolsMaths.roundX(heading, step);
				assertTrue(key % step == 0 && key >= 0 && key <= 360);
				assertTrue(Math.abs(key - heading) <= step / 2 || Math.abs(key - heading - 360) <= step / 2);
			}
		}
	}
}
