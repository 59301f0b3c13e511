/*
 * Hosts the game's Panel surface view and swaps full-screen fragments over it according to the
 * panel's MODE. setMode records the mode, turns the fixed frame rate on only for GAME, and
 * replaces the fragment in R.id.layout on the UI thread; the game-over screen arrives one second
 * later and the ad banner shows only in MENU and GAMEOVER. Accelerometer readings are scaled by a
 * shared sensitivity, exposed through getAccelX and getAccelY, and used to disable the play, pause
 * and restart buttons while the device is tilted too far. Fragment listener callbacks, keys and
 * touches all steer the panel, with pause and restart done under the surface holder lock.
 */
package com.zendavel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zendavel.Panel.MODE_TYPE;
import com.zendavel.android.R;
import com.zendavel.fragments.GameOver_F;
import com.zendavel.fragments.Game_F;
import com.zendavel.fragments.GetApples_F;
import com.zendavel.fragments.Loading_F;
import com.zendavel.fragments.Menu_F;
import com.zendavel.fragments.Newsletter_F;
import com.zendavel.fragments.Options_F;
import com.zendavel.fragments.Pause_F;
import com.zendavel.fragments.Rules_F;
import com.zendavel.fragments.Scores_F;
import com.zendavel.fragments.Themes_F;
import com.zendavel.fragments.Twitter_F;
import com.zendavel.interfaces.OnMenuSelectedListener;
import com.zendavel.interfaces.OnNewsletterSelectedListener;
import com.zendavel.interfaces.OnOptionsSelectedListener;
import com.zendavel.interfaces.OnRestartSelectedListener;
import com.zendavel.interfaces.OnResumeSelectedListener;
import com.zendavel.prefs.PreferencesManager;
import com.zendavel.services.AnalyticsUtils;
import com.zendavel.utils.DataBase;
import com.zendavel.utils.GameStats;
import com.zendavel.utils.See;
import com.zendavel.utils.SoundManager;
import com.zendavel.views.PausableAdWhirlLayout;

import java.util.Timer;
import java.util.TimerTask;

