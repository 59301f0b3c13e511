/*
 * Shows the game-over screen: it fills in the score, the high score and the money counter, and
 * shows a theme-unlock hint and a newsletter banner. All navigation goes through listener
 * interfaces that onAttach casts from the host activity, so the activity must implement every one
 * of them. Before the menu, restart or a share action runs, the typed player name is passed to the
 * activity's save-score callback. onPause also saves when the panel mode is GAMEOVER. Views are
 * bound in onActivityCreated, so enableRestart, disableRestart and refreshMoneyCounter only work
 * on the screen after it has run.
 */
package com.zendavel.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.GrubApplication;
import com.zendavel.Main;
import com.zendavel.Panel;
import com.zendavel.android.R;
import com.zendavel.interfaces.OnMenuSelectedListener;
import com.zendavel.interfaces.OnNewsletterSelectedListener;
import com.zendavel.interfaces.OnRestartSelectedListener;
import com.zendavel.prefs.PreferencesManager;
import com.zendavel.services.AnalyticsUtils;
import com.zendavel.utils.BuildSettingsManager;
import com.zendavel.utils.DataBase;
import com.zendavel.utils.GameStats;
import com.zendavel.utils.MoneyManager;
import com.zendavel.utils.Share;
import com.zendavel.utils.SoundManager;
import com.zendavel.utils.ThemeArray;

import java.util.Random;

public class GameOver_F extends Fragment implements OnClickListener
{
	/**
	 * Filled once in onActivityCreated and not refreshed afterwards.
	 */
	private TextView score, highscore;
	private EditText username_edit;
	/**
	 * Stays null until onActivityCreated binds it, which is why enableRestart and disableRestart
	 * test it before use.
	 */
	private Button GAMEOVER_restart;
	private ImageView GAMEOVER_restart_orientation;

	/**
	 * Implemented by the host activity and called with the trimmed player name whenever the score
	 * must be stored.
	 */
	public interface OnGameOverSaveScoreInDBListener
	{
		public void onGameOverSaveScoreInDB(Context context, String playerName);
	}

	public interface OnGameOverTwitterSelectedListener
	{
		public void onGameOverTwitterSelected();
	}

	public interface OnGameOverThemesSelectedListener
	{
		public void onGameOverThemesSelected();
	}

	/**
	 * All six callbacks point at the same host activity and are assigned together in onAttach.
	 */
	private OnGameOverSaveScoreInDBListener mSaveScoreInDB;
	private OnMenuSelectedListener mMenuSelectedListener;
	private OnRestartSelectedListener mRestartSelectedListener;
	private OnGameOverTwitterSelectedListener mTwitterSelectedListener;
	private OnGameOverThemesSelectedListener mThemesSelectedListener;
	private OnNewsletterSelectedListener mNewsletterSelectedListener;

	private TextView GAMEOVER_tv_money = null;

	/**
	 * Theme-unlock hint; buildNotificationMessage can hide it when no locked theme exists.
	 */
	private LinearLayout NOTIF_layout = null;
	private TextView NOTIF_tv_text = null;
	private Button NOTIF_bt_close = null;
	private Button NOTIF_bt_shop = null;

