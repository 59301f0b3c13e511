package com.zendavel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zendavel.android.R;
import com.zendavel.graphics.Graphic;
import com.zendavel.graphics.GraphicApple;
import com.zendavel.graphics.GraphicEnemy;
import com.zendavel.graphics.GraphicGrubHead;
import com.zendavel.utils.GameStats;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * Does the host's part that Android's window system would do: launches Main, gives it an
 * accelerometer, focus and the panel's surface callbacks, and runs the main looper.
 */
public final class Host {

	public final ActivityController<Main> controller;
	public final Main main;
	private final Sensor accelerometer;

	private Host(ActivityController<Main> controller, Sensor accelerometer) {
		this.controller = controller;
		this.main = controller.get();
		this.accelerometer = accelerometer;
	}

	/** Launches Main and brings it to its menu. */
	public static Host launch() {
		resetSingletons();
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		SensorManager sm = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		Host host = new Host(Robolectric.buildActivity(Main.class).create().start().resume().visible()
				.windowFocusChanged(true), accelerometer);
		host.idle();
		Panel p = Main.p;
		p.surfaceCreated(p.getHolder());
		p.surfaceChanged(p.getHolder(), PixelFormat.RGBA_8888, p.getWidth(), p.getHeight());
		host.idle();
		return host;
	}

	/** Robolectric keeps static fields from one test to the next: the app's singletons start anew. */
	private static void resetSingletons() {
		Class<?>[] singletons = { com.zendavel.services.AnalyticsUtils.class, com.zendavel.prefs.PreferencesManager.class,
				com.zendavel.utils.DataBase.class, com.zendavel.utils.GameStats.class, com.zendavel.utils.MoneyManager.class,
				com.zendavel.utils.SoundManager.class, com.zendavel.utils.ThemeArray.class, com.zendavel.utils.HapticManager.class };
		try {
			for (Class<?> c : singletons) {
				for (java.lang.reflect.Field f : c.getDeclaredFields()) {
					if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** Tilts the device: x and y as the accelerometer reports them (m/s²). */
	public void tilt(float x, float y) {
		SensorManager sm = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { x, y, 9.8f }).setTimestamp(System.nanoTime()).build());
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The fragment shown in the container, or null. */
	public Fragment screen() {
		return main.getSupportFragmentManager().findFragmentById(R.id.layout);
	}

	/** The game thread's lock: a test holding it runs the physics alone. */
	public Object lock() {
		return Main.p.mThread.getSurfaceHolder();
	}

	/** Runs one physics step, as the game thread does. */
	public void step() {
		synchronized (lock()) {
			Main.p.updatePhysics();
		}
	}

	/** Draws a frame of the panel, as the game thread does on a real surface. */
	public void draw() {
		Main.p.onDraw(new Canvas(Bitmap.createBitmap(Main.p.getWidth(), Main.p.getHeight(), Bitmap.Config.ARGB_8888)), 0);
		idle();
	}

	/** Holds the device within range and presses Play on the menu. */
	public void play() {
		tilt(0, 3);
		idle();
		click(R.id.MENU_play);
	}

	/** Puts g on the grub's head. */
	public void onHead(Graphic g) {
		GraphicGrubHead head = panel("_gGrubHead");
		g.getCoordinates().setXCenter(head.getCoordinates().getXCenter());
		g.getCoordinates().setYCenter(head.getCoordinates().getYCenter());
	}

	/** Shows the good apple on the grub's head and runs the step that eats it. */
	public void eatApple() {
		GraphicApple apple = panel("_gGoodApple");
		apple.prepareNextApple(0);
		apple.updatePhysics();
		onHead(apple);
		step();
	}

	/** Adds a hedgehog as the panel does when one is due. */
	public GraphicEnemy addEnemy() {
		try {
			java.lang.reflect.Method add = Panel.class.getDeclaredMethod("addHedgehog");
			add.setAccessible(true);
			add.invoke(Main.p);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		List<GraphicEnemy> enemies = panel("_gEnemies");
		return enemies.get(enemies.size() - 1);
	}

	/** Plays a game that ends with the given score, and waits for the game-over screen. */
	public void gameOver(int score) throws InterruptedException {
		play();
		synchronized (lock()) {
			GameStats.getInstance().modifyScore(score, false);
			onHead(addEnemy());
			step();
		}
		Thread.sleep(1100);
		idle();
	}

	/** Presses a view of the screen shown. */
	public void click(int id) {
		screen().getView().findViewById(id).performClick();
		idle();
	}

	/** Presses and releases a key. */
	public void key(int keyCode) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	public void touch(float x, float y) {
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		idle();
	}

	/** A text view of the screen shown. */
	public String text(int id) {
		return ((TextView) screen().getView().findViewById(id)).getText().toString();
	}

	/** A private field of the panel. */
	@SuppressWarnings("unchecked")
	public <T> T panel(String name) {
		try {
			java.lang.reflect.Field f = Panel.class.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(Main.p);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public void setPanel(String name, Object value) {
		try {
			java.lang.reflect.Field f = Panel.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(Main.p, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Ends the activity, which stops the game thread. */
	public void stop() {
		controller.pause().stop().destroy();
	}
}
