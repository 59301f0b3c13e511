package com.zendavel;

import android.support.v4.app.FragmentManager;

import com.zendavel.prefs.PreferencesManager;
import com.zendavel.utils.ThemeArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example (README): launches the game with Robolectric as its host and prints each
 * screen that is put in the container, the panel's mode, and the themes table.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() {
		// The fragment manager logs each fragment whose view it creates.
		FragmentManager.enableDebugLogging(true);
		Host host = Host.launch();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FragmentManager")) {
			if (item.msg.startsWith("moveto ACTIVITY_CREATED: ")) {
				System.out.println("screen shown: " + item.msg.substring(25).replaceAll("\\{.*", ""));
			}
		}
		System.out.println("MODE=" + Main.p.MODE + ", screen now: " + host.screen().getClass().getSimpleName());
		for (ThemeArray.Theme t : ThemeArray.getInstance().themes) {
			System.out.println("theme " + t.gallery_id + " " + t.drawable_name + (t.isUnlocked() ? " unlocked" : " locked"));
		}
		System.out.println("current theme: " + PreferencesManager.getInstance().getCurrentThemeName());
	}
}
