/*
 * Builds the in-game pause screen and forwards every choice to the host activity through five
 * callback interfaces cast in onAttach. Resume, restart, quit and the money box log an analytics
 * event tagged with the current theme id before calling back; options and the shop button call
 * back directly. The money box shows the player's balance and, like the notification's shop
 * button, opens the theme shop. The notification text is built from a random locked theme and its
 * price each time the view is created. enableButtons, disableButtons and refreshMoneyCounter are
 * public so the host can update the screen while it is shown.
 */
package com.zendavel.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.Main;
import com.zendavel.android.R;
import com.zendavel.interfaces.OnMenuSelectedListener;
import com.zendavel.interfaces.OnOptionsSelectedListener;
import com.zendavel.interfaces.OnRestartSelectedListener;
import com.zendavel.interfaces.OnResumeSelectedListener;
import com.zendavel.prefs.PreferencesManager;
import com.zendavel.services.AnalyticsUtils;
import com.zendavel.utils.BuildSettingsManager;
import com.zendavel.utils.DataBase;
import com.zendavel.utils.MoneyManager;
import com.zendavel.utils.ThemeArray;

public class Pause_F extends Fragment implements View.OnClickListener {

	// =======
	// Members
	// =======
	// Buttons
	private Button PAUSE_resume;
	/**
	 * Kept as fields, unlike the other buttons, because enableButtons and disableButtons change
	 * them later. Both stay null until onActivityCreated, hence the null checks in those methods.
	 */
	private Button PAUSE_restart;
	private RelativeLayout mLayout;
	
	// Money management
	private TextView PAUSE_tv_money = null;
	
	// Notif layout
	private LinearLayout NOTIF_layout = null;
	/**
	 * Assigned in onActivityCreated. NOTIF_layout must be set before buildNotificationMessage
	 * runs, because that method may hide it.
	 */
	private TextView NOTIF_tv_text = null;
	private Button NOTIF_bt_shop = null;

	// -----------------
	// Surface callbacks
	// -----------------
	private OnMenuSelectedListener mMenuSelectedListener;
	private OnResumeSelectedListener mResumeSelectedListener;
	private OnRestartSelectedListener mRestartSelectedListener;
	private OnOptionsSelectedListener mOptionsSelectedListener;
	/**
	 * All five listeners are the host activity, so each click ends in a host method.
	 */
	private OnPauseThemesSelectedListener mThemesSelectedListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate layout
		mLayout = (RelativeLayout) inflater.inflate(R.layout.pause, container, false);

