package com.zendavel.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The themes that exist in the database, ordered by gallery id. Built on first use, after
 * Main.onCreate has opened the database.
 */
public class ThemeArray {

	/**
	 * Gallery ids run from 0 to GALLERY_SIZE - 1
	 */
	private static final int GALLERY_SIZE = 14;

	private static ThemeArray instance;

	public final List<Theme> themes = new ArrayList<Theme>();

	private final Random random = new Random();

	public static class Theme {
		public final int gallery_id;
		public final String drawable_name;

		Theme(int gallery_id, String drawable_name) {
			this.gallery_id = gallery_id;
			this.drawable_name = drawable_name;
		}

		/**
		 * Read from the database each time, so an unlock shows at once.
		 */
		public boolean isUnlocked() {
			return Crypting.DSC_check("" + gallery_id, DataBase.getInstance().getThemeHash(gallery_id));
		}
	}

	public static synchronized ThemeArray getInstance() {
		if (instance == null) {
			instance = new ThemeArray();
		}
		return instance;
	}

	private ThemeArray() {
		DataBase db = DataBase.getInstance();
		int count = db.getThemeCount();
		for (int galleryId = 0; galleryId < GALLERY_SIZE && themes.size() < count; galleryId++) {
			if (db.getThemeId(galleryId) != 0) themes.add(new Theme(galleryId, db.getThemeDrawableFromGalleryId(galleryId)));
		}
	}

	/**
	 * @return the gallery id of a random locked theme, or -1 when every theme is unlocked
	 */
	public int getRandomLockedLevelGalleryId() {
		List<Integer> locked = new ArrayList<Integer>();
		for (Theme theme : themes) {
			if (!theme.isUnlocked()) locked.add(theme.gallery_id);
		}
		return locked.isEmpty() ? -1 : locked.get(random.nextInt(locked.size()));
	}
}
