/*
 * Robolectric tests that drive the game through the GameTest host and check sound, music and
 * vibration. The sound helper reads private fields of the SoundManager singleton by reflection.
 * The test then checks the played effects in the SoundPool shadow, the duration or cancellation in
 * the Vibrator shadow, and whether the current MediaPlayer is playing.
 */
package com.zendavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.zendavel.android.R;
import com.zendavel.graphics.GraphicLadybug;
import com.zendavel.prefs.PreferencesManager;
import com.zendavel.utils.SoundManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

public class SoundTest extends GameTest {

	/**
	 * T is inferred from the call site, so a field of another type fails later with a
	 * ClassCastException at the caller. A missing or inaccessible field becomes an AssertionError,
	 * so the test fails instead of throwing a checked exception.
	 */
	private <T> T sound(String field) {
		try {
			java.lang.reflect.Field f = SoundManager.class.getDeclaredField(field);
			f.setAccessible(true);
			@SuppressWarnings("unchecked")
			T value = (T) f.get(SoundManager.getInstance());
			return value;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private ShadowSoundPool effects() {
		return shadowOf((SoundPool) sound("soundPool"));
	}

	private ShadowVibrator vibrator() {
		return shadowOf((Vibrator) host.main.getSystemService(Context.VIBRATOR_SERVICE));
	}

	/**
	 * A null player, as after the sound pool and player are let go, counts as not playing.
	 */
	private boolean musicPlaying() {
		MediaPlayer player = sound("player");
		return player != null && player.isPlaying();
	}

	@Test
	public void gameEventsPlayTheirSoundsAndHaptics() throws Exception {
		assertNotNull(sound("soundPool"));
		// The double cast unboxes the reflected Integer, so assertEquals compares two numbers
		// instead of an int with an Object.
		assertEquals(R.raw.music_menu, (int) (Integer) sound("musicId"));
		assertTrue(musicPlaying());
		host.play();
		assertEquals(R.raw.music_xmas1, (int) (Integer) sound("musicId"));
		assertTrue(musicPlaying());
		synchronized (host.lock()) {
			host.eatApple();
			assertTrue(effects().wasResourcePlayed(R.raw.miam));
			// The durations match the Launcher stub's table: 20 ms for effect 0 and 3000 ms for
			// effect 47.
			assertEquals(20, vibrator().getMilliseconds());

			// The ladybug is made visible and put on the snake's head, so the next step picks it
			// up and starts invincibility with the sword sound.
			GraphicLadybug ladybug = host.panel("_gLadybug");
			ladybug.visible = true;
			host.onHead(ladybug);
			host.step();
			assertTrue(effects().wasResourcePlayed(R.raw.sword));
			assertEquals(3000, vibrator().getMilliseconds());
			host.onHead(host.addEnemy());
			host.step();
			assertTrue(effects().wasResourcePlayed(R.raw.pop2));
			// An end time one millisecond in the past makes the very next step end invincibility,
			// which plays swordend and cancels the vibration.
			host.setPanel("timeToEndInvincibility", System.currentTimeMillis() - 1);
			host.step();
			assertTrue(effects().wasResourcePlayed(R.raw.swordend));
			assertTrue(vibrator().isCancelled());

			// With invincibility over, an enemy on the head means death: the wilhelm sound plays
			// and the music stops.
			host.onHead(host.addEnemy());
			host.step();
			assertTrue(effects().wasResourcePlayed(R.raw.wilhelm));
			assertFalse(musicPlaying());
		}
		Thread.sleep(1100);
		host.idle();
		host.tilt(0, 3);
		host.click(R.id.GAMEOVER_restart);
		assertTrue(musicPlaying());
		// Restarting from game over plays the music again from position 0, not from where it
		// stopped.
		assertEquals(0, ((MediaPlayer) sound("player")).getCurrentPosition());

		// Losing window focus drops the sound pool to null and stops the music; regaining focus
		// builds the pool again and resumes the music.
		host.main.onWindowFocusChanged(false);
		assertNull(sound("soundPool"));
		assertFalse(musicPlaying());
		host.main.onWindowFocusChanged(true);
		assertNotNull(sound("soundPool"));
		assertTrue(musicPlaying());
	}

	@Test
	public void theOptionsSilenceEffectsMusicAndHaptics() {
		host.play();
		host.key(KeyEvent.KEYCODE_MENU);
		host.step();
		host.idle();
		host.click(R.id.PAUSE_options);
		// Each click turns off effects, music and haptics in turn; the music stops as soon as its
		// checkbox is cleared.
		host.click(R.id.OPTIONS_sounds_checkbox);
		host.click(R.id.OPTIONS_music_checkbox);
		host.click(R.id.OPTIONS_haptic);
		assertFalse(musicPlaying());
		host.click(R.id.OPTIONS_resume);
		// Even a direct playMusic call must not start the music while it is disabled in the
		// options.
		SoundManager.getInstance().playMusic();
		assertFalse(musicPlaying());
		synchronized (host.lock()) {
			// Clearing first makes wasResourcePlayed reflect only this apple, not the sounds from
			// before the options were changed.
			effects().clearPlayed();
			host.eatApple();
			assertFalse(effects().wasResourcePlayed(R.raw.miam));
			assertFalse(vibrator().isVibrating());
		}
		// Effects and haptics are switched back on through the preferences directly, while music
		// stays off.
		PreferencesManager.getInstance().switchSoundsEnabled();
		PreferencesManager.getInstance().switchHapticEnabled();
		synchronized (host.lock()) {
			host.eatApple();
			assertTrue(effects().wasResourcePlayed(R.raw.miam));
			assertTrue(vibrator().isVibrating());
		}
		host.key(KeyEvent.KEYCODE_MENU);
		host.step();
		host.idle();
		host.click(R.id.PAUSE_options);
		host.click(R.id.OPTIONS_music_checkbox);
		assertTrue(musicPlaying());
	}

	@Test
	public void eachEffectPlaysItsOwnSound() {
		// The two arrays are paired by index, and each effect must produce exactly one playback of
		// its own raw resource.
		int[] effects = { SoundManager.SOUND_SWORDEND, SoundManager.SOUND_SWORD, SoundManager.SOUND_MIAM, SoundManager.SOUND_BADAPPLE,
				SoundManager.SOUND_BONUSAPPLE, SoundManager.SOUND_POC2, SoundManager.SOUND_POP2, SoundManager.SOUND_POP, SoundManager.SOUND_WILHELM };
		int[] sounds = { R.raw.swordend, R.raw.sword, R.raw.miam, R.raw.badapple, R.raw.bonusapple, R.raw.poc2, R.raw.pop2, R.raw.pop, R.raw.wilhelm };
		for (int i = 0; i < effects.length; i++) {
			effects().clearPlayed();
			SoundManager.getInstance().playSoundEffect(effects[i]);
			assertTrue(effects().wasResourcePlayed(sounds[i]));
			assertEquals(1, effects().getResourcePlaybacks(sounds[i]).size());
		}
	}

	@Test
	public void theMusicFollowsTheModeAndTheTheme() {
		SoundManager sounds = SoundManager.getInstance();
		sounds.changeMode(1);
		assertEquals(R.raw.music_xmas1, (int) (Integer) sound("musicId"));
		// Theme 13 changes the mode-1 track from music_xmas1 to music_xmas2. changeMode stops the
		// old track and does not start the new one until playMusic is called.
		PreferencesManager.getInstance().setTheme(com.zendavel.utils.DataBase.getInstance().getThemeId(13));
		sounds.changeMode(1);
		assertEquals(R.raw.music_xmas2, (int) (Integer) sound("musicId"));
		assertFalse("the old track is let go", musicPlaying());
		sounds.playMusic();
		assertTrue(musicPlaying());
		sounds.changeMode(0);
		assertEquals(R.raw.music_menu, (int) (Integer) sound("musicId"));
	}
}
