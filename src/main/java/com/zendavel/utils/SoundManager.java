package com.zendavel.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.zendavel.GrubApplication;
import com.zendavel.android.R;
import com.zendavel.prefs.PreferencesManager;

/**
 * Sound effects (a SoundPool, held while the window has focus) and the looping music of the menu or
 * of the current theme (a MediaPlayer).
 */
public class SoundManager {

	/**
	 * Effects, as indexes into EFFECTS
	 */
	public static final int SOUND_SWORDEND = 0;
	public static final int SOUND_SWORD = 1;
	public static final int SOUND_MIAM = 2;
	public static final int SOUND_BADAPPLE = 3;
	public static final int SOUND_BONUSAPPLE = 4;
	public static final int SOUND_POC2 = 5;
	public static final int SOUND_POP2 = 6;
	public static final int SOUND_POP = 7;
	public static final int SOUND_WILHELM = 8;

	private static final int[] EFFECTS = {R.raw.swordend, R.raw.sword, R.raw.miam, R.raw.badapple, R.raw.bonusapple, R.raw.poc2, R.raw.pop2, R.raw.pop, R.raw.wilhelm};

	private static SoundManager instance;

	private SoundPool soundPool;
	private final int[] sampleIds = new int[EFFECTS.length];

	private MediaPlayer player;
	/** Raw id of the current track */
	private int musicId = R.raw.music_menu;
	/** Position to resume at when focus comes back, or -1 if the music was not playing */
	private int resumeAt = -1;

	public static synchronized SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	public synchronized void loadResources() {
		if (soundPool == null) {
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			for (int i = 0; i < EFFECTS.length; i++) {
				sampleIds[i] = soundPool.load(GrubApplication.CONTEXT, EFFECTS[i], 1);
			}
		}
		if (resumeAt >= 0) {
			playMusic();
			if (player != null) player.seekTo(resumeAt);
			resumeAt = -1;
		}
	}

	public synchronized void unloadResources() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		resumeAt = player != null && player.isPlaying() ? player.getCurrentPosition() : -1;
		releaseMusic();
	}

	public synchronized void playSoundEffect(int sound) {
		if (soundPool != null && PreferencesManager.getInstance().isSoundEnabled()) {
			soundPool.play(sampleIds[sound], 1f, 1f, 1, 0, 1f);
		}
	}

	/**
	 * @param mode 0 for the menu music, 1 for the music of the current theme
	 */
	public synchronized void changeMode(int mode) {
		Context ctx = GrubApplication.CONTEXT;
		int id = mode == 0 ? 0 : ctx.getResources().getIdentifier("music_" + PreferencesManager.getInstance().getCurrentThemeName(), "raw", ctx.getPackageName());
		if (id == 0) id = R.raw.music_menu;
		if (id != musicId) {
			releaseMusic();
			musicId = id;
		}
	}

	public synchronized void playMusic() {
		if (!PreferencesManager.getInstance().isMusicEnabled()) return;
		if (player == null) {
			// null when the track cannot be opened
			player = MediaPlayer.create(GrubApplication.CONTEXT, musicId);
			if (player == null) return;
			player.setLooping(true);
		}
		if (!player.isPlaying()) player.start();
	}

	public synchronized void pauseMusic() {
		if (player != null && player.isPlaying()) player.pause();
	}

	public synchronized void playMusicFromStart() {
		if (player != null) player.seekTo(0);
		playMusic();
	}

	private void releaseMusic() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
