/*
 * Plays the game through Host: starting it from the menu, steering by tilt, eating, pausing, the
 * pause screen's buttons and the end of a game. Most checks hold the game thread's lock and run
 * physics steps by hand, so positions, scores and modes change only as the test steps them; idle
 * then lets the fragment changes those steps post reach the screen.
 */
package com.zendavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zendavel.android.R;
import com.zendavel.fragments.GameOver_F;
import com.zendavel.fragments.Game_F;
import com.zendavel.fragments.Pause_F;
import com.zendavel.fragments.Scores_F;
import com.zendavel.graphics.GraphicGrubHead;
import com.zendavel.utils.DataBase;
import com.zendavel.utils.GameStats;
import com.zendavel.utils.MoneyManager;


import org.junit.Test;

public class PlayTest extends GameTest {

	/**
	 * The grub's head, read from the panel's private field on each call.
	 */
	private GraphicGrubHead head() {
		return host.panel("_gGrubHead");
	}

	@Test
	public void playIsGatedByTiltAndTheGrubSteersAndEats() throws Exception {
		// A y tilt of 8 is outside the range Play accepts, so Play is disabled; Host.play tilts to
		// y = 3 before pressing it.
		host.tilt(0, 8);
		host.idle();
		assertFalse(host.screen().getView().findViewById(R.id.MENU_play).isEnabled());
		host.play();
		assertEquals(Panel.MODE_TYPE.GAME, Main.p.MODE);
		assertTrue(host.screen() instanceof Game_F);
		// Once the game starts, its thread runs by itself at a fixed frame rate.
		assertTrue(Main.p.mThread.isRunning() && Main.p.mThread._fixedFPS);
		float start = head().getCoordinates().getXCenter();
		host.tilt(-2, 3);
		Thread.sleep(300); // the game thread steers on its own
		assertTrue(head().getCoordinates().getXCenter() > start);
		// Holding the lock stops the game thread, so only the test's step below moves the head.
		synchronized (host.lock()) {
			float x = head().getCoordinates().getXCenter();
			float y = head().getCoordinates().getYCenter();
			host.tilt(-2, 3); // tilted right, as held when Play was pressed: 2 × sensitivity 5 to the right
			host.step();
			assertEquals(x + 10, head().getCoordinates().getXCenter(), 0.01);
			assertEquals(y, head().getCoordinates().getYCenter(), 0.01);
			// After five more steps the tail's first segment has followed the head to the right of
			// where the head was.
			for (int i = 0; i < 5; i++) host.step();
			assertTrue(Main.p._gGrubTail.get(0).getCoordinates().getXCenter() > x);

			// A level tilt stops sideways motion; eating one apple gives 40 points, grows the tail
			// to 4 and earns 1 apple of money.
			host.tilt(0, 3);
			host.eatApple();
			assertEquals(40, GameStats.getInstance().getScore());
			assertEquals(4, Main.p._gGrubTail.size());
			// The text views change only when a frame is drawn; draw then idles so the posted
			// updates land.
			host.draw();
			assertEquals("40", host.text(R.id.score));
			assertEquals("1", host.text(R.id.GAME_tv_money));
		}
	}

	@Test
	public void pauseFreezesTheTimersAndBanksTheApples() throws Exception {
		host.play();
		synchronized (host.lock()) {
			host.eatApple();
			// Sets the next enemy 5 s ahead, to see whether pausing holds that timer still.
			host.setPanel("timeToDrawEnemy", System.currentTimeMillis() + 5000);
			// A touch in the middle asks for a pause, which the next step carries out; on pausing
			// the apple eaten is banked as money.
			host.touch(Main.p.getWidth() / 2, Main.p.getHeight() / 2);
			host.step();
			host.idle();
			assertEquals(Panel.MODE_TYPE.PAUSE, Main.p.MODE);
			assertTrue(host.screen() instanceof Pause_F);
			assertEquals(1, MoneyManager.getInstance().getMoneyAmount());
			// 1.5 s spent paused: without freezing, the enemy would be due in about 3.5 s, so more
			// than 4 s left shows the paused time was added back.
			Thread.sleep(1500);
			host.key(KeyEvent.KEYCODE_BACK);
			assertEquals(Panel.MODE_TYPE.GAME, Main.p.MODE);
			long left = (Long) host.panel("timeToDrawEnemy") - System.currentTimeMillis();
			assertTrue("enemy due in " + left, left > 4000 && left <= 5000);

			// MENU toggles: the first press pauses on the next step, the second resumes at once.
			host.key(KeyEvent.KEYCODE_MENU);
			host.step();
			host.idle();
			assertEquals(Panel.MODE_TYPE.PAUSE, Main.p.MODE);
			host.key(KeyEvent.KEYCODE_MENU);
			assertEquals(Panel.MODE_TYPE.GAME, Main.p.MODE);
		}
		// a touch on the edge does not pause
		host.touch(2, 2);
		host.step();
		assertEquals(Panel.MODE_TYPE.GAME, Main.p.MODE);
	}

