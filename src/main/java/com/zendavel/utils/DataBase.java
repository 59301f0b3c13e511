/*
 * Wraps one SQLite file with two tables: themes (one row per theme, holding its gallery id,
 * drawable name, hash, price, enemy flags and color strings) and score (one row per finished
 * game). A lazily created singleton owns a DatabaseHelper, and open(context) stores the context
 * that later reads use. Nearly all getters build a SQL string and pass it to getString, getInt,
 * getLong or getBoolean, which read the first column of the first row and fall back to null, 0 or
 * false. The color and enemy getters look up the row for the current theme id from
 * PreferencesManager, while the hash and price getters take a gallery id. The helper creates both
 * tables, fills the themes table when it is empty, and adds score columns when upgrading from
 * older versions.
 */
package com.zendavel.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zendavel.GrubApplication;
import com.zendavel.prefs.PreferencesManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Database access
 */
public final class DataBase {
	//
	public static final String TAG		   = "Database";
	public static final String DATABASE_NAME = "zendavel.db3";
    /**
     * Passed to SQLiteOpenHelper; raising it makes onUpgrade run on existing installs the next
     * time the database is opened.
     */
    private static final int DATABASE_VERSION = 3;
	private static final String THEMES_TABLE = "themes";
	private static final String SCORE_TABLE = "score";
	//
	public static final Object[] sDataLock = new Object[] { };
	//
	private static DataBase instance;
	/**
	 * Null until open runs; close leaves it set.
	 */
	private DatabaseHelper db_helper_;
    private Context mCtx = null;

	/**
	 * Get singleton instance
	 */
	public static DataBase getInstance() {
		// Created lazily with no synchronization, and the new instance has no helper until open is
		// called.
		if (instance == null) {
			instance = new DataBase();
		}
		return instance;
	}

	/**
	 * initialize the content values for themes
	 */
	private static ContentValues getThemeContentValues(int gallery_id, 
                                                       String drawable_name, String hash, int price, 
						       int enemy_wolf, int enemy_bug,
                                                       String grub_particles_color, 
                                                       String enemy_particles_color, 
                                                       String eatapple_particles_color, 
                                                       String score_color,
                                                       String apple_points_color,
                                                       String bonus_points_color,
                                                       String malus_points_color, 
                                                       String enemy_points_color) {
		// Keys must match the column names in onCreate, and every column except id_theme is NOT
		// NULL, so each argument needs a non-null value for the insert to succeed.
		ContentValues theme_cv = new ContentValues(); 
		theme_cv.put("id_gallery", gallery_id);
		theme_cv.put("drawable_name", drawable_name);
		theme_cv.put("hash", hash);
		theme_cv.put("price", price);
                // Flags are stored as integers and read back by getBoolean, which treats only 1 as
                // true.
                theme_cv.put("enemy_wolf", enemy_wolf);
                theme_cv.put("enemy_bug", enemy_bug);
		theme_cv.put("grub_particles_color", grub_particles_color);
		theme_cv.put("enemy_particles_color", enemy_particles_color);
		theme_cv.put("eatapple_particles_color", eatapple_particles_color);
		theme_cv.put("score_color", score_color);
		theme_cv.put("apple_points_color", apple_points_color);
		theme_cv.put("bonus_points_color", bonus_points_color);
		theme_cv.put("malus_points_color", malus_points_color);
		theme_cv.put("enemy_points_color", enemy_points_color);
		return theme_cv;
	}

	/**
	 * get the database helper
	 */
	private DatabaseHelper getDbHelper() {
		// The lazy open uses mCtx, which stays null until open has been called once.
		if (db_helper_ == null) {
			open(mCtx); 
		}
		return db_helper_;
	}

	/**
	 * Open database
	 */
	public final void open(Context context) {
		// Closes any previous helper first, so a repeated open releases the old database before
		// replacing it.
		close();
		db_helper_ = new DatabaseHelper(context);
        mCtx = context;
	}

