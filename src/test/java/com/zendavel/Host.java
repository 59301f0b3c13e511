package com.zendavel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.zendavel.android.R;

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

	/** Stops the game thread for good, so a test can run the physics itself. */
	public void stop() {
		controller.pause().stop().destroy();
	}
}
