package com.zendavel.fragments;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendavel.Main;
import com.zendavel.android.R;
import com.zendavel.prefs.PreferencesManager;
import com.zendavel.utils.DataBase;
import com.zendavel.utils.GameStats;
import com.zendavel.utils.Share;

/**
 * Tweet screen. The player edits the prepared tweet, and the tweet button hands it to Twitter's
 * web tweet page in the browser, which does the sign-in. Back is handled by Main.
 */
public class Twitter_F extends Fragment {

	// The score to tweet, set by Main before this screen is shown
	public static String mScore;

	private static final int TWEET_MAX_LENGTH = 140;

	private EditText twitter_text;
	private TextView twitter_counter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.twitter, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		twitter_counter = (TextView) getView().findViewById(R.id.twitter_counter);
		twitter_counter.setTypeface(Main.typeface);

		twitter_text = (EditText) getView().findViewById(R.id.twitter_text);
		twitter_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Characters left, negative when the tweet is too long
				twitter_counter.setText("" + (TWEET_MAX_LENGTH - s.length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		twitter_text.setText(getString(R.string.share_twitter_description_xyza, mScore, getString(R.string.app_name),
				DataBase.getInstance().getThemeTitle(PreferencesManager.getInstance().getCurrentThemeGalleryId()),
				getString(R.string.android_website)));

		Button twitter_tweet = (Button) getView().findViewById(R.id.twitter_tweet);
		twitter_tweet.setTypeface(Main.typeface);
		twitter_tweet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tweet();
			}
		});
	}

	private void tweet() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// award the achievement the first time only
		if (!settings.contains("achievement_twitter")) {
			GameStats.getInstance().achievement(GameStats.OF_ACHIEVEMENT_TWITTER);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("achievement_twitter", true);
			editor.commit();
		}

		String url = "https://twitter.com/intent/tweet?text=" + Uri.encode(twitter_text.getText().toString());
		Share.browser_intent(getActivity(), url, getString(R.string.browser_chooser_instructions));
	}
}
