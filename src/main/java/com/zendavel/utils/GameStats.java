/*
 * Tracks the statistics of one game in a single shared instance: score, longest length, apples,
 * super apples, traps, enemies on screen, enemies killed and play time. Counters unlock OpenFeint
 * achievements when they hit exact thresholds, and some thresholds add this game's count to totals
 * stored in DataBase. Play time is built from a buffer plus begin and end timestamps, so pause,
 * resume and end calls must come in order. resetStats clears a preference flag that lets
 * saveScoreInDB insert and submit each game's score only once.
 */
package com.zendavel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.zendavel.GrubApplication;
import com.zendavel.Main;
import com.zendavel.android.R;
import com.zendavel.prefs.PreferencesManager;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.tapjoy.TapjoyConnect;

/**
 * Statistics of the current game
 */
public class GameStats {

	/**
	 * OpenFeint achievement ids
	 */
	public static final String OF_ACHIEVEMENT_SOLDIER = "966652";
	public static final String OF_ACHIEVEMENT_CAPTAIN = "966662";
	public static final String OF_ACHIEVEMENT_COLONEL = "971382";
	public static final String OF_ACHIEVEMENT_SECRET_1 = "971392";
	public static final String OF_ACHIEVEMENT_GIANT = "971402";
	public static final String OF_ACHIEVEMENT_SECRET_2 = "971412";
	public static final String OF_ACHIEVEMENT_DELIRIUM = "971422";
	public static final String OF_ACHIEVEMENT_YUM_YUM = "971432";
	public static final String OF_ACHIEVEMENT_ENOUGH_FOR_A_PIE = "971442";
	public static final String OF_ACHIEVEMENT_ENOUGH_FOR_20_PIES = "971452";
	public static final String OF_ACHIEVEMENT_STAYING_ALIVE = "971462";
	public static final String OF_ACHIEVEMENT_SECRET_3 = "971472";
	public static final String OF_ACHIEVEMENT_WARRIOR = "971482";
	public static final String OF_ACHIEVEMENT_SECRET_4 = "971492";
	public static final String OF_ACHIEVEMENT_TWITTER = "971502";
	public static final String OF_ACHIEVEMENT_FACEBOOK = "971512";

	/**
	 * Preference key under which the last player name given to saveScoreInDB is stored.
	 */
	public static final String PLAYER_NAME = "Player_name";
	public static final String PLAYER_NAME_DEFAULT = "Player";
	/**
	 * Preference flag that resetStats sets to false and saveScoreInDB sets to true, so one game's
	 * score is written once.
	 */
	public static final String SCORE_SAVED_IN_DB = "Score_saved_in_db";

	/**
	 * Ids of OpenFeint leaderboards
	 */
	public static final String[] leaderBoardsIds = {"739867", "896287", "739977", "739887", "739967", "739947", "739957", "739897", "739917", "739927", "739937", "739907","1006947","1006957"};