		return mLayout;
	}

	// The activity is created --> link to xml layout
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Resume button
		PAUSE_resume = (Button) mLayout.findViewById(R.id.PAUSE_resume);
		PAUSE_resume.setTypeface(Main.typeface);
		PAUSE_resume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Category INGAME with the current theme id in the label. The event is sent before
				// the host reacts to the choice.
				AnalyticsUtils.getInstance(Pause_F.this.getActivity()).trackEvent("INGAME", "resume", "Theme: " + PreferencesManager.getInstance().getCurrentThemeId(), 0);
				mResumeSelectedListener.onResumeSelected();
			}
		});

		// Restart button
		PAUSE_restart = (Button) mLayout.findViewById(R.id.PAUSE_restart);
		PAUSE_restart.setTypeface(Main.typeface);
		PAUSE_restart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsUtils.getInstance(Pause_F.this.getActivity()).trackEvent("INGAME", "restartGame", "Theme: " + PreferencesManager.getInstance().getCurrentThemeId(), 0);
				mRestartSelectedListener.onRestartSelected();
			}
		});

		// Quit to menu button
		Button PAUSE_menu = (Button) mLayout.findViewById(R.id.PAUSE_menu);
		PAUSE_menu.setTypeface(Main.typeface);
		PAUSE_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsUtils.getInstance(Pause_F.this.getActivity()).trackEvent("INGAME", "abort", "Theme: " + PreferencesManager.getInstance().getCurrentThemeId(), 0);
				mMenuSelectedListener.onMenuSelected();
			}
		});

		// Options
		Button PAUSE_options = (Button) mLayout.findViewById(R.id.PAUSE_options);
		PAUSE_options.setTypeface(Main.typeface);
		PAUSE_options.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Introduce option panel
				mOptionsSelectedListener.onOptionsSelected();
			}
		});
		
		// Money amount Box
		LinearLayout ll_money = (LinearLayout) mLayout.findViewById(R.id.PAUSE_ll_money);	
		// In the christmas_version build the money box is hidden with INVISIBLE, which keeps its
		// space. Its click listener is still attached below.
		if (getResources().getBoolean(R.bool.christmas_version)) {
			ll_money.setVisibility(View.INVISIBLE);
		}
		
		// Money counter
		PAUSE_tv_money = (TextView) mLayout.findViewById(R.id.PAUSE_tv_money);
		// Must be assigned before refreshMoneyCounter, which uses it without a null check.
		PAUSE_tv_money.setTypeface(Main.typeface);		
		
		// Get the money and refresh the view
		refreshMoneyCounter();
		
		// Build onClick Listener for money button
		ll_money.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// getActivity returns null once the fragment is detached, so a late click is
				// dropped instead of logging against a null context.
				Activity a = getActivity();
				if (a != null) {
					AnalyticsUtils.getInstance(a).trackEvent("PAUSE", "themes", "Theme: " + PreferencesManager.getInstance().getCurrentThemeId(), 0);
					mThemesSelectedListener.onPauseThemesSelected();
				}
			}
		});
		
		// Notification Box
		NOTIF_layout = (LinearLayout) mLayout.findViewById(R.id.NOTIF_ll_layout);
		// This visibility is only provisional. buildNotificationMessage, called just below, hides
		// the box again when no theme is locked, so these two steps must stay in this order.
		if (!BuildSettingsManager.getInstance().isChristmasEdition()) {
			NOTIF_layout.setVisibility(View.VISIBLE);
		} else {
			NOTIF_layout.setVisibility(View.INVISIBLE);
		}
		// NOTIF Text
		NOTIF_tv_text = (TextView) mLayout.findViewById(R.id.NOTIF_tv_text);
		NOTIF_tv_text.setTypeface(Main.typeface);
		NOTIF_tv_text.setText(buildNotificationMessage());		

		// Notif shop button callback
		NOTIF_bt_shop = (Button) mLayout.findViewById(R.id.NOTIF_bt_shop);
		NOTIF_bt_shop.setTypeface(Main.typeface);
		// The fragment itself handles the shop button through onClick below, which checks the view
		// id.
		NOTIF_bt_shop.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the shop button is routed here; every other button has its own anonymous listener.
		if (v.getId() == R.id.NOTIF_bt_shop) {
			// "Shop" button pressed
			mThemesSelectedListener.onPauseThemesSelected();
		}
	}
	
	/**
	 * Undoes disableButtons: resume gets its text back and loses the orientation icon, and restart
	 * returns to opaque white. A button not yet created is skipped.
	 */
	public void enableButtons() {
		if (PAUSE_resume != null) {
			PAUSE_resume.setEnabled(true);
			PAUSE_resume.setText(R.string.resume);
			PAUSE_resume.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		if (PAUSE_restart != null) {
			PAUSE_restart.setEnabled(true);
			PAUSE_restart.setTextColor(0xffffffff);			
		}
	}

	/**
	 * Disables both buttons. Resume shows only the orientation icon with no text, and the restart
	 * text is dimmed to alpha 0x99, about 60% opaque white.
	 */
	public void disableButtons() {
		if (PAUSE_resume != null) {
			PAUSE_resume.setEnabled(false);
			PAUSE_resume.setText("");
			PAUSE_resume.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btnorientation, 0, 0, 0);
		}
		if (PAUSE_restart != null) {
			PAUSE_restart.setEnabled(false);
			PAUSE_restart.setTextColor(0x99ffffff);			
		}		
	}
	
	// Refresh money counter
	public void refreshMoneyCounter() {
		// Uses PAUSE_tv_money, so this can only be called after onActivityCreated has assigned it.
		int newCounter = MoneyManager.getInstance().getMoneyAmount();		
		PAUSE_tv_money.setText("" + newCounter);
	}
	
	// Listen for pause theme shop selection
	public interface OnPauseThemesSelectedListener {
		/**
		 * Implemented by the host to open the theme shop from either the money box or the
		 * notification's shop button.
		 */
		public void onPauseThemesSelected();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, Android
		// throws a ClassCastException
		try {
			// The casts run in order, so the first interface the host lacks raises the exception.
			// It is rethrown with a message naming all five.
			mMenuSelectedListener = (OnMenuSelectedListener) activity;
			mResumeSelectedListener = (OnResumeSelectedListener) activity;
			mRestartSelectedListener = (OnRestartSelectedListener) activity;
			mOptionsSelectedListener = (OnOptionsSelectedListener) activity;
			mThemesSelectedListener = (OnPauseThemesSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnMenuSelectedListener, OnResumeSelectedListener, OnRestartSelectedListener, OnOptionsSelectedListener, OnPauseThemeSelectedListener");
		}
	}
	
	private String buildNotificationMessage() {
		// Get a random locked theme
		String result = "";
		// A negative id means no theme is locked. The result then stays empty and the notification
		// box is hidden.
		int levelGalleryId = ThemeArray.getInstance().getRandomLockedLevelGalleryId();
		if (levelGalleryId < 0) {
			// Hide notification button
			NOTIF_layout.setVisibility(View.INVISIBLE);
		} else {
			String levelName = DataBase.getInstance().getThemeDrawableFromGalleryId(levelGalleryId);
			// If the balance is below the price, the message states the shortfall: a price of 50
			// with 30 owned gives 50 - 30 = 20. Otherwise it says the theme can be unlocked now.
			// The balance is read again for the subtraction.
			int levelPrice = DataBase.getInstance().getThemePrice(levelGalleryId);
			
			// Check if the player can unlock it
			if (MoneyManager.getInstance().getMoneyAmount() < levelPrice) {
				// Need X apples to unlock the Y theme
				result = String.format( getResources().getString(R.string.you_need_X_apples_to_unlock_the_Y_theme),
										String.valueOf(levelPrice - MoneyManager.getInstance().getMoneyAmount()),
										levelName
										);				
			} else {
				// You can unlock the X theme
				result = String.format(getResources().getString(R.string.you_can_unlock_the_X_theme), levelName);
			}
		}
		return result;

	}

}
