package com.zendavel.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendavel.Main;
import com.zendavel.android.R;
import com.zendavel.utils.DataBase;

/**
 * In-game HUD: score, apple counter and the invincibility sandglass. The setters are called from
 * the game thread, often before the views exist, so they only keep the latest values and post a
 * refresh to the UI thread. The layout is not clickable, so touches reach Main.
 */
public class Game_F extends Fragment {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	// Latest values, written by the game thread
	private volatile int mScore = 0;
	private volatile int mMoney = 0;
	private volatile int mProgress = 0;
	private volatile boolean mProgressShown = false;

	private TextView score = null;
	private TextView GAME_tv_money = null;
	private View sandglass_layout = null;
	private ProgressBar sandglass_progressbar = null;

	private final Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			refreshViews();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.game, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		score = (TextView) getView().findViewById(R.id.score);
		score.setTypeface(Main.typeface);
		score.setTextColor(Color.parseColor(DataBase.getInstance().getThemeScoreColor()));

		int leafId = Themes_F.getCurrentDrawableId(getActivity(), "leaf_");
		if (leafId != 0) {
			((ImageView) getView().findViewById(R.id.leaf)).setImageResource(leafId);
		}

		if (getResources().getBoolean(R.bool.christmas_version)) {
			getView().findViewById(R.id.GAME_ll_money).setVisibility(View.INVISIBLE);
		}
		GAME_tv_money = (TextView) getView().findViewById(R.id.GAME_tv_money);
		GAME_tv_money.setTypeface(Main.typeface);

		sandglass_layout = getView().findViewById(R.id.sandglass_layout);
		sandglass_progressbar = (ProgressBar) getView().findViewById(R.id.sandglass_progressbar);

		refreshViews();
	}

	// UI thread only. Before onActivityCreated the values wait in the fields.
	private void refreshViews() {
		if (score == null) {
			return;
		}
		score.setText("" + mScore);
		GAME_tv_money.setText("" + mMoney);
		sandglass_progressbar.setProgress(mProgress);
		sandglass_layout.setVisibility(mProgressShown ? View.VISIBLE : View.GONE);
	}

	// Called every frame, so a pending refresh is replaced rather than queued again
	private void postRefresh() {
		mHandler.removeCallbacks(mRefresh);
		mHandler.post(mRefresh);
	}

	public void setScore(int pScore) {
		mScore = pScore;
		postRefresh();
	}

	public void setMoneyCounter(int pMoney) {
		mMoney = pMoney;
		postRefresh();
	}

	public void setProgressbar(int pProgress) {
		mProgress = pProgress;
		postRefresh();
	}

	public void displayProgressBar() {
		mProgressShown = true;
		postRefresh();
	}

	public void hideProgressbar() {
		mProgressShown = false;
		postRefresh();
	}
}
