package com.zendavel;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The game loop. Each pass locks the canvas, runs the panel's physics and draws it under the
 * holder's lock, then posts the canvas. While _fixedFPS is set, physics runs at TICKS_PER_SECOND
 * whatever the drawing speed, and onDraw gets the fraction of a step that has passed since the
 * last physics step. Otherwise one physics step runs per frame.
 */
public class ZendaVelThread extends Thread {

	private static final int TICKS_PER_SECOND = 25;
	private static final int SKIP_TICKS = 1000 / TICKS_PER_SECOND;

	private final SurfaceHolder mSurfaceHolder;
	private final Panel mPanel;
	/** Steps that may run without a draw to catch up; slow CPUs (in MHz, 0 if unknown) get more. */
	private final int maxFrameSkip;
	private volatile boolean mRun = false;
	volatile boolean _fixedFPS = false;

	public ZendaVelThread(SurfaceHolder surfaceHolder, Panel panel, int maxFreq) {
		mSurfaceHolder = surfaceHolder;
		mPanel = panel;
		maxFrameSkip = maxFreq > 0 && maxFreq < 600 ? 10 : 5;
	}

	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}

	public boolean isRunning() {
		return mRun;
	}

	public void setRunning(boolean run) {
		mRun = run;
	}

	@Override
	public void run() {
		long nextGameTick = System.currentTimeMillis();
		long fpsStart = nextGameTick;
		int frames = 0;
		while (mRun) {
			Canvas c = null;
			try {
				// null while the surface is not ready: physics goes on, the frame is not drawn
				c = mSurfaceHolder.lockCanvas();
				synchronized (mSurfaceHolder) {
					float interpolation = 0;
					if (_fixedFPS) {
						int loops = 0;
						while (System.currentTimeMillis() > nextGameTick && loops < maxFrameSkip) {
							mPanel.updatePhysics();
							nextGameTick += SKIP_TICKS;
							loops++;
						}
						if (loops == maxFrameSkip) nextGameTick = System.currentTimeMillis();
						interpolation = (float) (System.currentTimeMillis() + SKIP_TICKS - nextGameTick) / SKIP_TICKS;
					} else {
						mPanel.updatePhysics();
						nextGameTick = System.currentTimeMillis() + SKIP_TICKS;
					}
					if (c != null) mPanel.onDraw(c, interpolation);
				}
			} finally {
				if (c != null) mSurfaceHolder.unlockCanvasAndPost(c);
			}

			frames++;
			long now = System.currentTimeMillis();
			if (now - fpsStart >= 1000) {
				mPanel.setAvgFps(frames * 1000 / (now - fpsStart) + " fps");
				fpsStart = now;
				frames = 0;
			}
			// Without a canvas nothing waits on the display, so wait for the next step here.
			if (c == null) {
				try {
					Thread.sleep(Math.max(1, nextGameTick - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