	/**
	 * Pauses by MENU; the step carries out the pause and idle shows the pause fragment.
	 */
	private void pause() {
		host.key(KeyEvent.KEYCODE_MENU);
		host.step();
		host.idle();
	}

	@Test
	public void pauseButtonsDoWhatTheyName() {
		host.play();
		pause();
		// An out-of-range tilt disables Resume, as it does Play.
		host.tilt(0, 8);
		assertFalse(host.screen().getView().findViewById(R.id.PAUSE_resume).isEnabled());
		host.tilt(0, 3);
		assertTrue(host.screen().getView().findViewById(R.id.PAUSE_resume).isEnabled());
		host.click(R.id.PAUSE_options);
		assertEquals(Panel.MODE_TYPE.OPTIONS, Main.p.MODE);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.screen() instanceof Pause_F);
		host.click(R.id.PAUSE_resume);
		assertEquals(Panel.MODE_TYPE.GAME, Main.p.MODE);
		// Restart must clear this score of 50.
		GameStats.getInstance().modifyScore(50, false);
		pause();
		host.click(R.id.PAUSE_restart);
		assertEquals(Panel.MODE_TYPE.GAME, Main.p.MODE);
		assertEquals(0, GameStats.getInstance().getScore());
		pause();
		// The shop button of the pause screen's notice leads to themes; Back and Play then start a
		// new game for the last check.
		host.click(R.id.NOTIF_bt_shop);
		assertEquals(Panel.MODE_TYPE.THEMES, Main.p.MODE);
		host.key(KeyEvent.KEYCODE_BACK);
		host.play();
		pause();
		host.click(R.id.PAUSE_menu);
		assertEquals(Panel.MODE_TYPE.MENU, Main.p.MODE);
	}

	@Test
	public void gameOverShowsAndSavesTheScoreOnce() throws Exception {
		host.gameOver(120);
		assertTrue(host.screen() instanceof GameOver_F);
		// A first game has no earlier high score, so it reads 0.
		assertEquals("120", host.text(R.id.score));
		assertEquals("0", host.text(R.id.highscore));

		((EditText) host.screen().getView().findViewById(R.id.username)).setText(" ");
		// A blank name was typed above; the out-of-range tilt disables Restart.
		host.tilt(0, 8);
		assertFalse(host.screen().getView().findViewById(R.id.GAMEOVER_restart).isEnabled());
		host.click(R.id.GAMEOVER_email);
		// Both email and menu close the game-over screen, yet only one score row is saved, under
		// the name Player since the typed name was blank.
		host.click(R.id.GAMEOVER_menu);
		assertEquals(Panel.MODE_TYPE.MENU, Main.p.MODE);
		assertArrayEquals(new String[] { "Player - 120" }, DataBase.getInstance().getScores());
		assertEquals("Player", PreferenceManager.getDefaultSharedPreferences(host.main).getString(GameStats.PLAYER_NAME, null));
		assertEquals(1, DataBase.getInstance().getTotalGamesPlayed());

		host.click(R.id.MENU_scores);
		assertTrue(host.screen() instanceof Scores_F);
		assertEquals("Player - 120", ((android.widget.ListView) host.screen().getView().findViewById(R.id.SCORES_list)).getAdapter().getItem(0));

		host.key(KeyEvent.KEYCODE_BACK);
		// The next game over offers the name the first one saved.
		host.gameOver(10);
		assertEquals("Player", host.text(R.id.username));
	}
}
