/*
 * Drives the menu's options, scores, rules and themes screens, and the Back key, through the host
 * from GameTest, which opens the app on its menu before each test. Each test presses views of
 * whichever fragment sits in the layout container, then checks the fragment shown, the panel's
 * MODE, saved preferences and the database. Steering checks hold the game thread's lock, so only
 * the test's own physics steps move the grub.
 */
package com.zendavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.zendavel.android.R;
import com.zendavel.fragments.Menu_F;
import com.zendavel.fragments.Options_F;
import com.zendavel.fragments.Rules_F;
import com.zendavel.graphics.GraphicGrubHead;
import com.zendavel.prefs.PreferencesManager;
import com.zendavel.utils.Crypting;
import com.zendavel.utils.DataBase;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MenuScreensTest extends GameTest {

	/**
	 * Finds a view in the fragment now shown; if no fragment is in the container this fails, so
	 * call it only once a screen is up.
	 */
	private View view(int id) {
		return host.screen().getView().findViewById(id);
	}

	/**
	 * Reads back which drawable resource an ImageView shows, so an on switch can be told from an
	 * off one by resource id.
	 */
	private int image(int id) {
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void optionsSetTheSensitivityTheSwitchesAndOpenTheCredits() {
		host.click(R.id.MENU_options);
		assertTrue(host.screen() instanceof Options_F);
		assertEquals(View.VISIBLE, view(R.id.OPTIONS_menu).getVisibility());
		assertEquals(View.GONE, view(R.id.OPTIONS_resume).getVisibility());
		SeekBar slider = (SeekBar) view(R.id.OPTIONS_seekbar);
		// The slider starts at 50; the values checked here and below fit sensitivity = 3 +
		// progress / 25, so 25 gives 4.0, 50 gives 5 and 100 gives 7.
		assertEquals(50, slider.getProgress());
		slider.setProgress(25);
		// Moving the slider updates the live sensitivity in Main and the saved preference at once,
		// without leaving the screen.
		assertEquals(4.0f, Main.accelerometerSensitivity, 0);
		assertEquals(4.0f, host.main.settings.getFloat(Options_F.PREFS_SENSITIVITY, 0), 0);

		assertEquals(R.drawable.btn_sound_on, image(R.id.OPTIONS_sounds_checkbox));
		// Each press toggles one switch; all three start on, so after one press each, the icons
		// and the preferences must all read off.
		host.click(R.id.OPTIONS_sounds_checkbox);
		host.click(R.id.OPTIONS_music_checkbox);
		host.click(R.id.OPTIONS_haptic);
		assertEquals(R.drawable.btn_sound_off, image(R.id.OPTIONS_sounds_checkbox));
		assertEquals(R.drawable.btn_music_off, image(R.id.OPTIONS_music_checkbox));
		assertEquals(R.drawable.btn_haptic_off, image(R.id.OPTIONS_haptic));
		PreferencesManager prefs = PreferencesManager.getInstance();
		assertFalse(prefs.isSoundEnabled() || prefs.isMusicEnabled() || prefs.isHapticEnabled());

		// The credits text opens a chooser wrapping a view intent, not a browser directly.
		host.click(R.id.OPTIONS_pixowl_txt);
		Intent chooser = shadowOf(host.main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("https://pixowl.example.com/", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

		host.click(R.id.OPTIONS_menu);
		assertTrue(host.screen() instanceof Menu_F);
		// Reopening the options screen must read the stored sensitivity back into the slider.
		host.click(R.id.MENU_options);
		assertEquals(25, ((SeekBar) view(R.id.OPTIONS_seekbar)).getProgress());

		// from a paused game: Resume, and the new sensitivity steers at once
		host.key(KeyEvent.KEYCODE_BACK);
		// After Back has left the options for the menu, play starts a game and MENU asks for a
		// pause; the pause happens on the next physics step, and idle then runs the queued
		// fragment change.
		host.play();
		host.key(KeyEvent.KEYCODE_MENU);
		host.step();
		host.idle();
		host.click(R.id.PAUSE_options);
		// Reached from the pause screen, options hide their Menu button and offer Resume instead.
		assertEquals(View.GONE, view(R.id.OPTIONS_menu).getVisibility());
		((SeekBar) view(R.id.OPTIONS_seekbar)).setProgress(100);
		host.click(R.id.OPTIONS_resume);
		assertEquals(Panel.MODE_TYPE.GAME, Main.p.MODE);
		// The lock keeps the game thread from stepping between reading x and the test's step, so
		// the move is exactly one step: a tilt of -1 at sensitivity 7 moves the head 7 to the
		// right.
		synchronized (host.lock()) {
			GraphicGrubHead head = host.panel("_gGrubHead");
			float x = head.getCoordinates().getXCenter();
			host.tilt(-1, 3);
			host.step();
			assertEquals(x + 7, head.getCoordinates().getXCenter(), 0.01);
		}
	}

	@Test
	public void scoresListTheThemesScoresAndTheTotals() {
		host.click(R.id.MENU_scores);
		// With an empty database the scores screen shows its empty notice in place of the list.
		assertEquals(View.VISIBLE, view(R.id.SCORES_no_score).getVisibility());
		assertEquals(View.GONE, view(R.id.SCORES_list).getVisibility());
		host.key(KeyEvent.KEYCODE_BACK);

		// Two games; the totals below bear out the columns as name, score, length, apples, enemies
		// and play time in milliseconds.
		DataBase.getInstance().insertScore("Ann", 80, 7, 4, 1, 65000);
		DataBase.getInstance().insertScore("Bob", 300, 12, 9, 2, 3725000);
		host.click(R.id.MENU_scores);
		ListView list = (ListView) view(R.id.SCORES_list);
		// The list orders by score, highest first, so Bob, inserted second, comes first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Bob - 300", list.getAdapter().getItem(0));
		assertEquals("Ann - 80", list.getAdapter().getItem(1));
		assertEquals(View.GONE, view(R.id.SCORES_no_score).getVisibility());
		// Joins the six totals with | so a single regex can check them all while ignoring the
		// labels around the numbers.
		String totals = host.text(R.id.SCORES_max_length) + "|" + host.text(R.id.SCORES_apples_eaten) + "|"
				+ host.text(R.id.SCORES_enemies_killed) + "|" + host.text(R.id.SCORES_total_play_time) + "|"
				+ host.text(R.id.SCORES_total_games_played) + "|" + host.text(R.id.SCORES_longest_play_time);
		// Expected: longest 12 = max(7, 12), apples 13 = 4 + 9, enemies 3 = 1 + 2, total time
		// 65000 + 3725000 = 3790000 ms = 01h:03m:10s, 2 games, longest game 3725000 ms =
		// 01h:02m:05s.
		assertTrue(totals, totals.matches("\\D*12\\D*\\|\\D*13\\D*\\|\\D*3\\D*\\|.*01h:03m:10s\\D*\\|\\D*2\\D*\\|.*01h:02m:05s\\D*"));
		// Milliseconds are cut, not rounded: 5999 ms reads 05s; hours and minutes appear only when
		// non-zero, so 65000 ms reads 01m:05s.
		assertEquals("05s", DataBase.getInstance().milliseconds2string(5999));
		assertEquals("01m:05s", DataBase.getInstance().milliseconds2string(65000));

		// The achievements button stays hidden, and the leaderboard button answers only with a
		// toast carrying the number checked.
		assertEquals(View.GONE, view(R.id.SCORES_achievements).getVisibility());
		host.click(R.id.SCORES_leaderboard);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("1006947"));
		host.click(R.id.SCORES_menu);
		assertTrue(host.screen() instanceof Menu_F);
	}

	@Test
	public void rulesShowTheSixRulesAndGoBackToTheMenu() {
		host.click(R.id.MENU_rules);
		assertTrue(host.screen() instanceof Rules_F);
		int[] rules = { R.id.RULES_rules1, R.id.RULES_rules2, R.id.RULES_rules3, R.id.RULES_rules4, R.id.RULES_rules5, R.id.RULES_rules6 };
		int[] texts = { R.string.rules1, R.string.rules2, R.string.rules3, R.string.rules4, R.string.rules5, R.string.rules6 };
		for (int i = 0; i < rules.length; i++) {
			assertEquals(host.main.getString(texts[i]), host.text(rules[i]));
		}
		host.click(R.id.RULES_menu);
		assertTrue(host.screen() instanceof Menu_F);
	}

	@Test
	public void themesBrowseWrapSelectAndLeadLockedOnesToTheNewsletter() throws Exception {
		host.click(R.id.MENU_themes);
		// The themes screen opens on the first of two themes, already selected and unlocked, so
		// Select only toasts.
		assertEquals("1 / 2", host.text(R.id.THEMES_tv_levelId));
		assertEquals(View.INVISIBLE, view(R.id.THEMES_ll_locklayer).getVisibility());
		host.click(R.id.THEMES_bt_select);
		assertEquals(host.main.getString(R.string.level_already_selected), ShadowToast.getTextOfLatestToast());
		// Left from the first theme wraps round to the last, which is locked; selecting it opens
		// the newsletter screen, and Back returns to themes.
		host.click(R.id.THEMES_bt_left);
		assertEquals("2 / 2", host.text(R.id.THEMES_tv_levelId));
		assertEquals(host.main.getString(R.string.theme_xmas2), host.text(R.id.THEMES_title));
		assertEquals(View.VISIBLE, view(R.id.THEMES_ll_locklayer).getVisibility());
		host.click(R.id.THEMES_bt_select);
		assertEquals(Panel.MODE_TYPE.NEWSLETTER, Main.p.MODE);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Panel.MODE_TYPE.THEMES, Main.p.MODE);

		// Stores for theme 13 the value Crypting.DSC gives for its id, after which the app treats
		// that theme as unlocked.
		DataBase.getInstance().setThemeHash(13, Crypting.DSC("13"));
		// With two themes, two presses of Right come round to where the reopened screen started.
		host.click(R.id.THEMES_bt_right);
		host.click(R.id.THEMES_bt_right);
		assertEquals("1 / 2", host.text(R.id.THEMES_tv_levelId));
		host.click(R.id.THEMES_bt_left);
		assertEquals("2 / 2", host.text(R.id.THEMES_tv_levelId));
		host.click(R.id.THEMES_bt_select);
		// Applying a theme loads its graphics away from the main thread: this polls up to 100
		// times, 50 ms apart (5 s), until the panel is back on the menu.
		for (int i = 0; i < 100 && Main.p.MODE != Panel.MODE_TYPE.MENU; i++) {
			Thread.sleep(50);
			host.idle();
		}
		assertEquals(Panel.MODE_TYPE.MENU, Main.p.MODE);
		assertEquals(13, PreferencesManager.getInstance().getCurrentThemeGalleryId());
		// The panel's bitmap cache must now hold the new theme's wallpaper; one decoded pixel is
		// compared against the cached one.
		Map<String, Bitmap> cache = host.panel("_bmpCache");
		Bitmap wallpaper = BitmapFactory.decodeResource(host.main.getResources(), R.drawable.wallpaper_xmas2);
		assertEquals(wallpaper.getPixel(0, 0), cache.get("wallpaper").getPixel(0, 0));
		assertEquals("#FFBED0D3", DataBase.getInstance().getThemeGrubParticlesColor());
	}

	@Test
	public void loadingShowsOnResumeAndBackLandsWhereItShould() throws Exception {
		// Pausing and resuming the activity puts the loading screen up; the surface callback a
		// window system would send is made by hand, as Host does at launch.
		host.click(R.id.MENU_options);
		FragmentManager.enableDebugLogging(true);
		host.controller.pause().resume();
		Main.p.surfaceCreated(Main.p.getHolder());
		host.idle();
		FragmentManager.enableDebugLogging(false);
		// Loading_F can be gone by the time idle returns, so its arrival is found in the fragment
		// manager's debug log rather than on screen.
		boolean loading = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FragmentManager")) {
			loading |= item.msg.startsWith("moveto ACTIVITY_CREATED: Loading_F");
		}
		assertTrue(loading);
		// After loading, the screen that was up before the pause returns, with the menu kept as
		// the mode before it.
		assertTrue(host.screen() instanceof Options_F);
		assertEquals(Panel.MODE_TYPE.MENU, Main.p.MODE_PREVIOUS);

		host.key(KeyEvent.KEYCODE_BACK); // options: the screen before
		assertEquals(Panel.MODE_TYPE.MENU, Main.p.MODE);
		host.click(R.id.MENU_themes);
		host.click(R.id.THEMES_bt_getApples);
		host.key(KeyEvent.KEYCODE_BACK); // get apples: the screen before
		assertEquals(Panel.MODE_TYPE.THEMES, Main.p.MODE);
		host.key(KeyEvent.KEYCODE_BACK); // themes: the menu
		assertEquals(Panel.MODE_TYPE.MENU, Main.p.MODE);
		assertFalse(host.main.isFinishing());

		// In LOADING mode Back does not navigate: the first press only warns with a toast, the
		// second finishes the activity.
		Main.p.MODE = Panel.MODE_TYPE.LOADING;
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(host.main.getString(R.string.back_to_quit), ShadowToast.getTextOfLatestToast());
		assertFalse(host.main.isFinishing());
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.main.isFinishing());
	}

	@Test
	public void backOnTheMenuLeaves() {
		// On the menu a single Back finishes the activity, with no warning first.
		host.key(KeyEvent.KEYCODE_BACK);
		assertNotNull(host.main);
		assertTrue(host.main.isFinishing());
	}
}