	/**
	 * Close database
	 */
	public final void close() {
		if (db_helper_ != null) {
			// Closes the helper's database but keeps the reference, so getDbHelper will not create
			// a new helper afterwards.
			db_helper_.close();
		}
	}

	public int getThemeDefaultId() {
		// Turns the build's default gallery id into a row id, or 0 when no theme row has that
		// gallery id.
		return getThemeId(BuildSettingsManager.getInstance().getDefaultThemeGalleryId());
	}

	public int getThemeId(int gallery_id) {
		return getInt("SELECT id_theme FROM themes WHERE id_gallery=" + gallery_id); 
	}

	public int getGalleryId(int theme_id) {
		return getInt("SELECT id_gallery FROM themes WHERE id_theme=" + theme_id); 
	}

	public int getThemeCount() {
		// Counts the rows that onCreate inserted, one per theme activated in the build settings.
		return getInt("SELECT COUNT(*) FROM themes");
	}

	public String getThemeTitle(int gallery_id) {
		String dbDrawable = getThemeDrawableFromGalleryId(gallery_id);
		// Builds the resource name from the drawable name, so "ocean" looks up the string
		// "theme_ocean"; getIdentifier returns 0 when no such resource exists, and
		// Context.getString(0) then throws Resources.NotFoundException.
		int resId = GrubApplication.CONTEXT.getResources().getIdentifier("theme_" + dbDrawable, "string", GrubApplication.CONTEXT.getPackageName());
		return GrubApplication.CONTEXT.getString(resId);
	}
	
	public String getThemeDrawableFromGalleryId(int gallery_id) {
		return getString("SELECT drawable_name FROM themes WHERE id_gallery=" + gallery_id); 
	}
	
	public String getThemeDrawableFromThemeId(int theme_id) {
		return getString("SELECT drawable_name FROM themes WHERE id_theme=" + theme_id); 
	}
	
	public String getThemeHash(int gallery_id) {
		return getString("SELECT hash FROM themes WHERE id_gallery=" + gallery_id); 
	}
	
	public String getThemeGrubParticlesColor() {
		// Each color getter keys on the current theme id and returns a stored "#AARRGGBB" string
		// such as "#FFFF7E00", or null when no row has that id.
		int theme_id = PreferencesManager.getInstance().getCurrentThemeId();
		return getString("SELECT grub_particles_color FROM themes WHERE id_theme=" + theme_id); 
	}

	public String getThemeEnemyParticlesColor() {
		int theme_id = PreferencesManager.getInstance().getCurrentThemeId();
		return getString("SELECT enemy_particles_color FROM themes WHERE id_theme=" + theme_id); 
	}

	public String getThemeEatAppleParticlesColor() {
		int theme_id = PreferencesManager.getInstance().getCurrentThemeId();
		return getString("SELECT eatapple_particles_color FROM themes WHERE id_theme=" + theme_id); 
	}

	public String getThemeScoreColor() {
		int theme_id = PreferencesManager.getInstance().getCurrentThemeId();
		return getString("SELECT score_color FROM themes WHERE id_theme=" + theme_id); 
	}
	
	public String getThemeApplePointsColor() {
		int theme_id = PreferencesManager.getInstance().getCurrentThemeId();
		return getString("SELECT apple_points_color FROM themes WHERE id_theme=" + theme_id); 
	}

	public String getThemeBonusPointsColor() {
		int theme_id = PreferencesManager.getInstance().getCurrentThemeId();
		return getString("SELECT bonus_points_color FROM themes WHERE id_theme=" + theme_id); 
	}
	
	public String getThemeMalusPointsColor() {
		int theme_id = PreferencesManager.getInstance().getCurrentThemeId();
		return getString("SELECT malus_points_color FROM themes WHERE id_theme=" + theme_id); 
	}
	
	public String getThemeEnemyPointsColor() {
		int theme_id = PreferencesManager.getInstance().getCurrentThemeId();
		return getString("SELECT enemy_points_color FROM themes WHERE id_theme=" + theme_id); 
	}
	
