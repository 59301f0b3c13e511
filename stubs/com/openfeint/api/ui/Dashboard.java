// Stand-in for the OpenFeint SDK here: the dashboard is a host UI not rebuilt; a Toast names what it would open.
package com.openfeint.api.ui;

import android.util.Log;
import android.widget.Toast;

import com.openfeint.api.OpenFeint;

public class Dashboard {

	public static void openLeaderboard(String leaderboardId) {
		show("leaderboard " + leaderboardId);
	}

	public static void openAchievements() {
		show("achievements");
	}

	private static void show(String what) {
		Log.i("Dashboard", "open " + what);
		Toast.makeText(OpenFeint.getContext(), "OpenFeint " + what + " (not available here)", Toast.LENGTH_SHORT).show();
	}
}
