/*
 * Checks the app's links to outside services from the screens that use them: sharing by email,
 * Facebook and Twitter, the newsletter, buying and earning apples, leaderboards, analytics and
 * ads. Outcomes are read from the intents Main starts, toasts, preferences, the database and the
 * lines logged under each service's tag, of which logged returns the last. Work that ends off the
 * main thread is awaited by polling with short sleeps and idle, capped at 100 rounds of 50 ms.
 */
package com.zendavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.zendavel.android.R;
import com.zendavel.fragments.GetApples_F;
import com.zendavel.fragments.Twitter_F;
import com.zendavel.prefs.PreferencesManager;
import com.zendavel.services.OpenFeintUtil;
import com.zendavel.utils.DataBase;
import com.zendavel.utils.GameStats;
import com.zendavel.utils.MoneyManager;
import com.zendavel.utils.TapjoyApplesUpdater;
import com.zendavel.utils.ThemeArray;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import newsletter.NewsletterServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ServicesTest extends GameTest {

	/**
	 * Main wraps each outgoing intent in a chooser; this unwraps it, giving null when no activity
	 * was started.
	 */
	private Intent started() {
		Intent chooser = shadowOf(host.main).getNextStartedActivity();
		return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * Clears the active network so the share code finds the device offline.
	 */
	private void offline() {
		shadowOf((ConnectivityManager) host.main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The last line a stand-in logged, or "". */
	private String logged(String tag) {
		String last = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) last = item.msg;
		return last;
	}

	/** Lets background work (AsyncTask) end and its results reach the screen. */
	private void settle(String tag, String expected) throws InterruptedException {
		// Waits at most 100 × 50 ms = 5 s, returning as soon as the tag's last line holds the
		// expected text; a timeout does not fail here but leaves the assertion after it to fail.
		for (int i = 0; i < 100 && !logged(tag).contains(expected); i++) {
			Thread.sleep(50);
			host.idle();
		}
	}

	@Test
	public void emailSharesTheScoreOnlyWithANetwork() throws Exception {
		DataBase.getInstance().insertScore("Ann", 300, 5, 2, 0, 1000);
		host.click(R.id.MENU_scores);
		host.click(R.id.SCORES_email);
		Intent email = started();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(host.main.getString(R.string.share_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = email.getStringExtra(Intent.EXTRA_TEXT);
		// The body must carry the score, the app name and the package name.
		assertTrue(body, body.contains("300") && body.contains(host.main.getString(R.string.app_name)) && body.contains("com.zendavel.androidchristmas"));

		host.key(KeyEvent.KEYCODE_BACK);
		host.gameOver(70);
		// The network goes only after the game ends, so just the game-over email press meets it
		// offline.
		offline();
		host.click(R.id.GAMEOVER_email);
		// Offline, nothing is started and a toast asks to check the connection.
		assertNull(started());
		assertEquals(host.main.getString(R.string.msg_check_internet_connection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookPublishesTheScoreAndMarksTheAchievementOnce() throws Exception {
		host.gameOver(70);
		host.click(R.id.GAMEOVER_facebook);
		// Publishing sets the Facebook achievement flag; the dialog call is read back from the log
		// with its action, the score and the theme.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(host.main).getBoolean("achievement_facebook", false));
		String dialog = logged("Facebook");
		assertTrue(dialog, dialog.contains("stream.publish") && dialog.contains("70") && dialog.contains("xmas1"));
		// saved before sharing
		assertEquals(1, DataBase.getInstance().getTotalGamesPlayed());
	}

	@Test
	public void twitterTweetsTheHighScoreThroughTheBrowser() {
		DataBase.getInstance().insertScore("Ann", 450, 5, 2, 0, 1000);
		host.click(R.id.MENU_scores);
		host.click(R.id.SCORES_twitter);
		assertTrue(host.screen() instanceof Twitter_F);
		String text = host.text(R.id.twitter_text);
		assertTrue(text, text.contains("450"));
		// The counter shows the characters left of 140; the 11-character text set next leaves 129.
		assertEquals("" + (140 - text.length()), host.text(R.id.twitter_counter));
		((EditText) host.screen().getView().findViewById(R.id.twitter_text)).setText("450 points!");
		assertEquals("129", host.text(R.id.twitter_counter));
		host.click(R.id.twitter_tweet);
		// Tweeting opens the browser on a tweet intent with the text URL-encoded, the space as
		// %20, and sets the Twitter achievement flag.
		assertEquals("https://twitter.com/intent/tweet?text=450%20points!", started().getDataString());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(host.main).getBoolean("achievement_twitter", false));
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Panel.MODE_TYPE.SCORES, Main.p.MODE);
	}

	private void subscribe(String email) throws InterruptedException {
		((EditText) host.screen().getView().findViewById(R.id.NEWSLETTER_et_email)).setText(email);
		host.click(R.id.NEWSLETTER_bt_send);
		// Sending shows a progress view until the request ends; this polls up to 5 s for it to
		// hide.
		for (int i = 0; i < 100 && host.screen().getView().findViewById(R.id.NEWSLETTER_progress).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			host.idle();
		}
	}

	@Test
	public void theNewsletterSubscribesAndUnlocksTheChristmasThemes() throws Exception {
		host.click(R.id.MENU_themes);
		// Right moves to the locked second theme, whose Select leads to the newsletter.
		host.click(R.id.THEMES_bt_right);
		host.click(R.id.THEMES_bt_select);
		assertEquals(Panel.MODE_TYPE.NEWSLETTER, Main.p.MODE);

		subscribe("ann@example.com"); // nobody listens
		// With nothing on the port the request fails and the status asks to check the connection.
		assertEquals(host.main.getString(R.string.msg_check_internet_connection), host.text(R.id.NEWSLETTER_tv_request_status));

		// Answers every request with 503 and no body.
		HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), NewsletterServer.DEFAULT_PORT), 0);
		refusing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		refusing.start();
		try {
			subscribe("ann@example.com");
		} finally {
			refusing.stop(0);
		}
		// A refused request shows the bad-response status and leaves the subscription flag unset.
		assertEquals(host.main.getString(R.string.subscription_bad_response), host.text(R.id.NEWSLETTER_tv_request_status));
		assertFalse(PreferencesManager.getInstance().getNewsletterSubscribed());

		NewsletterServer server = new NewsletterServer(null);
		server.start(NewsletterServer.DEFAULT_PORT);
		try {
			// This address is turned down before any request reaches the server, whose list below
			// holds only the later, valid one.
			subscribe("ann@example");
			assertEquals(host.main.getString(R.string.email_not_valid), host.text(R.id.NEWSLETTER_tv_request_status));
			subscribe("ann@example.com");
			assertEquals("[ann@example.com]", server.getAddresses().toString());
		} finally {
			server.stop();
		}
		assertEquals(host.main.getString(R.string.subscription_success), host.text(R.id.NEWSLETTER_tv_request_status));
		// Success sets the flag and unlocks the themes, so no locked theme is left to pick and the
		// lookup gives -1.
		assertTrue(PreferencesManager.getInstance().getNewsletterSubscribed());
		assertEquals(-1, ThemeArray.getInstance().getRandomLockedLevelGalleryId());

		host.click(R.id.NEWSLETTER_bt_back);
		assertEquals(Panel.MODE_TYPE.THEMES, Main.p.MODE);
		host.key(KeyEvent.KEYCODE_BACK);
		// With the newsletter done, the game-over screen hides its newsletter notice.
		host.gameOver(10);
		assertEquals(View.GONE, host.screen().getView().findViewById(R.id.NEWSNOTIF_ll_layout).getVisibility());
	}

	@Test
	public void getApplesSellsNothingUnpaidAndOpensTheOffers() throws Exception {
		MoneyManager.getInstance().addMoney(12);
		host.click(R.id.MENU_themes);
		host.click(R.id.THEMES_bt_getApples);
		assertEquals("12", host.text(R.id.GETAPPLES_tv_money));
		// Without a real purchase the pack press is cancelled and the money stays at 12.
		host.click(R.id.GETAPPLES_bt_pack5k);
		assertEquals(host.main.getString(R.string.purchase_canceled), ShadowToast.getTextOfLatestToast());
		assertEquals(12, MoneyManager.getInstance().getMoneyAmount());
		// the Market's answer for a paid pack
		((GetApples_F) host.screen()).onPurchaseResult("pack15k", true);
		// A paid pack15k adds 15000: 12 + 15000 = 15012, shown on screen at once.
		assertEquals(15012, MoneyManager.getInstance().getMoneyAmount());
		assertEquals("15012", host.text(R.id.GETAPPLES_tv_money));
		host.click(R.id.GETAPPLES_bt_packfree);
		// The free pack opens the offers wall, seen as its call in the log.
		assertEquals("showOffers", logged("TapjoyConnect"));
		host.click(R.id.GETAPPLES_bt_shop);
		assertEquals(Panel.MODE_TYPE.THEMES, Main.p.MODE);
	}

	@Test
	public void applesAreGuardedByTheirHashAndTapjoyPointsBecomeApples() throws Exception {
		// 40 added and 15 removed leave 25.
		MoneyManager.getInstance().addMoney(40);
		MoneyManager.getInstance().removeMoney(15);
		assertEquals(25, MoneyManager.getInstance().getMoneyAmount());
		// Writing the amount through PreferencesManager alone, not MoneyManager, leaves a value
		// MoneyManager does not accept: afterwards both read 0.
		PreferencesManager.getInstance().setMoney(5000);
		assertEquals(0, MoneyManager.getInstance().getMoneyAmount());
		assertEquals(0, PreferencesManager.getInstance().getMoney());

		// Leaves 30 points waiting in the preferences file the Tapjoy calls read.
		host.main.getSharedPreferences("tapjoy_stand_in", Context.MODE_PRIVATE).edit().putInt("points", 30).commit();
		host.click(R.id.MENU_rules);
		// Returning to the menu fetches the points: 30 points become 30 apples and the account
		// drops to 0.
		host.click(R.id.RULES_menu); // the menu fetches the points
		assertEquals(30, MoneyManager.getInstance().getMoneyAmount());
		assertEquals(0, host.main.getSharedPreferences("tapjoy_stand_in", Context.MODE_PRIVATE).getInt("points", -1));
		// a stale total that the account no longer holds: the spend fails and no apples come
		TapjoyApplesUpdater.getInstance().getUpdatePoints("apples", 30);
		assertEquals(30, MoneyManager.getInstance().getMoneyAmount());

		// One apple eaten, then an enemy on the head ends the game within the same locked step.
		host.play();
		synchronized (host.lock()) {
			host.eatApple();
			host.onHead(host.addEnemy());
			host.step();
		}
		assertEquals("banked at game over", 31, MoneyManager.getInstance().getMoneyAmount());
		Thread.sleep(1100); // the game-over screen comes a second later
		host.idle();
	}

	@Test
	public void openFeintAnalyticsAndAdsFollowTheGame() throws Exception {
		assertFalse(com.openfeint.api.OpenFeint.isUserLoggedIn()); // the first start runs offline
		((GrubApplication) RuntimeEnvironment.getApplication()).onCreate(); // a later start logs in
		// Logging in records the initialised flag.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(host.main).getBoolean(OpenFeintUtil.PREFS_initialized, false));
		assertTrue(com.openfeint.api.OpenFeint.isUserLoggedIn());

		View ad = host.main.findViewById(R.id.ad);
		// The ad shows on the menu and stays on the game-over screen; starting play hides it and
		// stops its rotation.
		assertEquals(View.VISIBLE, ad.getVisibility());
		host.gameOver(90);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals("startRotation", logged("AdWhirlLayout"));
		host.click(R.id.GAMEOVER_menu);
		// Pressing Menu on the game-over screen has submitted the 90 to the leaderboard.
		assertTrue(logged("Score"), logged("Score").startsWith("submitTo " + GameStats.leaderBoardsIds[12] + " score=90"));
		// the Christmas edition unlocks no achievement
		GameStats.getInstance().achievement(GameStats.OF_ACHIEVEMENT_SOLDIER);
		assertEquals("", logged("Achievement"));

		host.play();
		assertEquals(View.GONE, ad.getVisibility());
		assertEquals("stopRotation", logged("AdWhirlLayout"));
		// A centre touch pauses the game, and the analytics event it sends is logged from
		// background work that settle waits for.
		host.touch(Main.p.getWidth() / 2, Main.p.getHeight() / 2);
		settle("GoogleAnalyticsTracker", "trackEvent");
		assertTrue(logged("GoogleAnalyticsTracker"), logged("GoogleAnalyticsTracker").contains("INGAME/pause"));
		// Earlier menu visits must have logged a page view for the menu.
		boolean menuView = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			menuView |= item.msg.contains("trackPageView") && item.msg.contains("/MENU");
		}
		assertTrue(menuView);
	}
}