    /**
     * Unlocks asynchronously; when the resource flag is false, no user is logged in or the
     * Christmas edition is active, it does nothing. On success it does nothing more, and on
     * failure it shows a toast on Main.instance.
     */
    public final void achievement(String achievementID) {

        // Only when OpenFeint is enabled and the user is logged in
        if (GrubApplication.CONTEXT.getResources().getBoolean(R.bool.openfeint) && OpenFeint.isUserLoggedIn() && !BuildSettingsManager.getInstance().isChristmasEdition()) {
            Achievement achievement = new Achievement(achievementID);
            achievement.unlock(new Achievement.UnlockCB() {
                @Override
                public void onSuccess(boolean newUnlock) {
                }

                @Override
                public void onFailure(String exceptionMessage) {
                    Toast.makeText(Main.instance, "Error (" + exceptionMessage + ") unlocking achievement.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

	/**
	 * Created on the first getInstance call.
	 */
	private static GameStats instance;

	/**
	 * The current theme gallery id is used as an index, so it must be from 0 to 13 or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public static String getCurrentLeaderBoardId() {
		return leaderBoardsIds[PreferencesManager.getInstance().getCurrentThemeGalleryId()];
	}

	/**
	 * Tapjoy action id for reaching 5000 points
	 */
	public static final String TJ_PPA_SCORE_5_000_POINTS_ON_DOODLE_GRUB = "e64b5157-7889-4f55-8c23-a758b3ee7176";

	/**
	 * Can fall below zero, since trap adjustments are negative.
	 */
	private int score;

	/**
	 * Max length reached
	 */
	private int maxLength;

	/**
	 * Number of apples eaten
	 */
	private int appleEaten;

	/**
	 * Number of super apples eaten
	 */
	private int superAppleEaten;

	/**
	 * number of traps eaten
	 */
	private int traps;

	/**
	 * Number of enemies on screen
	 */
	private int nbEnemies;

	/**
	 * "staying alive" achievement?
	 */
	private boolean nbEnemiesAchivement;

	/**
	 * number of enemies killed
	 */
	private int enemiesKilled;

	/**
	 * play time accumulated before the last pause
	 */
	private long playTimeBuffer;

	/**
	 * start and end time of the current play period
	 */
	private long playTimeBegin;
	private long playTimeEnd;

	/**
	 * Whether the 5000 points Tapjoy action has been sent
	 */
	private boolean isTapJoy5kActionSent;

	/**
	 * resetStats writes shared preferences, so GrubApplication.CONTEXT must be set before the
	 * first getInstance.
	 */
	public GameStats() {
		resetStats();
	}

	/**
	 * Resets the game stat
	 */
	public void resetStats() {

		/**
		 * The current score
		 */
		score = 0;

		/**
		 * Max length reached
		 */
		maxLength = 0;

		/**
		 * Number of apples eaten
		 */
		appleEaten = 0;

		/**
		 * Number of super apples eaten
		 */
		superAppleEaten = 0;

		/**
		 * number of traps eaten
		 */
		traps = 0;

		/**
		 * Number of enemies on screen
		 */
		nbEnemies = 0;

		/**
		 * "staying alive" achievement?
		 */
		nbEnemiesAchivement = false;

		/**
		 * number of enemies killed
		 */
		enemiesKilled = 0;

		/**
		 * start time
		 */
		playTimeResume();

		/**
		 * accumulated play time
		 */
		playTimeBuffer = 0;

		// Clearing the flag lets saveScoreInDB store this new game's score.
		Context context = GrubApplication.CONTEXT;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences.Editor e = pref.edit();
		e.putBoolean(SCORE_SAVED_IN_DB, false);
		e.commit();

		// Lets the 5000-point Tapjoy action be sent again in the new game.
		isTapJoy5kActionSent = false;
	}

	public int getScore() {
		return score;
	}

	/**
	 * Adjusts the players score
	 *
	 * @param adjustment the amount of points to add. can be positive or negative value.
	 */
	public void modifyScore(int adjustment, boolean isSuperApple) {
		score += adjustment;
		if (isSuperApple) {
			superAppleEaten++;
			// Uses equality, so it fires once per game, on the fifth super apple.
			if (superAppleEaten == 5) achievement(OF_ACHIEVEMENT_YUM_YUM);
		} else {
			if (adjustment < 0) {
				traps++;
				if (traps == 10) achievement(OF_ACHIEVEMENT_DELIRIUM);
				// Only an exact score of -1000 reached through a negative adjustment counts; going
				// from -990 to -1010 misses it.
				if (score == -1000) achievement(OF_ACHIEVEMENT_SECRET_4);
			} else {
				// Fires the first time score reaches 5000 or more in a game, for example 4990 plus
				// 20 gives 5010. The flag blocks repeats.
				if (score >= 5000 && !isTapJoy5kActionSent && GrubApplication.CONTEXT.getResources().getBoolean(R.bool.tapjoy)) {
					TapjoyConnect.getTapjoyConnectInstance().actionComplete(TJ_PPA_SCORE_5_000_POINTS_ON_DOODLE_GRUB);
					isTapJoy5kActionSent = true;
				}
			}
		}
	}

	public void adjustMaxLength(int newLength) {
		if (newLength > maxLength) {
			maxLength = newLength;
		}
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void addAppleEaten(int grubTailSize) {
		appleEaten++;
		// Lifetime total is the stored count plus this game's count: 45 stored plus a fifth apple
		// gives 50 and unlocks the pie achievement. Only exact matches count.
		switch (DataBase.getInstance().getApplesEaten() + appleEaten) {
			case 50:
				achievement(OF_ACHIEVEMENT_ENOUGH_FOR_A_PIE);
				break;
			case 1000:
				achievement(OF_ACHIEVEMENT_ENOUGH_FOR_20_PIES);
				break;
		}
		// The tail size is taken from before the new apple, so a tail of 49 reaches 50.
		if (grubTailSize + 1 == 50) {
			achievement(OF_ACHIEVEMENT_GIANT);
		}
	}

	public int getAppleEaten() {
		return appleEaten;
	}

	public void addEnemyOnscreen() {
		nbEnemies++;
		// The flag keeps the unlock to once per game even if the count drops and climbs back to
		// 15.
		if (!nbEnemiesAchivement && nbEnemies == 15) {
			achievement(OF_ACHIEVEMENT_STAYING_ALIVE);
			nbEnemiesAchivement = true;
		}
	}

	public void removeEnemyOnscreen() {
		nbEnemies--;
	}

	public void addEnemiesKilled() {
		enemiesKilled++;
		// Same lifetime sum as for apples: 8 stored plus a second kill gives 10.
		switch (DataBase.getInstance().getEnemiesKilled() + enemiesKilled) {
			case 10:
				achievement(OF_ACHIEVEMENT_SOLDIER);
				break;
			case 50:
				achievement(OF_ACHIEVEMENT_CAPTAIN);
				break;
			case 200:
				achievement(OF_ACHIEVEMENT_COLONEL);
				break;
		}
	}

	public int getEnemiesKilled() {
		return enemiesKilled;
	}

	/**
	 * Stop the time
	 */
	public void setPlayTimeEnd() {
		// Must be called after the latest playTimeResume, or getPlayTime uses an older end time.
		playTimeEnd = System.currentTimeMillis();
	}

	public long getPlayTime() {
		// Example: a buffer of 30000, a begin of 100000 and an end of 110000 give 40000 ms.
		return playTimeBuffer + playTimeEnd - playTimeBegin;
	}

	public void playTimePause() {
		// Leaves playTimeBegin as it is, so playTimeResume must come before the next pause, or the
		// same period is counted twice.
		playTimeBuffer = playTimeBuffer + System.currentTimeMillis() - playTimeBegin;
	}

	public void playTimeResume() {
		// resetStats calls this before it zeroes the buffer.
		playTimeBegin = System.currentTimeMillis();
	}

	/**
	 * Saves player's current score to database
	 *
	 * @param ctx
	 */
	public void saveScoreInDB(Context ctx, String playerName) {
		// An empty name is replaced by the default, while a null name throws a
		// NullPointerException.
		if (playerName.equals("")) {
			playerName = PLAYER_NAME_DEFAULT;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor e = prefs.edit();
		// The name is stored on every call, even when the score was already saved.
		e.putString(PLAYER_NAME, playerName);
		e.commit();
		// The flag is set before the insert, so a second call for the same game skips both the
		// database insert and the leaderboard submission.
		if (!prefs.getBoolean(SCORE_SAVED_IN_DB, false)) {
			e = prefs.edit();
			e.putBoolean(SCORE_SAVED_IN_DB, true);
			e.commit();
			DataBase.getInstance().insertScore(playerName,
					getScore(), getMaxLength(), getAppleEaten(),
					getEnemiesKilled(), getPlayTime());

            if (ctx.getResources().getBoolean(R.bool.openfeint) && OpenFeint.isUserLoggedIn()) {
				Score s = new Score(getScore(), null);
				// The leaderboard is chosen by the current theme gallery.
				Leaderboard l = new Leaderboard(getCurrentLeaderBoardId());
				Score.SubmitToCB scb = new Score.SubmitToCB() {
					@Override
					public void onSuccess(boolean newHighScore) {
					}

					@Override
					public void onFailure(String exceptionMessage) {
						if (ctx != null) {
							Toast.makeText(ctx, "Error (" + exceptionMessage
									+ ") posting score.", Toast.LENGTH_SHORT)
									.show();
						}
					}
				};
				s.submitTo(l, scb);
			}

		}

	}

	public static GameStats getInstance() {
		if (instance == null) {
			instance = new GameStats();
		}
		return instance;
	}
}
