// Stand-in for the OpenFeint SDK here: each leaderboard's best score is kept in memory instead of on a server.
package com.openfeint.api.resource;

import android.util.Log;

import com.openfeint.api.OpenFeint;

import java.util.HashMap;
import java.util.Map;

public class Score {

	/**
	 * Bests live in process memory in this stub, unlike OpenFeint, which submits scores to its
	 * servers.
	 */
	private static final Map<String, Long> best = new HashMap<String, Long>();

	private final long score;
	private final String displayText;

	public Score(long score, String displayText) {
		this.score = score;
		this.displayText = displayText;
	}

	public void submitTo(Leaderboard leaderboard, SubmitToCB cb) {
		if (OpenFeint.isUserLoggedIn()) {
			boolean newHighScore;
			synchronized (best) {
				Long previous = best.get(leaderboard.id);
				newHighScore = previous == null || score > previous;
				if (newHighScore) best.put(leaderboard.id, score);
			}
			Log.i("Score", "submitTo " + leaderboard.id + " score=" + score + " text=" + displayText + " newHighScore=" + newHighScore);
			cb.onSuccess(newHighScore);
		} else {
			Log.i("Score", "submitTo " + leaderboard.id + " score=" + score + " failed: not logged in");
			cb.onFailure("not logged in");
		}
	}

	public interface SubmitToCB {
		void onSuccess(boolean newHighScore);
		void onFailure(String exceptionMessage);
	}
}
