/*
 * Runs the game's drawing surface and owns every sprite, bitmap cache, timer and score counter of
 * a play session. When the surface is created it either does a first load (wallpaper, game
 * objects, sprite caches, initial grub) or rebuilds the bitmaps for a resume, and in both cases it
 * starts a new ZendaVelThread. When the surface is destroyed it pauses a running game, joins the
 * thread and empties the caches. updatePhysics advances one step: it moves the grub, apples,
 * ladybug and enemies, resolves collisions and scoring, spawns enemies on a timer, and finally
 * applies any mode change queued in MODE_ASK. onDraw paints the wallpaper and, in GAME, PAUSE and
 * GAMEOVER, the session's sprites from the preloaded caches, while pauseGame, resumeGame, gameOver
 * and restartGame move timers, money and stats and change the mode through Main.
 */
package com.zendavel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zendavel.android.R;
import com.zendavel.fragments.Themes_F;
import com.zendavel.graphics.Coordinates;
import com.zendavel.graphics.Explosion;
import com.zendavel.graphics.Graphic;
import com.zendavel.graphics.GraphicBadApple;
import com.zendavel.graphics.GraphicBug;
import com.zendavel.graphics.GraphicEnemy;
import com.zendavel.graphics.GraphicGoodApple;
import com.zendavel.graphics.GraphicGrubHead;
import com.zendavel.graphics.GraphicGrubTail;
import com.zendavel.graphics.GraphicHedgehog;
import com.zendavel.graphics.GraphicIndic;
import com.zendavel.graphics.GraphicLadybug;
import com.zendavel.graphics.GraphicSuperApple;
import com.zendavel.graphics.GraphicSuperBadApple;
import com.zendavel.graphics.GraphicWave;
import com.zendavel.graphics.GraphicWolf;
import com.zendavel.prefs.PreferencesManager;
import com.zendavel.services.AnalyticsUtils;
import com.zendavel.utils.Collisions;
import com.zendavel.utils.ColorConverter;
import com.zendavel.utils.DataBase;
import com.zendavel.utils.DeviceInfo;
import com.zendavel.utils.GameStats;
import com.zendavel.utils.HapticManager;
import com.zendavel.utils.MoneyManager;
import com.zendavel.utils.Positionning;
import com.zendavel.utils.See;
import com.zendavel.utils.SoundManager;
import com.zendavel.utils.ToolsMaths;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class Panel extends SurfaceView implements SurfaceHolder.Callback {
	private See see = new See("com.zendavel.Panel", false);

	/**
	 * Taken from Main's singleton rather than from the constructor argument; it is used for theme
	 * drawable lookups, the font asset and analytics.
	 */
	private Context mContext;
	/**
	 * A new instance is stored here on every surface creation, so a reference read earlier may
	 * point to a thread that has already stopped.
	 */
	public ZendaVelThread mThread;

	public static enum MODE_TYPE { LOADING, MENU, RESTART, GAME, PAUSE, RESUMING, GAMEOVER, OPTIONS, SCORES, NONE, RULES, TWITTER, THEMES, GETAPPLES, NEWSLETTER };
	/**
	 * MODE is the current mode and MODE_PREVIOUS the one before the last setModeAndPrevious call.
	 * The two BEFORE_ONPAUSE fields keep copies of both across a surface teardown so that
	 * resumingApp can put them back. MODE stays null until a mode is first set, and both
	 * manageSurfaceCreated and setModeAndPrevious test for that.
	 */
	public MODE_TYPE MODE, MODE_BEFORE_ONPAUSE, MODE_PREVIOUS, MODE_PREVIOUS_BEFORE_ONPAUSE;
	/**
	 * A mode change requested from outside the physics step, where NONE means no request.
	 * updatePhysics applies it only after the rest of the step and then resets it, so a request
	 * never cuts a step in half.
	 */
	public MODE_TYPE MODE_ASK = MODE_TYPE.NONE;
	/**
	 * True for three seconds after the head touches the ladybug. While it holds, touching an enemy
	 * kills the enemy instead of ending the game, the wave is ignored, enemies do not cut the
	 * tail, and the "4" sprite variants are drawn.
	 */
	public boolean invincible = false;

	private Resources res = getResources();
	/**
	 * Screen density, passed to every graphic constructor and sprite loader so that sizes follow
	 * the display.
	 */
	float d = res.getDisplayMetrics().density;
	/**
	 * Built in loadGraphicResources and rebuilt in surfaceChanged. prepareGrub and explosion both
	 * read it, so it must exist before a game starts.
	 */
	private Positionning pos;

	// ********************************
	private Typeface typeface;
	/**
	 * Has bitmap filtering switched on in loadGraphicResources; it is used for the rotated ladybug
	 * and head, where filtering smooths the edges.
	 */
	private final Paint mPaintAA = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFps = new Paint();
	private final Paint mPaintScore = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Tail segments ordered from the one nearest the head. The first follows the head and each
	 * later one follows the segment before it.
	 */
	public ArrayList<GraphicGrubTail> _gGrubTail = new ArrayList<GraphicGrubTail>();
	private GraphicGrubHead _gGrubHead;
	private GraphicLadybug _gLadybug;
	private GraphicGoodApple _gGoodApple;
	private GraphicBadApple _gBadApple;
	private GraphicSuperApple _gSuperApple;
	private GraphicSuperBadApple _gSuperBadApple;

	// Preloaded bitmaps
	private Map<Integer, Bitmap> _bmpCacheApple = new HashMap<Integer, Bitmap>();
	/**
	 * Apple zoom caches, keyed 1 to the apple's zoomMax and filled by loadZoomGraphics.
	 */
	private Map<Integer, Bitmap> _bmpCacheBadApple = new HashMap<Integer, Bitmap>();
	private Map<Integer, Bitmap> _bmpCacheSuperApple = new HashMap<Integer, Bitmap>();
	private Map<Integer, Bitmap> _bmpCacheSuperBadApple = new HashMap<Integer, Bitmap>();
	/**
	 * Counts enemies actually added since the last restart. It decides when the ladybug next
	 * appears and triggers an achievement at game over when it equals 1.
	 */
	int nbEnemiesFromStart = 0;
	private ArrayList<GraphicEnemy> _gEnemies = new ArrayList<GraphicEnemy>();
	/**
	 * Rotation caches keyed by angle in degrees, from 0 to 360 in steps of cacheStep. onDraw looks
	 * them up with the enemy heading passed through ToolsMaths.roundX.
	 */
	private Map<Integer, Bitmap> _bmpCacheHedgehogRotations = new HashMap<Integer, Bitmap>();
	private Map<Integer, Bitmap> _bmpCacheWolfRotations = new HashMap<Integer, Bitmap>();
	private Map<Integer, Bitmap> _bmpCacheBugRotations = new HashMap<Integer, Bitmap>();
	/**
	 * Created only for themes 4 and 9. Every use is guarded by the same theme check, so it is
	 * never read while null.
	 */
	private GraphicWave _gWave = null;

	// For temporary freeze
	private long remainingTimeToDrawEnemy;
	/**
	 * Milliseconds left on the spawn and invincibility deadlines, saved by freezeGraphics and
	 * turned back into deadlines by resumeGraphics.
	 */
	private long remainingTimeInvicible;

	/**
	 * Explosions still animating. The list is emptied only once none of its entries is alive.
	 */
	private ArrayList<Explosion> _explosions = new ArrayList<Explosion>();

	/**
	 * Processor maximum frequency, read once and handed to each new ZendaVelThread.
	 */
	private int maxFreq = DeviceInfo.getProcMaxFreq();

	// for resizing
	private float scaleWidth;
	/**
	 * Scratch scale factors written by both resizeWallpaper and loadZoomGraphics. Each method
	 * recomputes them before use, so no value carries over between the two.
	 */
	private float scaleHeight;

	/**
	 * Main sprite cache. Its keys are "wallpaper", a graphic's class name, that class name plus
	 * "4" for the invincible variant, and the indicator class name plus "0" to "3" for its four
	 * orientations. When this map is empty, manageSurfaceCreated and surfaceChanged treat the view
	 * as torn down.
	 */
	private Map<String, Bitmap> _bmpCache = new HashMap<String, Bitmap>();
	private static final boolean displayFps = false;
	private String avgFps;

	/**
	 * Degree step between cached rotation frames. With 8 each rotation cache holds 46 frames (0,
	 * 8, … 360); with 12 it holds 31. onDraw must round headings with the same step to find a
	 * frame.
	 */
	private int cacheStep = 8;

	// ********************************

	private int applesAmountBeforePlay = 0;
	/**
	 * Apples eaten since money was last banked. The on-screen counter shows applesAmountBeforePlay
	 * plus this value, and pauseGame and gameOver move it into MoneyManager.
	 */
	private int applesEarnedDuringPlay = 0;

	// PREFERENCES
	private int cacheThemeId = PreferencesManager.getInstance().getCurrentThemeGalleryId();

	// ********************************

	public Panel(Main main) {
		super(main);
		see.i(".Panel()");
		// The argument main is passed only to the superclass; everything else reads Main.instance.
		mContext = Main.instance.getBaseContext();

		// Loaded before the view has a size, so scaling the wallpaper to the screen is left to
		// resizeWallpaper.
		prepareWallpaper();

		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		// Makes surfaceCreated, surfaceChanged and surfaceDestroyed on this class drive loading,
		// thread start and teardown.
		holder.addCallback(this);
		setFocusable(true);

		// Coarser angle step on this device model
		if (Build.MODEL.equals("DROID") || Build.MODEL.equals("Droid") || Build.MODEL.equals("droid")) cacheStep = 12;
	}



	// ********************************

	public void setAvgFps(String avgFps) { this.avgFps = avgFps; }

	private void displayFps(Canvas c, String fps) {
		if (c != null && fps != null) c.drawText(fps, getWidth() - 50, 20, mPaintFps);
	}

	public int getCacheStep() { return cacheStep; }

	/**
	 * Decodes the current theme's wallpaper at its resource size, replacing any cached one.
	 * resizeWallpaper must run afterwards to fit it to the view.
	 */
	private void prepareWallpaper() {
		// Load wallpaper
		_bmpCache.put("wallpaper", BitmapFactory.decodeResource(res, Themes_F.getCurrentDrawableId(mContext, "wallpaper_")));
	}

	/**
	 * Creates the head, the ladybug and the four apple objects. This must run before
	 * loadGraphicResources, which reads the apples' zoomMax, calls initScreen on the ladybug and
	 * apples, and sets up the head's bonus paint.
	 */
	private void loadObjects() {
		_gGrubHead = new GraphicGrubHead(d);
		_gLadybug = new GraphicLadybug(d);
		_gGoodApple = new GraphicGoodApple(d);
		_gBadApple = new GraphicBadApple(d);
		_gSuperApple = new GraphicSuperApple(d);
		_gSuperBadApple = new GraphicSuperBadApple(d);
	}

	/**
	 * Switches to the currently chosen theme but keeps the existing game objects: it re-reads the
	 * theme id, reloads and rescales the wallpaper, then rebuilds every sprite cache from the new
	 * spritesheet. loadObjects is not called again.
	 */
	public void reloadCurrentTheme() {
		cacheThemeId = PreferencesManager.getInstance().getCurrentThemeGalleryId();
		Log.e("", "" + cacheThemeId);
		prepareWallpaper();

		resizeWallpaper();

		loadGraphicResources();
	}

	/**
	 * Rebuilds every sprite cache from the current theme's spritesheet, then sets up positioning
	 * and paints. It needs loadObjects to have run and the view to have its final size, because it
	 * sizes the ladybug and apples from getWidth and getHeight. Wolf and bug frames are built only
	 * when the theme enables those enemies.
	 */
	private void loadGraphicResources() {
		int spritesheet_id = Themes_F.getCurrentDrawableId(mContext, "spritesheet_");
		Bitmap spritesheet = BitmapFactory.decodeResource(res, spritesheet_id);

		// Load doodle tail bitmap
		_bmpCache.put(GraphicGrubTail.class.getName(), GraphicGrubTail.getBitmap(spritesheet, d));
		_bmpCache.put(GraphicGrubTail.class.getName() + "4", GraphicGrubTail.getBitmap4(spritesheet, d));
		// Load doodle head bitmap
		_bmpCache.put(GraphicGrubHead.class.getName(), GraphicGrubHead.getBitmap(spritesheet, d));
		_bmpCache.put(GraphicGrubHead.class.getName() + "4", GraphicGrubHead.getBitmap4(spritesheet, d));
		// Load ladybug bitmap
		_bmpCache.put(GraphicLadybug.class.getName(), GraphicLadybug.getBitmap(spritesheet, d));
		// Gives the ladybug the view size; the apples get the same call further down.
		_gLadybug.initScreen(getWidth(), getHeight());
		// Load hedgehog bitmap
		_bmpCache.put(GraphicHedgehog.class.getName(), GraphicHedgehog.getBitmap(spritesheet, d));
		// Hedgehog frames are always built because the hedgehog is the fallback in the spawn
		// choice.
		load360Graphics(_bmpCacheHedgehogRotations, GraphicHedgehog.class.getName());
		// Load wolf bitmap
		if (DataBase.getInstance().isThemeEnemyWolf()) {
			_bmpCache.put(GraphicWolf.class.getName(), GraphicWolf.getBitmap(spritesheet, d));
			load360Graphics(_bmpCacheWolfRotations, GraphicWolf.class.getName());
		}
		// Load bug bitmap
		if (DataBase.getInstance().isThemeEnemyBug()) {
			_bmpCache.put(GraphicBug.class.getName(), GraphicBug.getBitmap(spritesheet, d));
			load360Graphics(_bmpCacheBugRotations, GraphicBug.class.getName());
		}
		// Load indic bitmap
		Bitmap indic = BitmapFactory.decodeResource(res, R.drawable.indic);
		// Suffix 2 is the unrotated indicator, 0 is turned by -90, 1 by 90 and 3 by 180. onDraw
		// picks one by appending an enemy's mStartBorder, and the spawn methods take the indicator
		// size from the "2" entry.
		_bmpCache.put(GraphicIndic.class.getName() + "0", rotateBmp(indic, -90));
		_bmpCache.put(GraphicIndic.class.getName() + "1", rotateBmp(indic, 90));
		_bmpCache.put(GraphicIndic.class.getName() + "2", indic);
		_bmpCache.put(GraphicIndic.class.getName() + "3", rotateBmp(indic, 180));

		// Load good apple bitmap
		_bmpCache.put(GraphicGoodApple.class.getName(), GraphicGoodApple.getBitmap(spritesheet, d));
		// Reads back the base bitmap stored just above, so the put must come first.
		loadZoomGraphics(_bmpCacheApple, GraphicGoodApple.class.getName(), _gGoodApple.zoomMax);
		_gGoodApple.initScreen(getWidth(), getHeight());
		// Load bad apple bitmap
		_bmpCache.put(GraphicBadApple.class.getName(), GraphicBadApple.getBitmap(spritesheet, d));
		loadZoomGraphics(_bmpCacheBadApple, GraphicBadApple.class.getName(), _gBadApple.zoomMax);
		_gBadApple.initScreen(getWidth(), getHeight());
		// Load super apple bitmap
		_bmpCache.put(GraphicSuperApple.class.getName(), GraphicSuperApple.getBitmap(spritesheet, d));
		loadZoomGraphics(_bmpCacheSuperApple, GraphicSuperApple.class.getName(), _gSuperApple.zoomMax);
		_gSuperApple.initScreen(getWidth(), getHeight());
		// Load super bad apple bitmap
		_bmpCache.put(GraphicSuperBadApple.class.getName(), GraphicSuperBadApple.getBitmap(spritesheet, d));
		loadZoomGraphics(_bmpCacheSuperBadApple, GraphicSuperBadApple.class.getName(), _gSuperBadApple.zoomMax);
		_gSuperBadApple.initScreen(getWidth(), getHeight());

		// Wave for themes 4 and 9
		if (cacheThemeId == 4 || cacheThemeId == 9) {
			_gWave = new GraphicWave(d);
			_gWave.loadRessources(spritesheet, d, getWidth(), getHeight());
		}


		// Created here so that both the first-launch and the resume paths have positioning ready
		// before prepareGrub or explosion use it.
		pos = new Positionning(res);

		// paints
		mPaintAA.setFilterBitmap(true);
		// The font is applied to the head's bonus paint, which draws the floating points text in
		// onDraw.
		this.typeface = Typeface.createFromAsset(mContext.getAssets(), "nathansnotations.ttf");
		_gGrubHead.mPaintBonus.setTypeface(typeface);
		_gGrubHead.mPaintBonus.setTextAlign(Paint.Align.CENTER);
		mPaintFps.setARGB(255, 0, 0, 0);
	}

	/**
	 * Builds one frame for each angle from 0 to 360 inclusive, stepping by cacheStep. The rotation
	 * used is angle - 90, so key 90 holds the unrotated sprite; this is the same quarter-turn
	 * offset onDraw applies to the ladybug and the head. Except at right angles, a rotated bitmap
	 * is larger than its source, so the centered window of the original size is cut back out.
	 * Every frame then has the source size and stays centered when drawn at the enemy's top-left
	 * corner. Example: if rotation adds 10 pixels each way, the crop starts at (5, 5).
	 */
	private void load360Graphics(Map<Integer, Bitmap> bitmapCache, String bitmapId) {
		Bitmap bitmap = _bmpCache.get(bitmapId);
		Matrix rotate_matrix = new Matrix();
		int angle;
		for (angle = 0; angle <= 360; angle += cacheStep) {
			rotate_matrix.setRotate(angle - 90);
			Bitmap rotatedBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate_matrix, true);
			float translateWidthToNormal = rotatedBmp.getWidth() - bitmap.getWidth();
			float translateHeightToNormal = rotatedBmp.getHeight() - bitmap.getHeight();
			int xMin = Math.round(translateWidthToNormal / 2);
			int yMin = Math.round(translateHeightToNormal / 2);
			bitmapCache.put(angle, Bitmap.createBitmap(rotatedBmp, xMin, yMin, bitmap.getWidth(), bitmap.getHeight()));
		}
	}

	/**
	 * Stores zoomMax scaled copies keyed 1 to zoomMax, where key i is i/zoomMax of full size. The
	 * new size uses integer division before it becomes a float, so it rounds down: width 30,
	 * zoomMax 4, i 1 gives 30 * 1 / 4 = 7 and a scale of 7/30 ≈ 0.233. Key zoomMax is always full
	 * size, and with zoomMax below 1 the loop adds nothing.
	 */
	private void loadZoomGraphics(Map<Integer, Bitmap> bitmapCache, String bitmapId, int zoomMax) {
		int width = _bmpCache.get(bitmapId).getWidth();
		int height = _bmpCache.get(bitmapId).getHeight();
		Matrix zoom_matrix = new Matrix();
		for (int i = 1; i <= zoomMax; i++) {
			float newWidth = (width * i) / zoomMax;
			float newHeight = (height * i) / zoomMax;
			scaleWidth = newWidth / width;
			scaleHeight = newHeight / height;
			zoom_matrix.setScale(scaleWidth, scaleHeight);
			bitmapCache.put(i, Bitmap.createBitmap(_bmpCache.get(bitmapId), 0, 0, width, height, zoom_matrix, true));
		}
	}

	/**
	 * Uses the same rotate-then-center-crop step as load360Graphics, but for one angle and with no
	 * offset. For 180, or for ±90 on a square image, the rotated size equals the source size and
	 * both crop offsets are 0.
	 */
	private Bitmap rotateBmp(Bitmap bmp, int angle) {
		Matrix rotate_matrix = new Matrix();
		rotate_matrix.setRotate(angle);
		Bitmap rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), rotate_matrix, true);
		float translateWidthToNormal = rotatedBmp.getWidth() - bmp.getWidth();
		float translateHeightToNormal = rotatedBmp.getHeight() - bmp.getHeight();
		int xMin = Math.round(translateWidthToNormal / 2);
		int yMin = Math.round(translateHeightToNormal / 2);
		return Bitmap.createBitmap(rotatedBmp, xMin, yMin, bmp.getWidth(), bmp.getHeight());
	}

	/**
	 * Empties every cache, including the wallpaper. After this, drawing would find no bitmaps
	 * until a surface creation reloads them.
	 */
	private void clearBitmaps() {
		_bmpCache.clear();
		_bmpCacheApple.clear();
		_bmpCacheBadApple.clear();
		_bmpCacheSuperApple.clear();
		_bmpCacheSuperBadApple.clear();
		_bmpCacheHedgehogRotations.clear();
		_bmpCacheWolfRotations.clear();
		_bmpCacheBugRotations.clear();
	}

	/**
	 * Advances one step of the current mode. Only GAME and GAMEOVER do work, and GAMEOVER just
	 * lets the explosions finish. A queued MODE_ASK is applied at the very end, so mode changes
	 * requested elsewhere take effect between steps.
	 */
	public void updatePhysics() {
		switch (MODE) {
		case OPTIONS:
		case SCORES:
		case MENU:
			break;
		case GAME:

			// New stuff (explosions)
			boolean explosionRunning = false;
			for (Explosion explosion : _explosions) {
				if (explosion != null && explosion.isAlive()) {
					explosion.update(getHolder().getSurfaceFrame());
					explosionRunning = true;
				}
			}
			// Clearing only when none is alive means no entry is removed while others are still
			// animating.
			if (!explosionRunning) _explosions.clear();

			_gGrubHead.rotate(); // Head rotates
			// The head's movement comes from the accelerometer values held by Main and is limited
			// by the view size passed in.
			_gGrubHead.move(Main.instance.getAccelX(), Main.instance.getAccelY(), getWidth(), getHeight());

			// Update tail
			float[] lastDoodleTail = { _gGrubHead.getCoordinates().getXCenter(), _gGrubHead.getCoordinates().getYCenter() };
			// Each segment moves toward the center of the element before it, starting from the
			// head, using a third of the head's width. Going through the list in order means each
			// segment sees its predecessor's position from this same step.
			for (GraphicGrubTail tail : _gGrubTail) {
				tail.move(lastDoodleTail, _gGrubHead.width / 3);
				lastDoodleTail[0] = tail.getCoordinates().getXCenter();
				lastDoodleTail[1] = tail.getCoordinates().getYCenter();
			}

			// Update apple animations
			_gGoodApple.updatePhysics();
			_gBadApple.updatePhysics();
			_gSuperApple.updatePhysics();
			_gSuperBadApple.updatePhysics();

			// Check if invincibility ends
			if (invincible && System.currentTimeMillis() > timeToEndInvincibility) {
				// timeToEndInvincibility is an absolute wall-clock deadline. Ending invincibility
				// also stops the haptic effect started on pickup, resets enemyCombo and hides the
				// progress bar.
				invincible = false;
				HapticManager.getInstance().stop();
				SoundManager.getInstance().playSoundEffect(SoundManager.SOUND_SWORDEND);
				enemyCombo = 1;
				Main.instance.game_f.hideProgressbar();
			}

			// Ladybug !
			if (_gLadybug.visible) {
				// While visible, the ladybug pushes any apple it touches through
				// Collisions.collisionApple, using its own position and speed. If the head touches
				// it, the ladybug is hidden and the head becomes invincible.
				_gLadybug.update(getWidth(), getHeight());
				if (_gGoodApple.visible && ToolsMaths.checkCollision(_gLadybug, _gGoodApple)) Collisions.collisionApple(_gGoodApple, _gLadybug.getCoordinates(), _gLadybug.getSpeed());
				if (_gBadApple.visible && ToolsMaths.checkCollision(_gLadybug, _gBadApple)) Collisions.collisionApple(_gBadApple, _gLadybug.getCoordinates(), _gLadybug.getSpeed());
				if (_gSuperApple.visible && ToolsMaths.checkCollision(_gLadybug, _gSuperApple)) Collisions.collisionApple(_gSuperApple, _gLadybug.getCoordinates(), _gLadybug.getSpeed());
				if (_gSuperBadApple.visible && ToolsMaths.checkCollision(_gLadybug, _gSuperBadApple)) Collisions.collisionApple(_gSuperBadApple, _gLadybug.getCoordinates(), _gLadybug.getSpeed());
				if (ToolsMaths.checkCollision(_gGrubHead, _gLadybug)) {
					_gLadybug.notVisible(nbEnemiesFromStart);
					invincible = true;
					HapticManager.getInstance().play(47);
					// The deadline is 3000 ms ahead. onDraw turns the time left into a 0–100
					// progress value using the same 3 * 1000 span.
					timeToEndInvincibility = System.currentTimeMillis() + 3 * 1000;
					SoundManager.getInstance().playSoundEffect(SoundManager.SOUND_SWORD);
					Main.instance.game_f.displayProgressBar();
				}
			}

			// Eat good apple !
			if (_gGoodApple.visible && ToolsMaths.checkCollision(_gGrubHead, _gGoodApple)) {
				// The bonus below grows with length: with 5 tail segments it is 6 times
				// scoreMultiplier. addAppleEaten is called before increaseGrubTail so it receives
				// the length at the moment of eating.
				HapticManager.getInstance().play(0);
				// Explosion
				explosion(_gGoodApple.getCoordinates(), DataBase.getInstance().getThemeEatAppleParticlesColor());
				// Show bonus amount
				int bonus = (_gGrubTail.size() + 1) * GraphicGoodApple.scoreMultiplier;
				ColorConverter.getInstance().storeHex(DataBase.getInstance().getThemeApplePointsColor());
				_gGrubHead.showBonus(bonus, ColorConverter.getInstance().getColorInt());
				// Increase score
				GameStats.getInstance().modifyScore(bonus, false);
				// Save in statistics
				GameStats.getInstance().addAppleEaten(_gGrubTail.size()); // Before increaseGrubTail
				// Enlarge grub
				increaseGrubTail();
				// Prepare next good apple
				_gGoodApple.prepareNextApple();
				// Play sound
				SoundManager.getInstance().playSoundEffect(SoundManager.SOUND_MIAM);
				// Counted as money as well as score; pauseGame or gameOver banks it.
				applesEarnedDuringPlay++;
			}

			// Eat Bad apple !
			if (_gBadApple.visible && ToolsMaths.checkCollision(_gGrubHead, _gBadApple)) {
				HapticManager.getInstance().play(0);
				// Show malus amount
				int malus = GraphicBadApple.score;
				ColorConverter.getInstance().storeHex(DataBase.getInstance().getThemeMalusPointsColor());
				_gGrubHead.showBonus(malus, ColorConverter.getInstance().getColorInt());
				// Decrease score
				GameStats.getInstance().modifyScore(malus, false);
				// Prepare next bad apple
				_gBadApple.prepareNextApple();
				// Play sound
				SoundManager.getInstance().playSoundEffect(SoundManager.SOUND_BADAPPLE);
			}

			// Eat super good apple !
			if (_gSuperApple.visible && ToolsMaths.checkCollision(_gGrubHead, _gSuperApple)) {
				// A super apple gives 50 per tail segment plus one, so 5 segments give 300. It is
				// the only score call here that passes true to modifyScore.
				HapticManager.getInstance().play(0);
				// Show bonus amount
				int bonus = (_gGrubTail.size() + 1) * 50;
				ColorConverter.getInstance().storeHex(DataBase.getInstance().getThemeBonusPointsColor());
				_gGrubHead.showBonus(bonus, ColorConverter.getInstance().getColorInt());
				// Increase score
				GameStats.getInstance().modifyScore(bonus, true);
				// Prepare next super apple
				_gSuperApple.prepareNextApple();
				// Play sound
				SoundManager.getInstance().playSoundEffect(SoundManager.SOUND_BONUSAPPLE);
			}

			// Eat super bad apple !
			if (_gSuperBadApple.visible && ToolsMaths.checkCollision(_gGrubHead, _gSuperBadApple)) {
				HapticManager.getInstance().play(0);
				// Show malus amount
				ColorConverter.getInstance().storeHex(DataBase.getInstance().getThemeMalusPointsColor());
				// A super bad apple costs a flat 250, whatever the tail length.
				_gGrubHead.showBonus(-250, ColorConverter.getInstance().getColorInt());
				// Decrease score
				GameStats.getInstance().modifyScore(-250, false);
				// Prepare next super bad apple
				_gSuperBadApple.prepareNextApple();
				// Play sound
				SoundManager.getInstance().playSoundEffect(SoundManager.SOUND_BADAPPLE);
			}

			// Hit the wave
			if ((cacheThemeId == 4 || cacheThemeId == 9) && _gGrubHead.getCoordinates().mY - _gGrubHead.height / (float) 2 < _gWave.getPositionY() + _gWave.getHeight() * 0.85f && !invincible) {
				// Reached when the head's y minus half its height is below the wave's y plus 85%
				// of its height, unless invincible. The theme test comes first in the condition,
				// so _gWave is only read for themes 4 and 9.
				gameOver();
			}
			// Create enemy?
			if (System.currentTimeMillis() > timeToDrawEnemy) {
				// Define a random time before next creation
				int rangeAddition;
				// Each schedule is a fixed delay plus a random extra below rangeAddition, and the
				// range shrinks as the score rises. Example, other themes at score 1000:
				// rangeAddition is 8000 - 333 = 7667 and timeAddition is 7000, so the next spawn
				// is 7000 to 14667 ms away. Themes 4 and 6 at score 3000 give 5000 ms plus up to
				// 5000 ms.
				int timeAddition;
				int score = GameStats.getInstance().getScore();
				if (cacheThemeId == 6 || cacheThemeId == 4) {
					if (score >= 12000) rangeAddition = 2000;
					else rangeAddition = 6000 - score / 3;
					timeAddition = score < 4000 ? 5000 : score < 10000 ? 4000 : 3000;
					timeToDrawEnemy = System.currentTimeMillis() + timeAddition + (int) (Math.random() * rangeAddition);
				} else {
					if (score >= 18000) rangeAddition = 2000;
					else rangeAddition = 8000 - score / 3;
					timeAddition = score < 600 ? 8000 : score < 2000 ? 7000 : score < 5000 ? 6000 : score < 15000 ? 5000 : 4000;
					timeToDrawEnemy = System.currentTimeMillis() + timeAddition + (int) (Math.random() * rangeAddition);
				}
				// Create enemy
				int nbEnemies = 0;
				// nbEnemies is 2 when the theme enables bugs, 1 for wolves and 0 otherwise. The
				// deadline has already moved, so a spawn that finds no free position is simply
				// skipped until the next deadline.
				if (DataBase.getInstance().isThemeEnemyBug()) nbEnemies = 2;
				else if (DataBase.getInstance().isThemeEnemyWolf()) nbEnemies = 1;
				// The value 1 picks a wolf and 2 a bug; any other value falls back to a hedgehog.
				switch (ToolsMaths.getRandomValue(nbEnemies)) {
				case (1):
					addWolf();
					break;
				case (2):
					addBug();
					break;
				default:
					addHedgehog();
					break;
				}
			}


			// Declare enemies without collision
			for (GraphicEnemy enemy : _gEnemies) {
				// The flag is cleared here. Only enemies whose flag is still false are checked
				// against each other below.
				enemy.collisionResolved = false;
			}



			// Enemies
			ArrayList<GraphicEnemy> enemiesToDelete = null;
			// Each enemy is updated and then checked against the head, the tail, the other
			// enemies, the ladybug and the apples, in that order.
			for (GraphicEnemy enemy : _gEnemies) {
				enemy.update(getWidth(), getHeight());

				// Check collision with head
				if (ToolsMaths.checkCollision(_gGrubHead, enemy)) {
					if (!invincible) {
						gameOver();
						// gameOver clears the tail and changes the mode, so the rest of this
						// step's enemy checks are abandoned.
						break;
					}
					else {
						explosion(enemy.getCoordinates(), DataBase.getInstance().getThemeEnemyParticlesColor());
						// Killed enemies are collected here and removed after the loop, because
						// removing from _gEnemies inside its for-each would throw
						// ConcurrentModificationException.
						if (enemiesToDelete == null) enemiesToDelete = new ArrayList<GraphicEnemy>();
						enemiesToDelete.add(enemy);
						enemy.killed(_gGrubHead);
						HapticManager.getInstance().play(42);
					}
				}

				// Check collision with tail
				if (!invincible) {
					for (GraphicGrubTail tail : _gGrubTail) {
						if (ToolsMaths.checkCollision(enemy, tail)) {
							explosion(tail.getCoordinates(), DataBase.getInstance().getThemeGrubParticlesColor());
							decreaseGrubTail(tail.getCoordinates());
							HapticManager.getInstance().play(12);
							// Only the first segment hit is handled for each enemy. The break is
							// required because decreaseGrubTail has just removed segments from the
							// list being iterated.
							break;
						}
					}
				}

				// If enemy has not a collision already handled
				if (!enemy.collisionResolved) {
					// Check collision with other enemies
					for (GraphicEnemy enemy2 : _gEnemies) {
						// This coordinate test is what keeps an enemy from colliding with itself.
						// Two different enemies at exactly the same coordinates would also skip
						// each other.
						if (!Coordinates.sameCoordinates(enemy.getCoordinates(), enemy2.getCoordinates())) {
							if (!enemy2.collisionResolved && ToolsMaths.checkCollision(enemy, enemy2)) {
								Collisions.collisionAnimatedGraphics(enemy, enemy2);
							}
						}
					}
				}

				// Check collision with ladybug
				if (_gLadybug.visible && ToolsMaths.checkCollision(_gLadybug, enemy)) {
					// Collisions between an enemy and the ladybug are resolved by Collisions and
					// only play a sound; they never hide the ladybug.
					Collisions.collisionLadybug(_gLadybug, enemy);
					SoundManager.getInstance().playSoundEffect(SoundManager.SOUND_POC2);
				}
				// Check collision with apple
				enemy.checkCollisionApple(_gGoodApple);
				enemy.checkCollisionApple(_gBadApple);
				enemy.checkCollisionApple(_gSuperApple);
				enemy.checkCollisionApple(_gSuperBadApple);
			}
			// The pop sound plays once per step, however many enemies died.
			if (enemiesToDelete != null && !enemiesToDelete.isEmpty()) {
				_gEnemies.removeAll(enemiesToDelete);
				// Play sound
				SoundManager.getInstance().playSoundEffect(SoundManager.SOUND_POP2);
			}
			break;

		//====================================================================GAMEOVER

		case GAMEOVER:
			// New stuff (explosions)
			boolean explosionRunning2 = false;
			for (Explosion explosion : _explosions) {
				if (explosion != null && explosion.isAlive()) {
					explosion.update(getHolder().getSurfaceFrame());
					explosionRunning2 = true;
				}
			}
			if (!explosionRunning2) _explosions.clear();

			break;
		}


		// Requests are applied here, after the whole step, so a pause or restart never lands
		// halfway through the collision handling.
		if (MODE_ASK != MODE_TYPE.NONE) {
			switch (MODE_ASK) {
			// OPTIONS is accepted but does nothing, and any request value not listed is simply
			// cleared.
			case OPTIONS:
				break;
			case PAUSE:
				setModeAndPrevious(MODE_TYPE.PAUSE);
				break;
			case MENU:
				setModeAndPrevious(MODE_TYPE.MENU);
				break;
			case RESTART:
				restartGame();
				break;
			}
			MODE_ASK = MODE_TYPE.NONE;
		}
	}

	/**
	 * Converts the hex color to RGB through the shared ColorConverter and adds an Explosion at the
	 * center of coord, sized from pos.dim(8). It reads pos, so it only works after
	 * loadGraphicResources.
	 */
	private void explosion(Graphic.GCoordinates coord, String hexColor) {
		ColorConverter.getInstance().storeHex(hexColor);
		_explosions.add(new Explosion(12, (int) coord.getXCenter(), (int) coord.getYCenter(), ColorConverter.getInstance().getRed(), ColorConverter.getInstance().getGreen(), ColorConverter.getInstance().getBlue(), Math.round(pos.dim(8))));
	}

	/**
	 * Paints back to front: explosions, ladybug, apples, enemies with their indicators, tail, head
	 * and bonus text, then the wave on top. interpolation scales the accelerometer values into an
	 * offset for the head's rotation pivot and, while invincible, for its position. The method
	 * also pushes score, money and invincibility progress to the game fragment.
	 */
	public void onDraw(Canvas canvas, float interpolation) {
		// Drawn in every mode. After resizeWallpaper it covers the whole view.
		canvas.drawBitmap(_bmpCache.get("wallpaper"), 0, 0, null);

		if (MODE == MODE_TYPE.GAME || MODE == MODE_TYPE.GAMEOVER || MODE == MODE_TYPE.PAUSE) {

			// New stuff (explosions)
			for (Explosion explosion : _explosions) {
				if (explosion != null) explosion.draw(canvas);
			}


			// Ladybug
			if (_gLadybug.visible) {
				canvas.save();
				// Rotates about the ladybug's center with the same quarter-turn offset that the
				// rotation caches use, then restores the canvas so later sprites are not rotated.
				canvas.rotate(_gLadybug.getHeading() - 90, _gLadybug.getCoordinates().getXCenter(), _gLadybug.getCoordinates().getYCenter());
				canvas.drawBitmap(_bmpCache.get(GraphicLadybug.class.getName()), _gLadybug.getCoordinates().mX, _gLadybug.getCoordinates().mY, mPaintAA); // Draw ladybug (rotated)
				canvas.restore();
			}

			// Good Apple
			if (_gGoodApple.visible) {
				// The frame comes from the zoom cache. Its width and height are passed so the
				// apple can work out the corner from the size actually drawn.
				int zoom = _gGoodApple.getZoom();
				canvas.drawBitmap(_bmpCacheApple.get(zoom), _gGoodApple.getCornerX(_bmpCacheApple.get(zoom).getWidth()), _gGoodApple.getCornerY(_bmpCacheApple.get(zoom).getHeight()), null);
			}

			// Bad Apple
			if (_gBadApple.visible) {
				int zoom = _gBadApple.getZoom();
				canvas.drawBitmap(_bmpCacheBadApple.get(zoom), _gBadApple.getCornerX(_bmpCacheBadApple.get(zoom).getWidth()), _gBadApple.getCornerY(_bmpCacheBadApple.get(zoom).getHeight()), null);
			}

			// Super Apple
			if (_gSuperApple.visible) {
				int zoom = _gSuperApple.getZoom();
				canvas.drawBitmap(_bmpCacheSuperApple.get(zoom), _gSuperApple.getCornerX(_bmpCacheSuperApple.get(zoom).getWidth()), _gSuperApple.getCornerY(_bmpCacheSuperApple.get(zoom).getHeight()), null);
			}

			// Super Bad Apple
			if (_gSuperBadApple.visible) {
				int zoom = _gSuperBadApple.getZoom();
				canvas.drawBitmap(_bmpCacheSuperBadApple.get(zoom), _gSuperBadApple.getCornerX(_bmpCacheSuperBadApple.get(zoom).getWidth()), _gSuperBadApple.getCornerY(_bmpCacheSuperBadApple.get(zoom).getHeight()), null);
			}

			// Enemies
			for (GraphicEnemy enemy : _gEnemies) {
				// Draw enemy
				if (enemy.type.equals("hedgehog")) canvas.drawBitmap(_bmpCacheHedgehogRotations.get(ToolsMaths.roundX(enemy.getHeading(), cacheStep)), enemy.getCoordinates().mX, enemy.getCoordinates().mY, null);
				else if (enemy.type.equals("wolf")) canvas.drawBitmap(_bmpCacheWolfRotations.get(ToolsMaths.roundX(enemy.getHeading(), cacheStep)), enemy.getCoordinates().mX, enemy.getCoordinates().mY, null);
				else if (enemy.type.equals("bug")) canvas.drawBitmap(_bmpCacheBugRotations.get(ToolsMaths.roundX(enemy.getHeading(), cacheStep)), enemy.getCoordinates().mX, enemy.getCoordinates().mY, null);

				// Draw enemy indicator
				if (!enemy.onScreen) canvas.drawBitmap(_bmpCache.get(GraphicIndic.class.getName() + enemy.mStartBorder), enemy._gIndic.getCoordinates().mX, enemy._gIndic.getCoordinates().mY, enemy._gIndic.mPaint);
			}

			// Tail
			if (MODE == MODE_TYPE.GAME || MODE == MODE_TYPE.PAUSE) {
				// Drawn from the last segment back to the first, so segments nearer the head paint
				// over those behind them; the head is drawn after all of them.
				ListIterator<GraphicGrubTail> listIterator = _gGrubTail.listIterator(_gGrubTail.size());
				Coordinates coords;
				while (listIterator.hasPrevious()) {
					coords = listIterator.previous().getCoordinates();
					if (invincible) canvas.drawBitmap(_bmpCache.get(GraphicGrubTail.class.getName() + "4"), coords.mX, coords.mY, null);
					else canvas.drawBitmap(_bmpCache.get(GraphicGrubTail.class.getName()), coords.mX, coords.mY, null);
				}
			}

			// Head
			if (MODE == MODE_TYPE.GAME || MODE == MODE_TYPE.PAUSE) {
				// Get interpolation indication
				float headInterpolationX = Main.instance.getAccelX() * interpolation;
				// These offsets are added to the head's rotation pivot below.
				float headInterpolationY = Main.instance.getAccelY() * interpolation;

				// Draw head (rotated and translated)
				canvas.save();
				// Rotates about the head's center, shifted by the interpolation offset, with the
				// same quarter-turn offset as the ladybug.
				canvas.rotate(_gGrubHead.getCurrentHeading() - 90, _gGrubHead.getCoordinates().getXCenter() + headInterpolationX, _gGrubHead.getCoordinates().getYCenter() + headInterpolationY);
				if (invincible) canvas.drawBitmap(_bmpCache.get(GraphicGrubHead.class.getName() + "4"), _gGrubHead.getCoordinates().mX + headInterpolationX, _gGrubHead.getCoordinates().mY + headInterpolationY, mPaintAA);
				else canvas.drawBitmap(_bmpCache.get(GraphicGrubHead.class.getName()), _gGrubHead.getCoordinates().mX, _gGrubHead.getCoordinates().mY, mPaintAA);
				canvas.restore();
				// Draw Bonus/Malus around head
				if (_gGrubHead.timeToStopShowingBonus > System.currentTimeMillis()) canvas.drawText(_gGrubHead.getshowingBonus(), _gGrubHead.currentBonusX, _gGrubHead.currentBonusY, _gGrubHead.mPaintBonus);
			}


			// Special theme
			if (cacheThemeId == 4 || cacheThemeId == 9) _gWave.Draw(canvas);


			if (MODE == MODE_TYPE.GAME || MODE == MODE_TYPE.PAUSE) {
				// Score and money counter are pushed to the fragment on every frame in GAME and
				// PAUSE.
				Main.instance.game_f.setScore(GameStats.getInstance().getScore());
				Main.instance.game_f.setMoneyCounter(applesAmountBeforePlay + applesEarnedDuringPlay);
			}

			// Managing invincibility progressbar
			if (invincible && (MODE == MODE_TYPE.GAME || MODE == MODE_TYPE.PAUSE)) {
				// Time left as a percentage of 3000 ms: 1500 ms left gives 50. After a pause,
				// resumeGraphics moves the deadline forward by the paused time.
				int progress = (int) ((timeToEndInvincibility - System.currentTimeMillis()) * 100 / (3 * 1000));
				Main.instance.game_f.setProgressbar(progress);
			}
		}
	}

	/**
	 * Centers the head on the view and adds tailInitSize segments. Each new segment starts at the
	 * center of the one before it, which is the head's center for the first. It needs pos and the
	 * view size.
	 */
	private void prepareGrub() {
		_gGrubHead.initialise(getWidth() / 2, getHeight() / 2, pos);
		for (int i = 0; i < GraphicGrubTail.tailInitSize; i++) {
			increaseGrubTail();
		}
	}

	/**
	 * Appends a segment at the last segment's center, or at the head's center when the tail is
	 * empty. adjustMaxLength then receives the new length.
	 */
	private void increaseGrubTail() {
		GraphicGrubTail graphic = new GraphicGrubTail(d);
		float lastElementX;
		float lastElementY;
		if (_gGrubTail.size() > 0) {
			lastElementX = _gGrubTail.get(_gGrubTail.size() - 1).getCoordinates().getXCenter();
			lastElementY = _gGrubTail.get(_gGrubTail.size() - 1).getCoordinates().getYCenter();
		} else {
			lastElementX = _gGrubHead.getCoordinates().getXCenter();
			lastElementY = _gGrubHead.getCoordinates().getYCenter();
		}
		graphic.getCoordinates().setXCenter(lastElementX);
		graphic.getCoordinates().setYCenter(lastElementY);
		_gGrubTail.add(graphic);
		GameStats.getInstance().adjustMaxLength(_gGrubTail.size());
	}

	/**
	 * Removes the segment whose center exactly equals coord, together with every segment after it,
	 * each with an explosion. Example: with 6 segments and a hit on the third, segments 3 to 6 go
	 * and 2 remain. Removal waits until after the loop; if nothing matches, nothing is removed and
	 * no sound plays.
	 */
	private void decreaseGrubTail(Graphic.GCoordinates coord) {
		ArrayList<GraphicGrubTail> listToDelete = new ArrayList<GraphicGrubTail>();
		boolean deleteAllRemaining = false;
		for (GraphicGrubTail doodletail : _gGrubTail) {
			if (deleteAllRemaining) {
				listToDelete.add(doodletail);
				explosion(doodletail.getCoordinates(), DataBase.getInstance().getThemeGrubParticlesColor());
				continue;
			}
			if (doodletail.getCoordinates().getXCenter() == coord.getXCenter() && doodletail.getCoordinates().getYCenter() == coord.getYCenter()) {
				listToDelete.add(doodletail);
				deleteAllRemaining = true;
				explosion(doodletail.getCoordinates(), DataBase.getInstance().getThemeGrubParticlesColor());
			}
		}
		if (!listToDelete.isEmpty()) {
			_gGrubTail.removeAll(listToDelete);
			// Play sound
			SoundManager.getInstance().playSoundEffect(SoundManager.SOUND_POP);
		}
	}

	/**
	 * Tries up to 10 random border placements and keeps the first new hedgehog that overlaps no
	 * existing enemy. Themes 6 and 4 use 1.7 times enemySpeed, which is 1.19 at the default 0.7.
	 * On success the hedgehog is counted and added, and it may bring in the ladybug. After 10
	 * failures nothing is added.
	 */
	private void addHedgehog() {
		// We try to find a position
		GraphicHedgehog hedgehog = null;
		boolean goodPosition = false;

		int i = 0;
		while (!goodPosition && i < 10) {
			// We move it to a random near border
			int border = ToolsMaths.getRandomValue(3);
			// Default speed is 0.7f
			// Creating hedgehog
			if (cacheThemeId == 6 || cacheThemeId == 4) hedgehog = new GraphicHedgehog(d, border, getWidth(), getHeight(), enemySpeed * 1.7f, _bmpCache.get(GraphicIndic.class.getName() + "2").getWidth(), _bmpCache.get(GraphicIndic.class.getName() + "2").getHeight());
			else if (cacheThemeId == 2) hedgehog = new GraphicHedgehog(d, border, getWidth(), getHeight(), enemySpeed, _bmpCache.get(GraphicIndic.class.getName() + "2").getWidth(), _bmpCache.get(GraphicIndic.class.getName() + "2").getHeight(), 2);
			else hedgehog = new GraphicHedgehog(d, border, getWidth(), getHeight(), enemySpeed, _bmpCache.get(GraphicIndic.class.getName() + "2").getWidth(), _bmpCache.get(GraphicIndic.class.getName() + "2").getHeight());

			// We check collision with other enemies
			boolean collision = false;
			for (GraphicEnemy enemy : _gEnemies) {
				// If not the same enemy, and collision detected
				if (!Coordinates.sameCoordinates(hedgehog.getCoordinates(), enemy.getCoordinates())) if (ToolsMaths.checkCollision(hedgehog, enemy)) collision = true;
			}
			if (!collision) goodPosition = true;
			i++;
		}
		// A failed spawn leaves nbEnemiesFromStart and the enemy list unchanged.
		if (!goodPosition) see.i("No good position found for new Hedgehog");
		else {
			nbEnemiesFromStart++;
			_gEnemies.add(hedgehog);
			GameStats.getInstance().addEnemyOnscreen();
			// If it is time to add ladybug
			if (!_gLadybug.visible && nbEnemiesFromStart >= _gLadybug.nextApparition) addLadybug();
		}
	}

	/**
	 * Uses the same placement loop as addHedgehog. Themes 2 and 1 pass an extra constructor
	 * argument of 2 and 3; other themes use the shorter constructor.
	 */
	private void addWolf() {
		// We try to find a position
		GraphicWolf wolf = null;
		boolean goodPosition = false;
		int i = 0;
		while (!goodPosition && i < 10) {
			// We move it to a random near border of the screen
			int border = ToolsMaths.getRandomValue(3);
			// Default speed is 0.7f
			// Creating wolf
			if (cacheThemeId == 2) wolf = new GraphicWolf(d, border, getWidth(), getHeight(), enemySpeed, _bmpCache.get(GraphicIndic.class.getName() + "2").getWidth(), _bmpCache.get(GraphicIndic.class.getName() + "2").getHeight(), 2);
			else if (cacheThemeId == 1) wolf = new GraphicWolf(d, border, getWidth(), getHeight(), enemySpeed, _bmpCache.get(GraphicIndic.class.getName() + "2").getWidth(), _bmpCache.get(GraphicIndic.class.getName() + "2").getHeight(), 3);
			else wolf = new GraphicWolf(d, border, getWidth(), getHeight(), enemySpeed, _bmpCache.get(GraphicIndic.class.getName() + "2").getWidth(), _bmpCache.get(GraphicIndic.class.getName() + "2").getHeight());

			// We check collision with other enemies
			boolean collision = false;
			for (GraphicEnemy enemy : _gEnemies) {
				// If not the same enemy, and collision detected
				if (!Coordinates.sameCoordinates(wolf.getCoordinates(), enemy.getCoordinates())) if (ToolsMaths.checkCollision(wolf, enemy)) collision = true;
			}
			if (!collision) goodPosition = true;
			i++;
		}
		if (!goodPosition) see.i("No good position found for new Wolf");
		else {
			nbEnemiesFromStart++;
			_gEnemies.add(wolf);
			GameStats.getInstance().addEnemyOnscreen();
			// If it is time to add ladybug
			if (!_gLadybug.visible && nbEnemiesFromStart >= _gLadybug.nextApparition) addLadybug();
		}
	}

	/**
	 * Uses the same placement loop as addHedgehog; only theme 2 passes the extra constructor
	 * argument.
	 */
	private void addBug() {
		// We try to find a position
		GraphicBug bug = null;
		boolean goodPosition = false;
		int i = 0;
		while (!goodPosition && i < 10) {
			// We move it to a random near border of the screen
			int border = ToolsMaths.getRandomValue(3);
			// Default speed is 0.7f
			// Creating bug
			if (cacheThemeId == 2) bug = new GraphicBug(d, border, getWidth(), getHeight(), enemySpeed, _bmpCache.get(GraphicIndic.class.getName() + "2").getWidth(), _bmpCache.get(GraphicIndic.class.getName() + "2").getHeight(), 2);
			else bug = new GraphicBug(d, border, getWidth(), getHeight(), enemySpeed, _bmpCache.get(GraphicIndic.class.getName() + "2").getWidth(), _bmpCache.get(GraphicIndic.class.getName() + "2").getHeight());

			// We check collision with other enemies
			boolean collision = false;
			for (GraphicEnemy enemy : _gEnemies) {
				// If not the same enemy, and collision detected
				if (!Coordinates.sameCoordinates(bug.getCoordinates(), enemy.getCoordinates())) if (ToolsMaths.checkCollision(bug, enemy)) collision = true;
			}
			if (!collision) goodPosition = true;
			i++;
		}
		if (!goodPosition) see.i("No good position found for new Bug");
		else {
			nbEnemiesFromStart++;
			_gEnemies.add(bug);
			GameStats.getInstance().addEnemyOnscreen();
			// If it is time to add ladybug
			if (!_gLadybug.visible && nbEnemiesFromStart >= _gLadybug.nextApparition) addLadybug();
		}
	}

	/**
	 * Tries up to 20 border positions until the ladybug overlaps no enemy, including enemies still
	 * off screen. If every try overlaps, visible stays false. The next successful enemy spawn then
	 * tries again, because its count check still passes.
	 */
	private void addLadybug() {
		boolean goodPosition = false;
		int tryMax = 20;
		while (!goodPosition && tryMax > 0) {
			// We move it to a random near border of the screen
			_gLadybug.initPosition(ToolsMaths.getRandomValue(3));

			// Assume we are in good position
			goodPosition = true;
			// If some enemies are near (even outside of the screen), we change ladybug position
			for (GraphicEnemy enemy : _gEnemies) {
				if (ToolsMaths.checkCollision(_gLadybug, enemy)) {
					goodPosition = false;
					break;
				}
			}
			tryMax--;
		}
		if (goodPosition) _gLadybug.visible = true;
	}

	/**
	 * Stops motion and turns both deadlines into time remaining, so time spent paused does not
	 * count. When not invincible, the invincibility deadline is 0 or already past, and the saved
	 * remaining value is negative.
	 */
	private void freezeGraphics() {
		// Head
		_gGrubHead.freeze();
		// Enemies
		for (GraphicEnemy enemy : _gEnemies) {
			enemy.freeze();
		}
		// Ladybug
		if (_gLadybug.visible) _gLadybug.freeze();
		// Apples
		_gGoodApple.freeze();
		_gBadApple.freeze();
		_gSuperApple.freeze();
		_gSuperBadApple.freeze();
		// Time before next enemy and before end of invicibility
		remainingTimeToDrawEnemy = timeToDrawEnemy - System.currentTimeMillis();
		// A negative value here becomes a deadline in the past again after resumeGraphics, which
		// leaves invincibility off.
		remainingTimeInvicible = timeToEndInvincibility - System.currentTimeMillis();
	}

	/**
	 * Example: a spawn due 4000 ms after the pause is again due 4000 ms after the resume, however
	 * long the pause lasted.
	 */
	private void resumeGraphics() {
		// Enemies
		for (GraphicEnemy enemy : _gEnemies) {
			enemy.resumeRotation();
		}
		// Ladybug
		if (_gLadybug.visible) _gLadybug.resumeRotation();
		// Apples use time cycle, so doesn't need to be resumed.

		// Time before next enemy and before end of invicibility
		timeToDrawEnemy = System.currentTimeMillis() + remainingTimeToDrawEnemy;
		// Must run after the time spent paused, since both deadlines are rebuilt from the current
		// clock.
		timeToEndInvincibility = System.currentTimeMillis() + remainingTimeInvicible;
	}

	// -----------------------------------------------------------------------------------------

	private long timeToDrawEnemy;
	private long timeToEndInvincibility = 0;

	/**
	 * Requests PAUSE through MODE_ASK rather than setting it, so the switch happens at the end of
	 * the next physics step. Freezing, stats and money happen at once. checkThread first restarts
	 * the game thread if it has stopped.
	 */
	public void pauseGame() {
		see.i(".pauseGame()");
		checkThread();
		MODE_ASK = MODE_TYPE.PAUSE;
		freezeGraphics(); // Freeze enemies, head and ladybug
		if (cacheThemeId == 4 || cacheThemeId == 9) _gWave.onGamePause();

		// Time
		GameStats.getInstance().playTimePause();

		// Moneys
		MoneyManager.getInstance().addMoney(applesEarnedDuringPlay);
		// Banking earned apples and re-reading the total keeps the displayed sum unchanged: 100
		// banked plus 7 earned becomes 107 plus 0.
		applesEarnedDuringPlay = 0;
		applesAmountBeforePlay = MoneyManager.getInstance().getMoneyAmount();
	}

	/**
	 * Sets GAME directly rather than through MODE_ASK, then rebuilds the deadlines from the
	 * remaining times. setAccelYtilt on Main is called before play continues, as restartGame also
	 * does.
	 */
	public void resumeGame() {
		see.i(".ResumeGame()");
		checkThread();
		Main.instance.setAccelYtilt();
		setModeAndPrevious(MODE_TYPE.GAME);
		resumeGraphics();
		if (cacheThemeId == 4 || cacheThemeId == 9) _gWave.onGameResume();

		// Time
		GameStats.getInstance().playTimeResume();
	}

	/**
	 * With an empty cache, manageSurfaceCreated(true) takes the resuming path and rebuilds the
	 * bitmaps without touching the saved modes.
	 */
	public void checkThread() {
		if (!mThread.isRunning()) manageSurfaceCreated(true);
	}

	/**
	 * Explosions are queued for the head and every tail segment before the tail is cleared. The
	 * mode then becomes GAMEOVER, so updatePhysics only animates those explosions. Earned apples
	 * are banked, and applesAmountBeforePlay is left for restartGame to re-read.
	 */
	private void gameOver() {
		see.i(".gameOver()");
		HapticManager.getInstance().play(9);
		SoundManager.getInstance().playSoundEffect(SoundManager.SOUND_WILHELM);
		SoundManager.getInstance().pauseMusic();
		// Send Doodlehead explosion
		explosion(_gGrubHead.getCoordinates(), DataBase.getInstance().getThemeGrubParticlesColor());
		// Send tail explosions
		for (GraphicGrubTail doodletail : _gGrubTail) {
			explosion(doodletail.getCoordinates(), DataBase.getInstance().getThemeGrubParticlesColor());
		}
		// With the tail empty, onDraw has no segments to paint during GAMEOVER.
		_gGrubTail.clear();


		setModeAndPrevious(MODE_TYPE.GAMEOVER);
		// Freeze enemies, head and ladybug
		freezeGraphics();
		if (cacheThemeId == 4 || cacheThemeId == 9) _gWave.onGameStop();

		// Time stats
		GameStats.getInstance().setPlayTimeEnd();

		// Achievements
		if (nbEnemiesFromStart == 1) GameStats.getInstance().achievement(GameStats.OF_ACHIEVEMENT_SECRET_1);
		// Moneys
		MoneyManager.getInstance().addMoney(applesEarnedDuringPlay);
		applesEarnedDuringPlay = 0;
	}

	public int enemyCombo = 1;
	/**
	 * Base speed passed to each new enemy; restartGame sets it back to 0.7.
	 */
	private float enemySpeed = 0.7f;

	/**
	 * Resets stats, enemies, tail, the invincibility deadline and the spawn count before
	 * prepareGrub builds a fresh grub. The apples get their starting delays, and the first enemy
	 * is due between 5000 and 10000 ms later (5000 ms plus a random part below 5000). Money starts
	 * from the banked total with nothing earned.
	 */
	public void restartGame() {
		see.i(".restartGame()");
		checkThread();

		// Stats
		GameStats.getInstance().resetStats();

		_gEnemies.clear();
		_gGrubTail.clear();
		timeToEndInvincibility = 0;
		nbEnemiesFromStart = 0;
		enemySpeed = 0.7f;
		// Called with the count already at 0.
		_gLadybug.notVisible(nbEnemiesFromStart);
		// Create grub
		prepareGrub();
		// Prepare apples timer
		_gGoodApple.prepareNextApple(GraphicGoodApple.firstWaitingTimeBeforeNext);
		_gBadApple.prepareNextApple(GraphicBadApple.waitingTimeBeforeNext);
		_gSuperApple.prepareNextApple(GraphicSuperApple.waitingTimeBeforeNext);
		_gSuperBadApple.prepareNextApple(GraphicSuperBadApple.waitingTimeBeforeNext);
		// adjust variable to set first enemy apparition
		timeToDrawEnemy = System.currentTimeMillis() + (int) (Math.random() * 1000 * 5 + 5000);

		// The wave is started only after the grub and timers are ready, and it uses the same theme
		// guard as every other wave call.
		if (cacheThemeId == 4 || cacheThemeId == 9) _gWave.onGameStart();


		Main.instance.setAccelYtilt();
		setModeAndPrevious(MODE_TYPE.GAME);

		// Achievements
		if (DataBase.getInstance().getTotalGamesPlayed() >= 49) GameStats.getInstance().achievement(GameStats.OF_ACHIEVEMENT_SECRET_3);

		// Moneys
		applesEarnedDuringPlay = 0;
		// The counter on screen starts from the banked total, since nothing has been earned yet.
		applesAmountBeforePlay = MoneyManager.getInstance().getMoneyAmount();
		Main.instance.game_f.setMoneyCounter(applesAmountBeforePlay);
	}

	// -----------------------------------------------------------------------------------------

	private void resizeWallpaper() {
		// Scales the cached wallpaper to the current view size and replaces it in the cache.
		// Example: a 480x800 wallpaper on a 720x1280 view scales by 1.5 and 1.6. Later calls scale
		// the already resized bitmap to whatever the size is then.
		int wallpaper_width = _bmpCache.get("wallpaper").getWidth(), wallpaper_height = _bmpCache.get("wallpaper").getHeight();
		scaleWidth = ((float) getWidth()) / wallpaper_width;
		scaleHeight = ((float) getHeight()) / wallpaper_height;
		Matrix wallpaper_matrix = new Matrix();
		wallpaper_matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(_bmpCache.get("wallpaper"), 0, 0, wallpaper_width, wallpaper_height, wallpaper_matrix, true);
		_bmpCache.put("wallpaper", resizedBitmap);
	}

	/**
	 * Resizes the wallpaper only when the caches are filled. pos is rebuilt for the new size
	 * except in LOADING and RESUMING, because those paths create it in loadGraphicResources.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		see.i(".surfaceChanged()");

		// Resize wallpaper
		if (_bmpCache.size() != 0) {
			// Skipped when the caches are empty, since there is then no wallpaper to scale.
			resizeWallpaper();

			// If not at startup
			if (MODE != MODE_TYPE.LOADING && MODE != MODE_TYPE.RESUMING) pos = new Positionning(res); // Update position depending on new screen size.
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		see.i(".surfaceCreated()");
		// false marks a real surface creation, so resumingApp saves and restores the modes around
		// its reload.
		manageSurfaceCreated(false);
	}

	/**
	 * A new ZendaVelThread is built each time because a Java Thread cannot be started twice. The
	 * constructor loads the wallpaper, so the first creation sees a non-empty cache and does a
	 * full load. surfaceDestroyed empties the cache, so later creations take the resuming path.
	 */
	private void manageSurfaceCreated(boolean manualCall) {
		// The MODE null check below refills an empty cache only before any mode has ever been set,
		// which sends that case down the first-launch path.
		int loadingScreenTime = 500;
		mThread = new ZendaVelThread(getHolder(), this, maxFreq);

		// manage no wallpaper??!
		if (MODE == null && _bmpCache.isEmpty()) prepareWallpaper();

		//--------------------- First launch
		if (!_bmpCache.isEmpty()) loadingApp(loadingScreenTime);

		//--------------------- Resuming
		else resumingApp(loadingScreenTime, manualCall);
	}

	/**
	 * The first-launch order matters: the wallpaper is resized, then the objects are created, then
	 * their sprites are loaded (which need the objects), then the grub is built (which needs pos
	 * from the sprite load). The mode moves from LOADING to MENU before the thread starts.
	 */
	private void loadingApp(int loadingScreenTime) {
		see.i("loadingApp()");
		setModeAndPrevious(MODE_TYPE.LOADING);
		resizeWallpaper();
		loadObjects(); // Create graphical objects
		loadGraphicResources(); // Load resources
		prepareGrub(); // Create doodlehead

		// Launch thread
		setModeAndPrevious(MODE_TYPE.MENU);
		mThread.setRunning(true);
		mThread.start();
		see.i("loadingApp() thread started");
		// 1st page view (app starting)
		AnalyticsUtils.getInstance(mContext).trackPageView("/INIT/didFinishLaunching");
	}


	/**
	 * For a real surface creation, saves the mode and the previous mode, shows RESUMING while the
	 * bitmaps are rebuilt, then restores both. A manual call leaves the modes alone, because
	 * pauseGame, resumeGame and restartGame set or request a mode themselves.
	 */
	private void resumingApp(int loadingScreenTime, boolean manualCall) {
		see.i("resumingApp()");
		if (!manualCall) {
			MODE_BEFORE_ONPAUSE = MODE;
			MODE_PREVIOUS_BEFORE_ONPAUSE = MODE_PREVIOUS;
			setModeAndPrevious(MODE_TYPE.RESUMING);
		}
		prepareWallpaper();
		resizeWallpaper();
		loadGraphicResources();
		if (!manualCall) {
			setPreviousMode(MODE_PREVIOUS_BEFORE_ONPAUSE);
			Main.instance.setMode(MODE_BEFORE_ONPAUSE);
		}
		mThread.setRunning(true);
		mThread.start();
		see.i("resumingApp() thread started");
	}

	/**
	 * Sets only the previous mode; nothing else changes.
	 */
	public void setPreviousMode(MODE_TYPE _PREVIOUS) {
		MODE_PREVIOUS = _PREVIOUS;
	}

	/**
	 * Records the current mode, or NONE if none is set yet, as the previous one, then hands the
	 * new mode to Main.setMode.
	 */
	public void setModeAndPrevious(MODE_TYPE _MODE) {
		setPreviousMode(MODE == null ? MODE_TYPE.NONE : MODE);
		Main.instance.setMode(_MODE);
	}


	/**
	 * Asks the thread to stop and blocks until it has ended, calling join again after each
	 * interruption. Does nothing when no thread exists yet.
	 */
	private void stopThread() {
		boolean retry = true;
		if (mThread != null) {
			mThread.setRunning(false);
			while (retry) {
				try {
					mThread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		see.i(".surfaceDestroyed()");

		// Pausing first freezes the timers and banks earned apples before the thread stops and the
		// bitmaps are cleared, under the game thread's lock so that no physics step runs meanwhile.
		synchronized (holder) { if (MODE == MODE_TYPE.GAME) pauseGame(); }

		// Joining before clearing means no frame can be drawn against emptied maps.
		stopThread();

		// With _bmpCache now empty, surfaceChanged skips its resize until the bitmaps are
		// reloaded.
		clearBitmaps();
	}
}
