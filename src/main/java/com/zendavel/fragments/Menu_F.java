/*
 * Main menu screen: shows the balance, the theme's artwork and the buttons, and forwards each
 * button to one of five host-activity listeners bound in onAttach. onActivityCreated finds the
 * views, fills the counter (after a Tapjoy update when that service is on), sets sound mode 0 and
 * plays the music. Play instead asks the host to restart the game, then sets mode 1 and restarts
 * the music. enablePlay and disablePlay let the host toggle Play from outside.
 */
package com.zendavel.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.Main;
import com.zendavel.android.R;
import com.zendavel.interfaces.OnOptionsSelectedListener;
import com.zendavel.interfaces.OnRestartSelectedListener;
import com.zendavel.services.AnalyticsUtils;
import com.zendavel.utils.MoneyManager;
import com.zendavel.utils.Share;
import com.zendavel.utils.SoundManager;

/**
 * Main menu. Play starts a game, the other buttons open their screens through the host activity.
 * Play is gated by the device tilt (Main.onSensorChanged).
 */
public class Menu_F extends Fragment implements View.OnClickListener {

	/**
	 * These three are implemented by the host activity and cast in onAttach; the restart and
	 * options listeners come from shared interfaces.
	 */
	public interface OnMenuThemesSelectedListener {
		public void onMenuThemesSelected();
	}

	public interface OnMenuScoreSelectedListener {
		public void onMenuScoreSelected();
	}

	public interface OnMenuRulesSelectedListener {
		public void onMenuRulesSelected();
	}

	/**
	 * All five hold the same host activity, seen through different interfaces.
	 */
	private OnRestartSelectedListener mRestartSelectedListener;
	private OnMenuThemesSelectedListener mThemesSelectedListener;
	private OnMenuScoreSelectedListener mScoreSelectedListener;
	private OnOptionsSelectedListener mOptionsSelectedListener;
	private OnMenuRulesSelectedListener mRulesSelectedListener;

	private Button MENU_play = null;
	private ImageView MENU_play_orientation = null;
	private TextView MENU_tv_money = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reports the menu page view each time the fragment's activity is created.
		AnalyticsUtils.getInstance(getActivity()).trackPageView("/MENU");

		// A zero id means the current theme has no grubmenu_ drawable, so the layout's default
		// image stays.
		int grubmenuId = Themes_F.getCurrentDrawableId(getActivity(), "grubmenu_");
		if (grubmenuId != 0) {
			((ImageView) getView().findViewById(R.id.MENU_grubmenu)).setImageResource(grubmenuId);
		}

		// INVISIBLE rather than GONE keeps the row's space in the layout; the counter below is
		// still filled.
		if (getResources().getBoolean(R.bool.christmas_version)) {
			getView().findViewById(R.id.MENU_ll_money).setVisibility(View.INVISIBLE);
		}
		MENU_tv_money = (TextView) getView().findViewById(R.id.MENU_tv_money);
		MENU_tv_money.setTypeface(Main.typeface);
		if (getResources().getBoolean(R.bool.tapjoy)) {
			MoneyManager.getInstance().updateMoneyFromTapjoy();
		}
		refreshMoneyCounter();

		// enablePlay and disablePlay test MENU_play for null, so they do nothing until this point.
		MENU_play_orientation = (ImageView) getView().findViewById(R.id.MENU_play_orientation);
		MENU_play = (Button) getView().findViewById(R.id.MENU_play);
		MENU_play.setTypeface(Main.typeface);
		MENU_play.setOnClickListener(this);

		Button MENU_themes = (Button) getView().findViewById(R.id.MENU_themes);
		MENU_themes.setTypeface(Main.typeface);
		MENU_themes.setOnClickListener(this);

		// These buttons keep the layout's typeface; only their clicks are wired.
		getView().findViewById(R.id.MENU_scores).setOnClickListener(this);
		getView().findViewById(R.id.MENU_options).setOnClickListener(this);
		getView().findViewById(R.id.MENU_rules).setOnClickListener(this);
		getView().findViewById(R.id.MENU_moregames).setOnClickListener(this);

		// The mode is set before playMusic, so playback starts under mode 0.
		SoundManager.getInstance().changeMode(0);
		SoundManager.getInstance().playMusic();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.MENU_play) {
			// The restart is requested first; mode 1 and a restart of the music from the beginning
			// follow. The other buttons leave the sound mode unchanged.
			mRestartSelectedListener.onRestartSelected();
			SoundManager.getInstance().changeMode(1);
			SoundManager.getInstance().playMusicFromStart();
		} else if (id == R.id.MENU_themes) {
			mThemesSelectedListener.onMenuThemesSelected();
		} else if (id == R.id.MENU_scores) {
			mScoreSelectedListener.onMenuScoreSelected();
		} else if (id == R.id.MENU_options) {
			mOptionsSelectedListener.onOptionsSelected();
		} else if (id == R.id.MENU_rules) {
			mRulesSelectedListener.onMenuRulesSelected();
		} else if (id == R.id.MENU_moregames) {
			// Opens the website from resources through a browser chooser with the given
			// instructions.
			Share.browser_intent(getActivity(), getString(R.string.android_website), getString(R.string.browser_chooser_instructions));
		}
	}

	// No-op until onActivityCreated has found the views
	public void enablePlay() {
		if (MENU_play != null) {
			MENU_play.setEnabled(true);
			MENU_play.setText(R.string.play);
			MENU_play_orientation.setVisibility(View.GONE);
		}
	}

	// Play loses its label and the orientation hint shows in its place
	public void disablePlay() {
		if (MENU_play != null) {
			MENU_play.setEnabled(false);
			MENU_play.setText("");
			MENU_play_orientation.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only called from onActivityCreated, so the counter shows the balance read then and does not
	 * follow later changes while the menu is shown.
	 */
	private void refreshMoneyCounter() {
		MENU_tv_money.setText("" + MoneyManager.getInstance().getMoneyAmount());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The casts run in turn; the first interface the host lacks throws, and the rethrown
		// message lists all five.
		try {
			mRestartSelectedListener = (OnRestartSelectedListener) activity;
			mThemesSelectedListener = (OnMenuThemesSelectedListener) activity;
			mScoreSelectedListener = (OnMenuScoreSelectedListener) activity;
			mOptionsSelectedListener = (OnOptionsSelectedListener) activity;
			mRulesSelectedListener = (OnMenuRulesSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnRestartSelectedListener, OnMenuThemesSelectedListener, OnMenuScoreSelectedListener, OnOptionsSelectedListener, OnMenuRulesSelectedListener");
		}
	}
}
