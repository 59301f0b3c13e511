/*
 * Builds the options screen: a seek bar that reads and writes the accelerometer sensitivity, three
 * image toggles for sound, music and haptic feedback backed by PreferencesManager, credit entries
 * that open a web page through Share, and one way back that is either the menu or the resume
 * button. onAttach runs before onActivityCreated, so the two host callbacks are set before any
 * click listener can fire. Sensitivity is held in two places, the stored float under
 * PREFS_SENSITIVITY and Main.accelerometerSensitivity, and the seek bar listener updates both on
 * every change.
 */
package com.zendavel.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendavel.Main;
import com.zendavel.Panel;
import com.zendavel.android.R;
import com.zendavel.interfaces.OnMenuSelectedListener;
import com.zendavel.interfaces.OnResumeSelectedListener;
import com.zendavel.prefs.PreferencesManager;
import com.zendavel.utils.HapticManager;
import com.zendavel.utils.Share;
import com.zendavel.utils.SoundManager;

public class Options_F extends Fragment {
	
	// =======
	// Members
	// =======
	private LinearLayout mLayout;
	/**
	 * Only one of these two buttons is visible at a time. The choice is made at the end of
	 * onActivityCreated from the previously shown panel mode.
	 */
	private Button mOPTIONS_menu;
	private Button mOPTIONS_resume;
	private SeekBar mSeekBar;
	/**
	 * Default shared preferences of the host activity. Only the sensitivity value goes through
	 * this object; the three toggles go through PreferencesManager instead.
	 */
	private SharedPreferences mSettings;
	
	// -----------------
	// Surface callbacks
	// -----------------
	private OnMenuSelectedListener mMenuSelectedListener;
	/**
	 * Both listeners are the host activity itself, cast in onAttach.
	 */
	private OnResumeSelectedListener mResumeSelectedListener;

	// ===================================
	// Preferences fields (sensitivity...)
	// ===================================
	public static final String PREFS_SENSITIVITY = "Sensitivity";
	public static final String PREFS_SOUNDENABLED = "SoundEnabled";
	public static final String PREFS_MUSICENABLED = "MusicEnabled";
	
	/**
	 * Sensitivity runs from 3 to 7 and defaults to their midpoint, 5, which the seek bar shows as
	 * progress 50.
	 */
	public static final float sensitivityMin = 3;
	public static final float sensitivityMax = 7;
	public static final float sensitivityDefault = (sensitivityMin + sensitivityMax) / 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false so the container adds the view itself. The layout is
		// kept because every view lookup in onActivityCreated goes through it.
		mLayout = (LinearLayout) inflater.inflate(R.layout.options, container, false);