public class Main extends FragmentActivity 
		implements SensorEventListener,
				   OnMenuSelectedListener,
				   OnResumeSelectedListener,
				   OnRestartSelectedListener,
				   GameOver_F.OnGameOverSaveScoreInDBListener,
				   GameOver_F.OnGameOverTwitterSelectedListener,
				   Menu_F.OnMenuThemesSelectedListener,
				   Menu_F.OnMenuScoreSelectedListener,
				   OnOptionsSelectedListener,
				   Menu_F.OnMenuRulesSelectedListener,
				   Scores_F.OnScoresTwitterSelectedListener,
				   Themes_F.OnThemesGetApplesSelectedListener,
				   GetApples_F.OnGetApplesThemesSelectedListener,
				   Pause_F.OnPauseThemesSelectedListener,
				   GameOver_F.OnGameOverThemesSelectedListener,
				   OnNewsletterSelectedListener {

	/**
	 * Set in onCreate to the most recently created activity, so code without a reference can reach
	 * it.
	 */
	public static Main instance;

	private final See see = new See("com.zendavel.Main", false);

	// Menu fragment
	private Menu_F menu_f;
	// Pause fragment
	private Pause_F pause_f;
	// Game fragment
	public Game_F game_f;
	// Theme fragment
	public Themes_F themes_f;
	// Gameover fragment
	private GameOver_F gameover_f;

	/**
	 * Static surface view built in onCreate; nearly every handler here reads its MODE,
	 * MODE_PREVIOUS or mThread, so it must exist before they run.
	 */
	public static Panel p;

	private SensorManager sensorMgr;
	/**
	 * Factor applied to each raw accelerometer axis in onSensorChanged; reloaded from preferences
	 * in onCreate.
	 */
	public static float accelerometerSensitivity = Options_F.sensitivityDefault;
	private float accelX = 0;
	/**
	 * Y reading stored by setAccelYtilt as a zero point that getAccelY subtracts.
	 */
	private float accelYtilt = 0;
	private float accelY = 0;

	public static Typeface typeface;

	/* ADWHIRL STUFF */
	private LinearLayout adLayout;
	private PausableAdWhirlLayout adWhirlLayout;

	public SharedPreferences settings;

	/**
	 * True during the 2000 ms after a first Back press in the default branch of onKeyDown; cleared
	 * from a timer thread.
	 */
	private boolean wantToQuit = false;

	/**
	 * Decided once in onCreate from the display orientation; picks the axis mapping in
	 * onSensorChanged.
	 */
	public boolean flipXY = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		see.i(".onCreate()");
        
		// Requesting the window feature must happen before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The database is opened before the theme default is queried from it below.
		DataBase.getInstance().open(this);
		p = new Panel(this);
		// A default theme is stored only when none exists, so a saved choice is kept.
		if (!PreferencesManager.getInstance().contains(PreferencesManager.DG_PREFS_THEME)) {
			PreferencesManager.getInstance().setTheme(
					DataBase.getInstance().getThemeDefaultId());
		}
		accelerometerSensitivity = settings.getFloat(Options_F.PREFS_SENSITIVITY, Options_F.sensitivityDefault);
		typeface = Typeface.createFromAsset(getAssets(),
				"nathansnotations.ttf");
		setContentView(R.layout.main);
		RelativeLayout panelLayout = (RelativeLayout) findViewById(R.id.panel);

		// The panel fills R.id.panel; fragments go into R.id.layout, which is brought to the front
		// later so they draw over it.
		panelLayout.addView(p, new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		adLayout = (LinearLayout) findViewById(R.id.ad);

		/* ADWHIRL STUFF */
		if (getResources().getBoolean(R.bool.adwhirl)) {
			adWhirlLayout = new PausableAdWhirlLayout(
					this,
					GrubApplication.CONTEXT.getResources().getString(
							R.string.Adwhirl_ID));
			// The banner limit is 320x50 dp turned into pixels, e.g. density 1.5 gives 480x75.
			float diWidth = 320;
			float diHeight = 50;
			float density = getResources().getDisplayMetrics().density;
			adWhirlLayout.setMaxWidth((int) (diWidth * density));
			adWhirlLayout.setMaxHeight((int) (diHeight * density));
			adLayout.addView(adWhirlLayout);
		}
		findViewById(R.id.layout).bringToFront();
		
        Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        // swap the accelerometer axes when the display is in its default
        // orientation, except on the Archos5
        if(d.getOrientation()==0 && !Build.PRODUCT.equals("Archos5")) {
          flipXY=true;	
        }	
	}

	/**
	 * The runnable's switch reads p.MODE when it runs on the UI thread, not _MODE, so a later
	 * setMode can change which fragment is shown. GAMEOVER has no case and falls to default, so a
	 * Game_F is shown first and replaced by GameOver_F after 1000 ms.
	 */
	public void setMode(MODE_TYPE _MODE) {
		p.MODE = _MODE;
		see.i("MODE=" + p.MODE.name());
		// Fixed frame rate only while playing; menus and overlays run unthrottled.
		p.mThread._fixedFPS = p.MODE == MODE_TYPE.GAME;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (p.MODE) {
				case LOADING:
				case RESUMING:
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.layout, new Loading_F()).commit();
					break;
				case MENU:
					menu_f = new Menu_F();
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.layout, menu_f).commit();
					break;
				case THEMES:
					themes_f = new Themes_F();
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.layout, themes_f).commit();
					break;
				case GETAPPLES:
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.layout, new GetApples_F()).commit();
					break;
				case OPTIONS:
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.layout, new Options_F()).commit();
					break;
				case PAUSE:
					pause_f = new Pause_F();
					// Committing after the activity's state is saved throws IllegalStateException;
					// for PAUSE it is caught and logged, and the fragment is not replaced.
					try {
						getSupportFragmentManager().beginTransaction()
								.replace(R.id.layout, pause_f).commit();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					break;
				case SCORES:
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.layout, new Scores_F()).commit();
					break;
				case RULES:
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.layout, new Rules_F()).commit();
					break;
				case TWITTER:
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.layout, new Twitter_F()).commit();
					break;
				case NEWSLETTER:
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.layout, new Newsletter_F()).commit();
					break;
				default:
					game_f = new Game_F();
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.layout, game_f).commit();
					break;

				}
			}
		});
		if (p.MODE == MODE_TYPE.GAMEOVER) {
			final Timer t = new Timer();
			t.schedule(new TimerTask() {
				// run a TimerTask thread, ended once its one task has run
				public void run() {
					// Cancelling after the single run ends the timer's thread.
					t.cancel();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							gameover_f = new GameOver_F();
							getSupportFragmentManager().beginTransaction()
									.replace(R.id.layout, gameover_f).commit();
						}
					});
				}
			}, 1000);

		}

		// adWhirlLayout is created only when this flag is true, so the same check guards its use
		// here.
		if (getResources().getBoolean(R.bool.adwhirl)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (p.MODE == MODE_TYPE.MENU
							|| p.MODE == MODE_TYPE.GAMEOVER) {
						adLayout.setVisibility(View.VISIBLE);
						adWhirlLayout.onResume();
						adLayout.bringToFront();
					} else {
						adLayout.setVisibility(View.GONE);
						adWhirlLayout.onPause();
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		see.i(".onResume()");
		// keep app from going into sleep mode
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Get an instance of the SensorManager
		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);

		// Register listener for the accelerometer sensor
		try {
			// get(0) throws when the device lists no accelerometer; that lands in the catch and
			// shows the dialog, leaving the game without tilt input.
			sensorMgr.registerListener(this,
					sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0),
					SensorManager.SENSOR_DELAY_GAME);

		} catch (Exception e) {
			new AlertDialog.Builder(this)
					.setMessage("Error: Accelerometer is not working")
					.setPositiveButton("Ok", null).show();
		}
	}

	@Override
	protected void onPause() {
		see.i(".onPause()");
		super.onPause();

		// The surface teardown is called directly on pause.
		p.surfaceDestroyed(p.getHolder());

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Stop listening for accelerometer events
		sensorMgr.unregisterListener(this);
		// Clean up
		sensorMgr = null;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Sounds are held only while the window has focus and are released when it loses it.
		if (hasFocus) {
			SoundManager.getInstance().loadResources();
		} else {
			SoundManager.getInstance().unloadResources();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (p != null) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				if (p.MODE == MODE_TYPE.GAME) {
					// Pausing holds the surface holder lock, the same lock taken around pause in
					// onTouchEvent and restart in onRestartSelected.
					synchronized (p.mThread.getSurfaceHolder()) { p.pauseGame(); }
					return true;
				} else if (p.MODE == MODE_TYPE.PAUSE) {
					p.resumeGame();
					return true;
				} else {
					break;
				}
			case KeyEvent.KEYCODE_BACK:
				// A repeat count of zero ignores auto-repeats from a held Back key.
				if (event != null && event.getRepeatCount() == 0) {
					switch (p.MODE) {
					case THEMES:
					case SCORES:
					case RULES:
					case GAMEOVER:
						// Falls through on purpose: these modes first set MENU as the previous
						// mode and then go there, e.g. Back in SCORES returns to MENU, while
						// GETAPPLES, OPTIONS, TWITTER and NEWSLETTER return to whatever previous
						// mode is stored.
						p.setPreviousMode(MODE_TYPE.MENU);
					case GETAPPLES:
					case OPTIONS:
					case TWITTER:
					case NEWSLETTER:
						setMode(p.MODE_PREVIOUS);
						return true;
					case GAME:
						synchronized (p.mThread.getSurfaceHolder()) { p.pauseGame(); }
						return true;
					case PAUSE:
						p.resumeGame();
						return true;
					case MENU:
						// Breaking out reaches super.onKeyDown, so Back from the menu takes the
						// default activity behaviour.
						break;
					default:
						// The first Back in these modes only shows a toast and is consumed. A
						// second Back within 2000 ms reaches super.onKeyDown and leaves the
						// activity. The timer thread clears the flag, then ends.
						if (!wantToQuit) {
							Toast.makeText(Main.this, R.string.back_to_quit,
									Toast.LENGTH_SHORT).show();
							wantToQuit = true;
							final Timer t = new Timer();
							t.schedule(new TimerTask() {
								// run a TimerTask thread, ended once its one task has run
								public void run() {
									t.cancel();
									wantToQuit = false;
								}
							}, 2000);
							return true;
						}
						break;
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		see.i(".onDestroy()");

		DataBase.getInstance().close();

		super.onDestroy();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are handled only while the panel's thread runs; every touch is consumed by the
		// final return.
		if (p != null && p.mThread != null && p.mThread.isRunning()) {
			synchronized (p.mThread.getSurfaceHolder()) {
				// Only taps in the central 80% pause the game: with a 480-pixel width, x must lie
				// strictly between 48 and 432 (integer division), and likewise for height.
				if (p.MODE == MODE_TYPE.GAME
						&& event.getX() > p.getWidth() / 10
						&& event.getX() < p.getWidth() - (p.getWidth() / 10)
						&& event.getY() > p.getHeight() / 10
						&& event.getY() < p.getHeight()
								- (p.getHeight() / 10)) {
					AnalyticsUtils.getInstance(this).trackEvent(
							"INGAME",
							"pause",
							"Theme: "
									+ PreferencesManager.getInstance()
											.getCurrentThemeId(), 0);
					p.pauseGame();
				}
			}
		}
		return true;
	}

	// Accelerometer data accessors
	public float getAccelX() {
		return accelX;
	}

	/**
	 * Y relative to the zero point stored by setAccelYtilt, e.g. a reading of 3.0 after capturing
	 * 1.0 gives 2.0.
	 */
	public float getAccelY() {
		return accelY - accelYtilt;
	}

        /**
         * Captures the current scaled Y as the new zero point for getAccelY.
         */
        public void setAccelYtilt() {
          accelYtilt = accelY;
        }

	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// With flipXY, X is the negated first axis and Y the second; otherwise X takes the
			// second axis and Y the first.
			if(flipXY) {
			    accelX = (-event.values[0]) * accelerometerSensitivity;
				accelY = event.values[1] * accelerometerSensitivity;
			} else {	
				accelX = (event.values[1]) * accelerometerSensitivity;
				accelY = event.values[0] * accelerometerSensitivity;
			}	

		}

		// The mode is checked for null before the switch reads it.
		if (p.MODE != null) {
			switch (p.MODE) {
			case MENU:
				if (menu_f != null) {
					// Buttons are disabled or enabled only when the fragment has been created by
					// setMode.
					if (accelYbad())
						menu_f.disablePlay();
					else if (accelYgood())
						menu_f.enablePlay();
				}
				break;
			case PAUSE:
				if (pause_f != null) {
					if (accelYbad())
						pause_f.disableButtons();
					else if (accelYgood())
						pause_f.enableButtons();
				}
				break;
			case GAMEOVER:
				if (gameover_f != null) {
					if (accelYbad())
						gameover_f.disableRestart();
					else if (accelYgood())
						gameover_f.enableRestart();
				}
				break;
			default:
				break;
			}
		}
	}
        
        /**
         * Disabling and enabling use different bounds: outside [-2, 6] counts as bad, inside (-1,
         * 5) as good, so a value such as 5.5 leaves the buttons as they were. These use raw
         * accelY, not the tilt-corrected getAccelY.
         */
        private boolean accelYbad() {
          // Dividing by the sensitivity brings the value back to raw sensor units, so the
          // thresholds do not change with the option. With zero sensitivity the result is NaN,
          // both checks fail and the buttons stay unchanged.
          float accel = accelY/accelerometerSensitivity; 
          return (accel < -2.0 || accel > 6.0);
        }

        private boolean accelYgood() {
          float accel = accelY/accelerometerSensitivity;
          return (accel > -1.0 && accel < 5.0);
        }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onGameOverSaveScoreInDB(Context ctx, String username) {
		// Saving is delegated to GameStats, which holds the finished game's score.
		GameStats.getInstance().saveScoreInDB(ctx, username);
	}

	@Override
	public void onMenuSelected() {
		// The panel's thread is checked before switching to the menu, as in onOptionsSelected.
		p.checkThread();
		p.setModeAndPrevious(MODE_TYPE.MENU);
	}

	@Override
	public void onRestartSelected() {
		// Restart runs under the surface holder lock, like pause in onKeyDown.
		synchronized (p.mThread.getSurfaceHolder()) {
			p.restartGame();
		}
	}

	@Override
	public void onGameOverTwitterSelected() {
		// The score is stored before the mode change that creates Twitter_F.
		Twitter_F.mScore = String.valueOf(GameStats.getInstance().getScore());
		p.setModeAndPrevious(MODE_TYPE.TWITTER);
	}

	@Override
	public void onMenuThemesSelected() {
		p.setModeAndPrevious(MODE_TYPE.THEMES);
	}

	@Override
	public void onMenuScoreSelected() {
		p.setModeAndPrevious(MODE_TYPE.SCORES);
	}

	@Override
	public void onOptionsSelected() {
		p.checkThread();
		p.setModeAndPrevious(MODE_TYPE.OPTIONS);
	}

	@Override
	public void onMenuRulesSelected() {
		p.setModeAndPrevious(MODE_TYPE.RULES);
	}

	@Override
	public void onResumeSelected() {
		p.resumeGame();
	}

	@Override
	public void onScoresTwitterSelected() {
		// Unlike the game-over path, this shares the stored high score rather than the current
		// game's score.
		Twitter_F.mScore = String.valueOf(DataBase.getInstance().getHighScore());
		p.setModeAndPrevious(MODE_TYPE.TWITTER);
	}

	@Override
	public void onThemesGetApplesSelected() {
		p.setModeAndPrevious(MODE_TYPE.GETAPPLES);
	}

	@Override
	public void onGetApplesThemesSelected() {
		p.setModeAndPrevious(MODE_TYPE.THEMES);
	}

	@Override
	public void onPauseThemesSelected() {
		p.setModeAndPrevious(MODE_TYPE.THEMES);
	}

	@Override
	public void onGameOverThemesSelected() {
		p.setModeAndPrevious(MODE_TYPE.THEMES);
	}

	@Override
	public void onNewsletterSelected() {
		p.setModeAndPrevious(MODE_TYPE.NEWSLETTER);		
	}
	
	/**
	 * Not part of any listener interface; it reapplies the stored previous mode through the panel.
	 */
	public void onPreviousSelected() {
		p.setModeAndPrevious(p.MODE_PREVIOUS);		
	}

}