	/**
	 * Newsletter banner; it is removed with GONE, not INVISIBLE, so it frees its space.
	 */
	private FrameLayout NEWSNOTIF_ll_layout = null;
	private TextView NEWSNOTIF_tv_text = null;
	private Button NEWSNOTIF_bt_newsletter = null;
	private Button NEWSNOTIF_bt_close = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.gameover, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		TextView username_label = (TextView) getView().findViewById(R.id.username_label);
		username_label.setTypeface(Main.typeface);
		username_edit = (EditText) getView().findViewById(R.id.username);
		// The name field is prefilled only if a name was stored before; otherwise the layout's own
		// text stays.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if (pref.contains(GameStats.PLAYER_NAME))
			username_edit.setText(pref.getString(GameStats.PLAYER_NAME, GameStats.PLAYER_NAME_DEFAULT));
		TextView score_label = (TextView) getView().findViewById(R.id.score_label);
		score_label.setTypeface(Main.typeface);
		score = (TextView) getView().findViewById(R.id.score);
		score.setTypeface(Main.typeface);
		TextView highscore_label = (TextView) getView().findViewById(R.id.highscore_label);
		highscore_label.setTypeface(Main.typeface);
		highscore = (TextView) getView().findViewById(R.id.highscore);
		highscore.setTypeface(Main.typeface);
		Button GAMEOVER_menu = (Button) getView().findViewById(R.id.GAMEOVER_menu);
		GAMEOVER_menu.setTypeface(Main.typeface);
		GAMEOVER_menu.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The score is saved under the current name before leaving for the menu.
				mSaveScoreInDB.onGameOverSaveScoreInDB(getActivity(), getUsername());
				mMenuSelectedListener.onMenuSelected();
			}
		});
		GAMEOVER_restart = (Button) getView().findViewById(R.id.GAMEOVER_restart);
		GAMEOVER_restart.setTypeface(Main.typeface);
		GAMEOVER_restart.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Saves first, then restarts, then switches the sound manager to mode 1 and
				// replays the music from its start.
				mSaveScoreInDB.onGameOverSaveScoreInDB(getActivity(), getUsername());
				mRestartSelectedListener.onRestartSelected();
				SoundManager.getInstance().changeMode(1);
				SoundManager.getInstance().playMusicFromStart();
			}
		});
		GAMEOVER_restart_orientation = (ImageView) getView().findViewById(R.id.GAMEOVER_restart_orientation);
		Button GAMEOVER_facebook = (Button) getView().findViewById(R.id.GAMEOVER_facebook);
		// Each share button depends on a boolean resource; when it is false the button is set to
		// GONE and gets no click listener.
		if (getResources().getBoolean(R.bool.share_facebook))
		{
			GAMEOVER_facebook.setOnClickListener(this);
		}
		else
		{
			GAMEOVER_facebook.setVisibility(View.GONE);
		}
		Button GAMEOVER_twitter = (Button) getView().findViewById(R.id.GAMEOVER_twitter);
		if (getResources().getBoolean(R.bool.share_twitter))
		{
			GAMEOVER_twitter.setOnClickListener(this);
		}
		else
		{
			GAMEOVER_twitter.setVisibility(View.GONE);
		}
		Button GAMEOVER_email = (Button) getView().findViewById(R.id.GAMEOVER_email);
		if (getResources().getBoolean(R.bool.share_email))
		{
			GAMEOVER_email.setOnClickListener(this);
		}
		else
		{
			GAMEOVER_email.setVisibility(View.GONE);
		}
		// The current score comes from GameStats and the high score from DataBase, each read once
		// when the view is built.
		score.setText(String.valueOf(GameStats.getInstance().getScore()));
		highscore.setText(String.valueOf(DataBase.getInstance().getHighScore()));

		// INVISIBLE rather than GONE, so the money row keeps its place in the layout.
		if (getResources().getBoolean(R.bool.christmas_version))
		{
			LinearLayout GAMEOVER_ll_money = (LinearLayout) getView().findViewById(R.id.GAMEOVER_ll_money);
			GAMEOVER_ll_money.setVisibility(View.INVISIBLE);
		}

		GAMEOVER_tv_money = (TextView) getView().findViewById(R.id.GAMEOVER_tv_money);
		GAMEOVER_tv_money.setTypeface(Main.typeface);
		// Must follow the binding of GAMEOVER_tv_money above, because refreshMoneyCounter writes
		// to it without a null check.
		refreshMoneyCounter();

		LinearLayout GAMEOVER_ll_money = (LinearLayout) getView().findViewById(R.id.GAMEOVER_ll_money);
		GAMEOVER_ll_money.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Logs an analytics event in the "PAUSE" category labelled with the current theme
				// id, then hands over to the themes screen.
				AnalyticsUtils.getInstance(getActivity()).trackEvent("PAUSE", "themes", "Theme: " + PreferencesManager.getInstance().getCurrentThemeId(), 0);
				mThemesSelectedListener.onGameOverThemesSelected();
			}
		});

		// Notification part of the screen
		NOTIF_layout = (LinearLayout) getView().findViewById(R.id.NOTIF_ll_layout);
		// This visibility is set before buildNotificationMessage runs, so a missing locked theme
		// can still hide the hint afterwards.
		if (!BuildSettingsManager.getInstance().isChristmasEdition())
			NOTIF_layout.setVisibility(View.VISIBLE);
		else
			NOTIF_layout.setVisibility(View.INVISIBLE);
		NOTIF_tv_text = (TextView) getView().findViewById(R.id.NOTIF_tv_text);
		NOTIF_tv_text.setTypeface(Main.typeface);
		NOTIF_tv_text.setText(buildNotificationMessage());
		NOTIF_bt_shop = (Button) getView().findViewById(R.id.NOTIF_bt_shop);
		NOTIF_bt_shop.setTypeface(Main.typeface);
		NOTIF_bt_shop.setOnClickListener(this);
		NOTIF_bt_close = (Button) getView().findViewById(R.id.NOTIF_bt_close);
		NOTIF_bt_close.setOnClickListener(this);

		// Newsletter notification
		NEWSNOTIF_ll_layout = (FrameLayout) getView().findViewById(R.id.NEWSNOTIF_ll_layout);
		NEWSNOTIF_tv_text = (TextView) getView().findViewById(R.id.NEWSNOTIF_tv_text);
		NEWSNOTIF_tv_text.setTypeface(Main.typeface);
		NEWSNOTIF_bt_newsletter = (Button) getView().findViewById(R.id.NEWSNOTIF_bt_newsletter);
		NEWSNOTIF_bt_newsletter.setTypeface(Main.typeface);
		NEWSNOTIF_bt_newsletter.setOnClickListener(this);
		NEWSNOTIF_bt_close = (Button) getView().findViewById(R.id.NEWSNOTIF_bt_close);
		NEWSNOTIF_bt_close.setTypeface(Main.typeface);
		NEWSNOTIF_bt_close.setOnClickListener(this);
		// Players who already subscribed never see the banner.
		if (PreferencesManager.getInstance().getNewsletterSubscribed())
			NEWSNOTIF_ll_layout.setVisibility(View.GONE);

		// Runs last so that the banner and the other views are set up before the newsletter screen
		// may open on its own.
		launchNewsletterScreen();
	}

	@Override
	public void onClick(View view)
	{
		// Dispatches clicks for every view that registered this fragment as its listener; ids that
		// match no branch do nothing.
		int id = view.getId();
		if (id == R.id.NOTIF_bt_shop)
		{
			mThemesSelectedListener.onGameOverThemesSelected();
		}
		else if (id == R.id.NOTIF_bt_close)
		{
			NOTIF_layout.setVisibility(View.INVISIBLE);
		}
		else if (id == R.id.GAMEOVER_facebook)
		{
			// The three share branches repeat the same check: a null network info means no active
			// network, and in that case only a toast is shown.
			ConnectivityManager cm = (ConnectivityManager) GrubApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo == null || !netInfo.isConnectedOrConnecting())
			{
				Toast.makeText(GrubApplication.CONTEXT, R.string.msg_check_internet_connection, Toast.LENGTH_LONG).show();
			}
			else
			{
				AnalyticsUtils.getInstance(getActivity()).trackPageView("/GAMEOVER/facebook");
				// As with the menu and restart, the score is stored before the share starts.
				mSaveScoreInDB.onGameOverSaveScoreInDB(getActivity(), getUsername());
				Share.facebookCurrentScore(getActivity());
			}
		}
		else if (id == R.id.GAMEOVER_twitter)
		{
			ConnectivityManager cm = (ConnectivityManager) GrubApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo == null || !netInfo.isConnectedOrConnecting())
			{
				Toast.makeText(GrubApplication.CONTEXT, R.string.msg_check_internet_connection, Toast.LENGTH_LONG).show();
			}
			else
			{
				AnalyticsUtils.getInstance(getActivity()).trackPageView("/GAMEOVER/twitter");
				mSaveScoreInDB.onGameOverSaveScoreInDB(getActivity(), getUsername());
				// Twitter is handed to the activity, while Facebook and email call Share directly
				// with the activity.
				mTwitterSelectedListener.onGameOverTwitterSelected();
			}
		}
		else if (id == R.id.GAMEOVER_email)
		{
			ConnectivityManager cm = (ConnectivityManager) GrubApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo == null || !netInfo.isConnectedOrConnecting())
			{
				Toast.makeText(GrubApplication.CONTEXT, R.string.msg_check_internet_connection, Toast.LENGTH_LONG).show();
			}
			else
			{
				AnalyticsUtils.getInstance(getActivity()).trackPageView("/GAMEOVER/mail");
				mSaveScoreInDB.onGameOverSaveScoreInDB(getActivity(), getUsername());
				Share.emailCurrentScore(getActivity());
			}
		}
		else if (id == R.id.NEWSNOTIF_bt_close)
		{
			NEWSNOTIF_ll_layout.setVisibility(View.GONE);
		}
		else if (id == R.id.NEWSNOTIF_bt_newsletter)
		{
			// Same callback that launchNewsletterScreen may fire automatically.
			mNewsletterSelectedListener.onNewsletterSelected();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The score is saved on pause only while the panel is still in GAMEOVER mode.
		if (Main.p.MODE == Panel.MODE_TYPE.GAMEOVER)
		{
			mSaveScoreInDB.onGameOverSaveScoreInDB(getActivity(), getUsername());
		}
	}

	/**
	 * Makes the restart button usable again: it hides the orientation image and restores white
	 * text.
	 */
	public void enableRestart()
	{
		if (GAMEOVER_restart != null)
		{
			GAMEOVER_restart.setEnabled(true);
			GAMEOVER_restart_orientation.setVisibility(View.INVISIBLE);
			GAMEOVER_restart.setTextColor(GAMEOVER_restart.getResources().getColor(android.R.color.white));
		}
	}

	/**
	 * Disables restart, shows the orientation image and makes the button text transparent.
	 */
	public void disableRestart()
	{
		if (GAMEOVER_restart != null)
		{
			GAMEOVER_restart.setEnabled(false);
			GAMEOVER_restart_orientation.setVisibility(View.VISIBLE);
			GAMEOVER_restart.setTextColor(GAMEOVER_restart.getResources().getColor(android.R.color.transparent));
		}
	}

	private String getUsername()
	{
		// Leading and trailing spaces are dropped, so "  ab " is saved as "ab"; a blank field
		// gives an empty name.
		return username_edit.getEditableText().toString().trim();
	}

	public void refreshMoneyCounter()
	{
		// Appending "" turns the amount into its decimal text for the counter.
		GAMEOVER_tv_money.setText(MoneyManager.getInstance().getMoneyAmount() + "");
	}

	private String buildNotificationMessage()
	{
		// An empty string is returned when there is no locked theme to suggest.
		String result = "";
		int levelGalleryId = ThemeArray.getInstance().getRandomLockedLevelGalleryId();
		// A negative id means there is no locked theme; the hint box is then hidden.
		if (levelGalleryId < 0)
		{
			NOTIF_layout.setVisibility(View.INVISIBLE);
		}
		else
		{
			String levelName = DataBase.getInstance().getThemeDrawableFromGalleryId(levelGalleryId);
			int levelPrice = DataBase.getInstance().getThemePrice(levelGalleryId);
			if (MoneyManager.getInstance().getMoneyAmount() < levelPrice)
			{
				// The first placeholder gets the missing amount and the second the theme name;
				// with 30 apples and a price of 100 it shows 70.
				result = String.format(getResources().getString(R.string.you_need_X_apples_to_unlock_the_Y_theme), (levelPrice - MoneyManager.getInstance().getMoneyAmount()) + "", levelName);
			}
			else
			{
				// The player already has enough money, so the message only names the theme that
				// can be unlocked.
				result = String.format(getResources().getString(R.string.you_can_unlock_the_X_theme), levelName);
			}
		}
		return result;
	}

	private void launchNewsletterScreen()
	{
		// Only offer the newsletter to unsubscribed players with at least 15 games played
		if (PreferencesManager.getInstance().getNewsletterSubscribed())
			return;
		if (DataBase.getInstance().getTotalGamesPlayed() < 15)
			return;
		// nextInt(20) yields 0 to 19, so an eligible player gets the newsletter screen on about
		// one game over in twenty.
		int randomValue = new Random().nextInt(20);
		if (randomValue == 0)
		{
			mNewsletterSelectedListener.onNewsletterSelected();
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// If any single cast fails, the exception is rethrown with a message that names every
		// interface the activity must implement.
		try
		{
			mSaveScoreInDB = (OnGameOverSaveScoreInDBListener) activity;
			mMenuSelectedListener = (OnMenuSelectedListener) activity;
			mRestartSelectedListener = (OnRestartSelectedListener) activity;
			mTwitterSelectedListener = (OnGameOverTwitterSelectedListener) activity;
			mThemesSelectedListener = (OnGameOverThemesSelectedListener) activity;
			mNewsletterSelectedListener = (OnNewsletterSelectedListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnGameOverSaveScoreInDBListener, OnMenuSelectedListener, OnRestartSelectedListener, OnGameOverTwitterSelectedListener, OnGameOverThemesSelectedListener, OnNewsletterSelectedListener");
		}
	}
}
