package com.zendavel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zendavel.GrubApplication;
import com.zendavel.android.R;
import com.zendavel.fragments.Themes_F;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Utilities that allow sharing with other individuals
 *
 */

public class Share {

	public static void intent_actionView(Context ctx, String theURL, String openUrlInstructions) {
		// Always shows a chooser titled with openUrlInstructions, even when only one app can open
		// the link.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(theURL));
		ctx.startActivity(Intent.createChooser(i, openUrlInstructions));
	}

	/**
	 * Opens link in the web browser.
	 *
	 * @param ctx
	 * @param theURL
	 */
	public static void browser_intent(Context ctx, String theURL, String openUrlInstructions) {
		intent_actionView(ctx, theURL, openUrlInstructions);
	}

	/**
	 * Sends an e-mail
	 *
	 * @param ctx
	 * @param emailSubject
	 * @param emailBody
	 */
	public final static void email(Context ctx, String emailSubject, String emailBody) {
		final Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/plain");
		email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		email.putExtra(Intent.EXTRA_TEXT, emailBody);
		ctx.startActivity(Intent.createChooser(email, "Email"));
	}

	/**
	 * <pre>
	 * Sends an e-mail using the sample text, containing the current score contained in the current game session
	 * (or zero if no session yet)..
	 *
	 * </pre>
	 *
	 * @param ctx
	 */
	public static void emailCurrentScore(final Context ctx) {
		// This is zero after resetStats, before any points are scored.
		int currentScore = GameStats.getInstance().getScore();
		emailScore(ctx, currentScore);
	}

	/**
	 * Sends an e-mail using the sample text, containing the highest score.
	 *
	 * @param c
	 */
	public static void emailHighScore(Context c) {
		int highScore = DataBase.getInstance().getHighScore();
		emailScore(c, highScore);
	}

	public static void emailScore(Context ctx, int score) {

		String subj = ctx.getString(R.string.share_email_subject);
		// Format arguments in order: app name, score, and a store link built from the package
		// name.
		String body = ctx.getString(R.string.share_email_body_xyz,
				ctx.getString(R.string.app_name), score, ctx.getString(R.string.market_url_x, GrubApplication.CONTEXT.getPackageName())
		);
		Share.email(ctx, subj, body);
	}

	/**
	 * Shares the current score on facebook
	 */
	public static void facebookCurrentScore(final Activity activity) {
		int currentScore = GameStats.getInstance().getScore();
		launchFaceBook(activity, currentScore);
	}

	public static void facebookHighScore(final Activity activity) {
		int highScore = DataBase.getInstance().getHighScore();
		launchFaceBook(activity, highScore);
	}

	public static void launchFaceBook(
			final Activity activity, int score) {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(activity);

		// award an achievement if this goal was not done it
		if (!settings.contains("achievement_facebook")) {
			GameStats.getInstance().achievement(GameStats.OF_ACHIEVEMENT_FACEBOOK);

			// add into setting that this was save
			final SharedPreferences.Editor editor = settings.edit();
			// add into setting to have this unlock
			editor.putBoolean("achievement_facebook", true);
			editor.commit();
		}

		String APP_ID = activity.getString(R.string.facebook_appid);
		final Facebook fb = new Facebook(APP_ID);

		String title = activity.getString(R.string.share_facebook_title);
		String titleLink = activity.getString(R.string.android_website);
		String caption = activity.getString(R.string.share_facebook_caption);
		// Falls back to the current drawable name when no "theme" preference is stored.
		String theme = settings.getString("theme", Themes_F.getCurrentDrawableName(activity));
		String desc = activity.getString(R.string.share_facebook_description_xyz, String.valueOf(score), activity.getString(R.string.app_name), theme);
		String picUrl = "http://android.game.example/nexusone.png";

		String picLink = activity.getString(R.string.android_website);

		// Values are inserted unescaped, so the resource strings must not contain double quotes or
		// backslashes, or the JSON breaks.
		final String attachment =
				"{" +
						"\"name\":\"" + title + "\"," +
						"\"href\":\"" + titleLink + "\"," +
						"\"caption\":\"" + caption + "\"," +
						"\"description\":\"" + desc + "\"," +
						"\"media\":[{\"type\":\"image\",\"src\":\"" + picUrl + "\",\"href\":\"" + picLink + "\"}]" +
						"}";
		Log.i("Doodle Grub", attachment);
		// The publish dialog opens only after authorization completes. Every error and cancel
		// callback is left empty, so failures are silent.
		fb.authorize(activity, new String[0], -1, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				Bundle parameters = new Bundle();
				// The message is empty, and all visible content comes from the attachment.
				parameters.putString("message", "");
				parameters.putString("attachment", attachment);
				fb.dialog(activity, "stream.publish", parameters,
						new Facebook.DialogListener() {
							public void onComplete(Bundle values) {
							}

							public void onFacebookError(FacebookError e) {
							}

							public void onError(DialogError e) {
							}

							public void onCancel() {
							}
						});
			}

			public void onFacebookError(FacebookError e) {
			}

			public void onError(DialogError e) {
			}

			public void onCancel() {
			}
		});

	}
}