	public boolean isThemeEnemyWolf() {
		int theme_id = PreferencesManager.getInstance().getCurrentThemeId();
		// False both when the column is 0 and when no row has the current theme id, because getInt
		// falls back to 0.
		return getBoolean("SELECT enemy_wolf FROM themes WHERE id_theme=" + theme_id); 
	}
	
	public boolean isThemeEnemyBug() {
		int theme_id = PreferencesManager.getInstance().getCurrentThemeId();
		return getBoolean("SELECT enemy_bug FROM themes WHERE id_theme=" + theme_id); 
	}

	public void setThemeHash(int gallery_id, String hash) {
            SQLiteDatabase db = getDbHelper().getWritableDatabase();
            ContentValues theme_cv = new ContentValues();
            theme_cv.put("hash", hash);
            // Updates every row with this gallery id and does nothing when none match; the
            // returned row count is ignored.
            db.update(THEMES_TABLE, theme_cv, "id_gallery = " + gallery_id, null);
	}

	public int getThemePrice(int gallery_id) {
		return getInt("SELECT price FROM themes WHERE id_gallery=" + gallery_id); 
	}

        
	/**
	 * Insert score into database
	 */
    public boolean insertScore(String namePlayer, int score, int maxlength, int apples_eaten, int enemies_killed, long play_time) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase(); 
		ContentValues cv = new ContentValues();
		// Local time as text in "yyyy-MM-dd HH:mm:ss" form, written into the DATE column.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		cv.put("date", sdf.format(new Date()));
		// The current theme id goes into the TEXT theme column, which getHighScore and getScores
		// then match as text.
		cv.put("theme", PreferencesManager.getInstance().getCurrentThemeId());
		cv.put("player_name", namePlayer);
		cv.put("score", score);
		cv.put("max_length", maxlength);
		cv.put("apples_eaten", apples_eaten);
		cv.put("enemies_killed", enemies_killed);
		cv.put("play_time", play_time);
                // insert returns the new row id or -1 on failure, so a positive value means a row
                // was written.
                return db.insert(SCORE_TABLE, null, cv) > 0;
	}
        
	/**
	 * High score
	 */
	public int getHighScore() {
                SQLiteDatabase db = getDbHelper().getReadableDatabase(); 
		int highest = 0;
		// LIKE without wildcards compares against the quoted id text, so theme 3 matches rows
		// whose theme is '3'.
		String sql = "SELECT MAX(score) FROM score WHERE theme LIKE '" + 
                             PreferencesManager.getInstance().getCurrentThemeId() + "'";
                Cursor cur = db.rawQuery(sql, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				// MAX is an aggregate and returns exactly one row, so this loop body runs once.
				do {
					highest = cur.getInt(0);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return highest;
	}
        
        public String[] getScores() {
                SQLiteDatabase db = getDbHelper().getReadableDatabase(); 
                String sql = "SELECT player_name, score FROM score WHERE theme LIKE '" + 
                             PreferencesManager.getInstance().getCurrentThemeId() + "' ORDER BY score DESC";
                Cursor cur = db.rawQuery(sql, null); 
                // The array is sized from the row count before the loop, and each entry becomes
                // "name - score", highest score first.
                String[] scores = new String[cur.getCount()];
                int i = 0;
                // The cursor starts before the first row, so the first moveToNext lands on row 0.
                while (cur.moveToNext()) {
                    scores[i] = (cur.getString(0) + " - " + cur.getString(1));
                    i++;
                }
                cur.close();
                return scores;
        }

	/**
	 * Get one string SQL
	 */
	private String getString(String sql) {
		SQLiteDatabase db = getDbHelper().getReadableDatabase(); 
		// Stays null when the query returns no row.
		String res = null;
		Cursor cur = db.rawQuery(sql, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				res = cur.getString(0);
			}
			cur.close();
		}
		return res;
	}

        /**
         * Get one int by SQL
         */
	private int getInt(String sql) {
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		// Stays 0 when the cursor is null or has no row.
		int res = 0;
		Cursor cur = db.rawQuery(sql, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				res = cur.getInt(0);
			}
			cur.close();
		}
		return res;
	}

    /**
     * Get one long by SQL
     */
	private long getLong(String sql) {
		Cursor cur = getDbHelper().getReadableDatabase().rawQuery(sql, null);
		// Falls back to 0 when the result has no row.
		long res = cur.moveToFirst() ? cur.getLong(0) : 0;
		cur.close();
		return res;
	}

    /**
     * Get a boolean by SQL
     */
	private boolean getBoolean(String sql) {
		// Only an exact 1 counts as true; any other value, or the 0 fallback, gives false.
		return (getInt(sql) == 1);
	}

    /**
     * Try to get the max length
     */
    public int getMaxLength() {
        // Spans all themes, unlike getHighScore, which filters on the current theme.
        return getInt("SELECT MAX(max_length) FROM score");
    }

    /**
     * Apples eaten counter
     */
    public int getApplesEaten() {
        // Sums apples over every score row of every theme.
        return getInt("SELECT SUM(apples_eaten) FROM score");
    }

    /**
     * ennemies killed counter
     */
    public int getEnemiesKilled() {
        return getInt("SELECT SUM(enemies_killed) FROM score");
    }
    
    /**
     * time spent in a milliseconds to a string
     */
    public String milliseconds2string(long milliseconds) {
        // The format string becomes "%02d", which pads each part to two digits.
        String fmt = String.format("%%0%dd", 2);
        // Example: 3,725,000 ms gives 3725 s, so seconds = 3725 % 60 = 5, minutes = (3725 % 3600)
        // / 60 = 2 and hours = 1, giving "01h:02m:05s".
        long elapsed = milliseconds / 1000;
        String seconds = String.format(fmt, elapsed % 60);
        String minutes = String.format(fmt, (elapsed % 3600) / 60);
        String hours = String.format(fmt, elapsed / 3600);
        String time = "";
        // With hours present, minutes are always shown, even "00"; with zero hours, minutes appear
        // only when non-zero, so 65,000 ms gives "01m:05s" and 5,000 ms gives "05s".
        if (hours.equals("00") == false) {
            time += hours + "h:";
            time += minutes + "m:";
        } else {
            if (minutes.equals("00") == false)
                time += minutes + "m:";
        }
        time += seconds + "s"; 
        return time;
    }

    /**
     * Total playing time
     */
    public String getTotalPlayTime() {
        // Reads the sum with getLong so a large total over all games stays exact before
        // formatting.
        long time_ms = getLong("SELECT SUM(play_time) FROM score");
        return milliseconds2string(time_ms);
    }
    
    /**
     * total games played
     */
    public int getTotalGamesPlayed() {
        // date is NOT NULL, so counting it counts every score row.
        return getInt("SELECT COUNT(date) FROM score");
    }

    /**
     * Get the longuest playing time
     */
    public String getLongestPlayTime() {
        // Takes the longest single game's play_time over all themes and formats it the same way as
        // the total.
        int time_ms = getInt("SELECT MAX(play_time) FROM score");
        return milliseconds2string(time_ms);
    }
    
    /**
     * Database access
     * Open the database
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public Context context;

        DatabaseHelper(Context context) {
                // The version passed here makes the first getReadableDatabase or
                // getWritableDatabase call run onCreate or onUpgrade.
                super(context, DATABASE_NAME, null, DATABASE_VERSION);
                this.context = context;                
        }
        
        @Override
        public SQLiteDatabase getWritableDatabase() {
                // Threads that open the writable database are serialized on sDataLock;
                // getReadableDatabase is not wrapped.
                synchronized (sDataLock) {
                        return super.getWritableDatabase();
                }
        }

        /**
         * Creation of the table and default themes
         * @param db database handler
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // score
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SCORE_TABLE +
                       " (id_score INTEGER PRIMARY KEY AUTOINCREMENT, date DATE NOT NULL, theme TEXT NOT NULL, player_name TEXT NOT NULL, score INTEGER, max_length INTEGER, apples_eaten INTEGER, enemies_killed INTEGER, play_time INTEGER);");
            // theme table
            db.execSQL("CREATE TABLE IF NOT EXISTS " + THEMES_TABLE + " (id_theme INTEGER PRIMARY KEY AUTOINCREMENT, id_gallery INTEGER NOT NULL, drawable_name TEXT NOT NULL, hash TEXT NOT NULL, price INTEGER NOT NULL, enemy_wolf INTEGER NOT NULL, enemy_bug INTEGER NOT NULL, grub_particles_color TEXT NOT NULL, enemy_particles_color TEXT NOT NULL, eatapple_particles_color TEXT NOT NULL, score_color TEXT NOT NULL, apple_points_color TEXT NOT NULL, bonus_points_color TEXT NOT NULL, malus_points_color TEXT NOT NULL, enemy_points_color TEXT NOT NULL);");
            // default themes
            Cursor ret = db.rawQuery("SELECT COUNT(*) FROM " + THEMES_TABLE, null);
            // Defaults are inserted only when the themes table is empty, so rerunning onCreate
            // from onUpgrade leaves existing theme rows and their hashes in place.
            if (ret != null) {
                        if (ret.moveToFirst()) {
                            int count = ret.getInt(0);
                            if (count == 0) {
                                // default theme (0)
                                if (BuildSettingsManager.getInstance().isThemeActivated(0)) db.insert(THEMES_TABLE, null, getThemeContentValues(0, "classic2", Crypting.DSC("0"), 0, 1, 1, "#FFFF7E00", "#FFB83400", "#FFC2C000", "#FFA0C4C1", "#FF1496AD", "#FFFF9000", "#FFEE3908", "#FFEE4900"));
                                if (BuildSettingsManager.getInstance().isThemeActivated(1)) db.insert(THEMES_TABLE, null, getThemeContentValues(1, "dragon", "", 500, 1, 1, "#FF857d05", "#FFdb2e00", "#FFeb6261", "#FF642e24", "#FF8f392a", "#FFffbf00", "#FFb72700", "#FF901f00"));
                                if (BuildSettingsManager.getInstance().isThemeActivated(2)) db.insert(THEMES_TABLE, null, getThemeContentValues(2, "ocean", "", 2000, 1, 1, "#FF58D0E2", "#FF0AA9C0", "#FFFF8686", "#FFFBF8DB", "#FFFFCCCC", "#FFFFFFFF", "#FFFF6200", "#FF0F2529"));
                                if (BuildSettingsManager.getInstance().isThemeActivated(3)) db.insert(THEMES_TABLE, null, getThemeContentValues(3, "winter", "", 50, 1, 1, "#FF3B96A6", "#FFED2C00", "#FFE58A41", "#FF324E53", "#FF1496AD", "#FFFF9000", "#FFEE3908", "#FFEE4900"));
                                if (BuildSettingsManager.getInstance().isThemeActivated(4)) db.insert(THEMES_TABLE, null, getThemeContentValues(4, "dinos", "", 5000, 1, 1, "#FFFF7900", "#FFBD3C21", "#FF8E8C70", "#FFFFFFFF", "#FF454545", "#FFFFFFFF", "#FFBD0000", "#FF454545"));
                                if (BuildSettingsManager.getInstance().isThemeActivated(5)) db.insert(THEMES_TABLE, null, getThemeContentValues(5, "girly", "", 2000, 1, 1, "#FFF22402", "#FFFFFFFF", "#FFED3D6E", "#FF570005", "#FFE90F61", "#FFFFFFFF", "#FF720000", "#FFC3EBF6"));
                                // From retro on, several themes set both enemy flags to 0, so
                                // isThemeEnemyWolf and isThemeEnemyBug return false for them.
                                if (BuildSettingsManager.getInstance().isThemeActivated(6)) db.insert(THEMES_TABLE, null, getThemeContentValues(6, "retro", "", 3000, 0, 0, "#FFEFAF20", "#FF84601E", "#FF7E9231", "#FFFFD93D", "#FF92AE26", "#FFFFFFFF", "#FFC91C28", "#FF99151B"));
                                if (BuildSettingsManager.getInstance().isThemeActivated(7)) db.insert(THEMES_TABLE, null, getThemeContentValues(7, "halloween", "", 2000, 1, 1, "#FFC3B349", "#FFCE3C15", "#FFA50000", "#FFA50000", "#FFFF7300", "#FFF2F5FF", "#FFEE3908", "#FFA50000"));
                                if (BuildSettingsManager.getInstance().isThemeActivated(8)) db.insert(THEMES_TABLE, null, getThemeContentValues(8, "cerise", "", 1000, 0, 0, "#FF00CBE9", "#FFDE6B2C", "#FFB7F880", "#FFE98F00", "#FF007BA8", "#FFFFCC00", "#FFFA4700", "#FFFF7800"));
                                if (BuildSettingsManager.getInstance().isThemeActivated(9)) db.insert(THEMES_TABLE, null, getThemeContentValues(9, "summer", "", 2500, 0, 0, "#FFFF6D00", "#FFDB9F1C", "#FFE4E4D0", "#FFF48400", "#FF00ABBF", "#FFF6C503", "#FFE00B00", "#FFCA3400"));
                                if (BuildSettingsManager.getInstance().isThemeActivated(10)) db.insert(THEMES_TABLE, null, getThemeContentValues(10, "autumn", "", 1000, 0, 0, "#FFFFC618", "#FFFFC618", "#FFFFC618", "#FF6E0000", "#FFFFFFFF", "#FFFFCC44", "#FF7D0000", "#FFFFFFFF"));
                                if (BuildSettingsManager.getInstance().isThemeActivated(11)) db.insert(THEMES_TABLE, null, getThemeContentValues(11, "classic", "", 800, 0, 0, "#FFFF6D00", "#FFA26127", "#FFC2C000", "#FF335400", "#FFA9A70F", "#FFF6C503", "#FFBA0A00", "#FFFF6D00"));
                                if (BuildSettingsManager.getInstance().isThemeActivated(12)) db.insert(THEMES_TABLE, null, getThemeContentValues(12, "xmas1", Crypting.DSC("12"), 0, 1, 1, "#FFFF6D00", "#FFD83211", "#FFE1AC6D", "#FFFFE5C6", "#FFFFE5C6", "#FFFFBB00", "#FFCE1D00", "#FF8B1700"));
                                if (BuildSettingsManager.getInstance().isThemeActivated(13)) db.insert(THEMES_TABLE, null, getThemeContentValues(13, "xmas2", "", 0, 1, 1, "#FFBED0D3", "#FFD83211", "#FFDB5E65", "#FF2D7C8B", "#FF4197A7", "#FFE4B010", "#FFD20712", "#FF8B1700"));                            
                            }
                        }
                        // Closes the count cursor whether or not any rows were inserted.
                        ret.close();
                    }
                }

                /**
                 * update database
                 */
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Databases older than version 2 need these four score columns, because CREATE
                    // TABLE IF NOT EXISTS in onCreate does not add columns to a table that already
                    // exists.
                    Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
                    // version 2 add stats around play time
                    if (oldVersion < 2) {
                        // add the new fields
                        db.execSQL("ALTER TABLE score ADD COLUMN max_length INTEGER");
                        db.execSQL("ALTER TABLE score ADD COLUMN apples_eaten INTEGER");
                        db.execSQL("ALTER TABLE score ADD COLUMN enemies_killed INTEGER");
                        db.execSQL("ALTER TABLE score ADD COLUMN play_time INTEGER");
                    }
                   // Rerunning onCreate is harmless for existing tables because of IF NOT EXISTS
                   // and the empty-table check, and it is the only step for an upgrade from
                   // version 2.
                   onCreate(db); 
                }
	}
}
