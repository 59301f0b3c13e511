/*
 * Checks the state right after launch: the panel is in menu mode, Menu_F is shown, a theme id is
 * stored with gallery id 12, and the game thread runs.
 */
package com.zendavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendavel.fragments.Menu_F;
import com.zendavel.prefs.PreferencesManager;

import org.junit.Test;

public class StartTest extends GameTest {

	@Test
	public void startReachesTheMenuWithTheDefaultTheme() {
		assertEquals(Panel.MODE_TYPE.MENU, Main.p.MODE);
		assertTrue(host.screen() instanceof Menu_F);
		assertTrue(PreferencesManager.getInstance().contains("themeid"));
		assertEquals(12, PreferencesManager.getInstance().getCurrentThemeGalleryId());
		assertTrue(Main.p.mThread.isRunning());
	}
}