		return mLayout;
	}

	// The activity is created --> link to xml layout
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Retrieve settings/preferences
		mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// menu button
		mOPTIONS_menu = (Button) mLayout.findViewById(R.id.OPTIONS_menu);
		mOPTIONS_menu.setTypeface(Main.typeface);
		mOPTIONS_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A short haptic pulse comes before the return to the menu; the resume button
				// gives none.
				HapticManager.getInstance().play(0);
				mMenuSelectedListener.onMenuSelected();
			}
		});
		// resume button
		mOPTIONS_resume = (Button) mLayout.findViewById(R.id.OPTIONS_resume);
		mOPTIONS_resume.setTypeface(Main.typeface);
		mOPTIONS_resume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mResumeSelectedListener.onResumeSelected();
			}
		});

		// options title
		TextView OPTIONS_options = (TextView) mLayout.findViewById(R.id.OPTIONS_options);
		OPTIONS_options.setTypeface(Main.typeface);

		// sensitivity text view
		TextView OPTIONS_sensitivity = (TextView) mLayout.findViewById(R.id.OPTIONS_sensitivity);
		OPTIONS_sensitivity.setTypeface(Main.typeface);

		// seekbar
		mSeekBar = (SeekBar) mLayout.findViewById(R.id.OPTIONS_seekbar);
		// Maps the stored value onto a 0–100 progress scale. With the default 5, (5 - 3) * 100 /
		// (7 - 3) = 50, and a stored 4.2 gives 30. A value outside 3–7 gives a number outside
		// 0–100, which setProgress clamps to the bar's range.
		int sensitivity = Math.round((mSettings.getFloat(PREFS_SENSITIVITY, sensitivityDefault) - sensitivityMin) * 100 / (sensitivityMax - sensitivityMin));
		mSeekBar.setProgress(sensitivity);
		// The listener is attached only after setProgress, so restoring the saved position does
		// not fire onProgressChanged and write the value back.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				SharedPreferences.Editor editor = mSettings.edit();
				// Reverses the load mapping: progress 25 gives 25 * 4 / 100 + 3 = 4.0, and
				// progress 100 gives 7.0. The float constants make this floating-point arithmetic,
				// so intermediate steps are not truncated.
				float sensitivity = progress * (sensitivityMax - sensitivityMin) / 100 + sensitivityMin;
				// The running game reads this static field, so the new sensitivity applies at once
				// without re-reading preferences. fromUser is ignored, so programmatic changes are
				// saved too.
				Main.accelerometerSensitivity = sensitivity;
				editor.putFloat(PREFS_SENSITIVITY, sensitivity);
				// commit writes synchronously, once for each progress step while the user drags.
				editor.commit();
			}
		});
		
		// The sounds checkbox
		final ImageView OPTIONS_sounds_checkbox = (ImageView) mLayout.findViewById(R.id.OPTIONS_sounds_checkbox);
		final ImageView OPTIONS_music_checkbox = (ImageView) mLayout.findViewById(R.id.OPTIONS_music_checkbox);
		final ImageView OPTIONS_haptic_checkbox = (ImageView) mLayout.findViewById(R.id.OPTIONS_haptic);
		
		// Haptic feedback is deactivated for old Android versions
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR_MR1) {
			// INVISIBLE rather than GONE keeps the toggle's space, so the other icons do not
			// shift. The preference is still read and its icon still set below.
			OPTIONS_haptic_checkbox.setVisibility(View.INVISIBLE);
		}	
		
		// Get current preference values for sound, music, vibration
		boolean soundEnabled = PreferencesManager.getInstance().isSoundEnabled();
		boolean musicEnabled = PreferencesManager.getInstance().isMusicEnabled();
		boolean hapticEnabled = PreferencesManager.getInstance().isHapticEnabled();
		
		// Configure checkboxes appropriately
		if (soundEnabled) {
			OPTIONS_sounds_checkbox.setImageResource(R.drawable.btn_sound_on);
		} else {
			OPTIONS_sounds_checkbox.setImageResource(R.drawable.btn_sound_off);
		}
		
		if (musicEnabled) {
			OPTIONS_music_checkbox.setImageResource(R.drawable.btn_music_on);
		} else {
			OPTIONS_music_checkbox.setImageResource(R.drawable.btn_music_off);
		}
		
		if (hapticEnabled) {
			OPTIONS_haptic_checkbox.setImageResource(R.drawable.btn_haptic_on);
		} else {
			OPTIONS_haptic_checkbox.setImageResource(R.drawable.btn_haptic_off);
		}
		
		// Callback for Sound button
		View.OnClickListener soundListener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The state is flipped first and then read back, so the icon follows whatever
				// PreferencesManager now holds rather than an assumed result.
				PreferencesManager.getInstance().switchSoundsEnabled();
				if (PreferencesManager.getInstance().isSoundEnabled()) {
					OPTIONS_sounds_checkbox.setImageResource(R.drawable.btn_sound_on);
				} else {
					OPTIONS_sounds_checkbox.setImageResource(R.drawable.btn_sound_off);					
				}
			}
		};
		
		// Callback for Music button
		View.OnClickListener musicListener = new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				PreferencesManager.getInstance().switchMusicEnabled();
				if (PreferencesManager.getInstance().isMusicEnabled()) {
					OPTIONS_music_checkbox.setImageResource(R.drawable.btn_music_on);
					// Unlike sound and haptic, the music toggle takes effect immediately by
					// starting or pausing playback through SoundManager.
					SoundManager.getInstance().playMusic();
				} else {
					OPTIONS_music_checkbox.setImageResource(R.drawable.btn_music_off);
					SoundManager.getInstance().pauseMusic();
				}
			}
		};
		
		// Callback for Haptic button
		View.OnClickListener hapticListener = new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				PreferencesManager.getInstance().switchHapticEnabled();
				if (PreferencesManager.getInstance().isHapticEnabled()) {
					OPTIONS_haptic_checkbox.setImageResource(R.drawable.btn_haptic_on);
				} else {
					OPTIONS_haptic_checkbox.setImageResource(R.drawable.btn_haptic_off);
				}			
			}
		};		
		
		// Use them as callback functions
		OPTIONS_sounds_checkbox.setOnClickListener(soundListener);
		OPTIONS_music_checkbox.setOnClickListener(musicListener);
		OPTIONS_haptic_checkbox.setOnClickListener(hapticListener);
		
		// credits
		TextView OPTIONS_credits = (TextView) mLayout.findViewById(R.id.OPTIONS_credits);
		OPTIONS_credits.setTypeface(Main.typeface);

		// Credit entry
		ImageView OPTIONS_laurel_img = (ImageView) mLayout.findViewById(R.id.OPTIONS_laurel_img);
		// Each credit entry shares one listener between its image and its text. Tapping either
		// opens the same page through a chooser titled by browser_chooser_instructions.
		View.OnClickListener laurel_website = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Share.browser_intent(getActivity(), getString(R.string.laurel_website), getString(R.string.browser_chooser_instructions));
			}
		};
		OPTIONS_laurel_img.setOnClickListener(laurel_website);
		
		TextView OPTIONS_laurel_txt = (TextView) mLayout.findViewById(R.id.OPTIONS_laurel_txt);
		OPTIONS_laurel_txt.setTypeface(Main.typeface);
		OPTIONS_laurel_txt.setOnClickListener(laurel_website);

		// Credit entry
		ImageView OPTIONS_pixowl_img = (ImageView) mLayout.findViewById(R.id.OPTIONS_pixowl_img);
		View.OnClickListener pixowl_website = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Share.browser_intent(getActivity(), getString(R.string.pixowl_website), getString(R.string.browser_chooser_instructions));
			}
		};
		OPTIONS_pixowl_img.setOnClickListener(pixowl_website);
		
		TextView OPTIONS_pixowl_txt = (TextView) mLayout.findViewById(R.id.OPTIONS_pixowl_txt);
		OPTIONS_pixowl_txt.setTypeface(Main.typeface);
		OPTIONS_pixowl_txt.setOnClickListener(pixowl_website);
		
		// Credit entry
		ImageView OPTIONS_julien_img = (ImageView) mLayout.findViewById(R.id.OPTIONS_julien_img);
		View.OnClickListener julien_website = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Share.browser_intent(getActivity(), getString(R.string.android_website), getString(R.string.browser_chooser_instructions));
			}
		};
		OPTIONS_julien_img.setOnClickListener(julien_website);
		
		TextView OPTIONS_julien_txt = (TextView) mLayout.findViewById(R.id.OPTIONS_julien_txt);
		OPTIONS_julien_txt.setTypeface(Main.typeface);
		OPTIONS_julien_txt.setOnClickListener(julien_website);	
		
		// Credit entry
		ImageView OPTIONS_seb_img = (ImageView) mLayout.findViewById(R.id.OPTIONS_seb_img);
		View.OnClickListener seb_website = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Share.browser_intent(getActivity(), getString(R.string.seb_website), getString(R.string.browser_chooser_instructions));
			}
		};
		OPTIONS_seb_img.setOnClickListener(seb_website);
		
		TextView OPTIONS_seb_txt = (TextView) mLayout.findViewById(R.id.OPTIONS_seb_txt);
		OPTIONS_seb_txt.setTypeface(Main.typeface);
		OPTIONS_seb_txt.setOnClickListener(seb_website);
		
		// Credit entry
		ImageView OPTIONS_gaetan_img = (ImageView) mLayout.findViewById(R.id.OPTIONS_gaetan_img);
		View.OnClickListener gaetan_website = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Share.browser_intent(getActivity(), getString(R.string.seb_website), getString(R.string.browser_chooser_instructions));
			}
		};
		OPTIONS_gaetan_img.setOnClickListener(gaetan_website);
		
		TextView OPTIONS_gaetan_txt = (TextView) mLayout.findViewById(R.id.OPTIONS_gaetan_txt);
		OPTIONS_gaetan_txt.setTypeface(Main.typeface);
		OPTIONS_gaetan_txt.setOnClickListener(gaetan_website);

		// Which MODE displayed previously?
		if (Main.p.MODE_PREVIOUS == Panel.MODE_TYPE.MENU) {
			// A previous mode of MENU means the screen was opened from the menu, so only the
			// back-to-menu button is shown; any other previous mode shows resume instead. GONE
			// removes the hidden button from the layout entirely.
			mOPTIONS_resume.setVisibility(View.GONE);
			mOPTIONS_menu.setVisibility(View.VISIBLE);
		} else {
			mOPTIONS_menu.setVisibility(View.GONE);
			mOPTIONS_resume.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, Android
		// throws a ClassCastException
		try {
			// A host that implements only the first interface fails on the second cast. The
			// rethrown exception names both interfaces.
			mMenuSelectedListener = (OnMenuSelectedListener) activity;
			mResumeSelectedListener = (OnResumeSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnMenuSelectedListener, OnResumeSelectedListener");
		}
	}
}
