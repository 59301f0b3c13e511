/*
 * Answers build-time feature questions from boolean and integer resources, through a lazily
 * created single instance. Which themes are on, the default theme gallery and whether this is the
 * Christmas build all come from resource values, so a build changes them by changing resources
 * rather than code.
 */
package com.zendavel.utils;

import com.zendavel.GrubApplication;
import com.zendavel.android.R;

public class BuildSettingsManager {

	private static BuildSettingsManager instance = null;

	public static BuildSettingsManager getInstance() {
		if (BuildSettingsManager.instance == null)
			BuildSettingsManager.instance = new BuildSettingsManager();
		return BuildSettingsManager.instance;
	}


	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private BuildSettingsManager() {
	}

	/*
	 * Theme
	 */
	public boolean isThemeActivated(int themeId) {
		// Maps each theme id from 0 to 13 to its own boolean resource; for example themeId 7 reads
		// theme_halloween. Ids 0 and 11 read theme_classic2 and theme_classic respectively. Adding
		// a theme needs a new branch here and a matching resource.
		if (themeId == 0) { return GrubApplication.CONTEXT.getResources().getBoolean(R.bool.theme_classic2); }
		else if (themeId == 1) { return GrubApplication.CONTEXT.getResources().getBoolean(R.bool.theme_dragon); }
		else if (themeId == 2) { return GrubApplication.CONTEXT.getResources().getBoolean(R.bool.theme_ocean); }
		else if (themeId == 3) { return GrubApplication.CONTEXT.getResources().getBoolean(R.bool.theme_winter); }
		else if (themeId == 4) { return GrubApplication.CONTEXT.getResources().getBoolean(R.bool.theme_dinos); }
		else if (themeId == 5) { return GrubApplication.CONTEXT.getResources().getBoolean(R.bool.theme_girly); }
		else if (themeId == 6) { return GrubApplication.CONTEXT.getResources().getBoolean(R.bool.theme_retro); }
		else if (themeId == 7) { return GrubApplication.CONTEXT.getResources().getBoolean(R.bool.theme_halloween); }
		else if (themeId == 8) { return GrubApplication.CONTEXT.getResources().getBoolean(R.bool.theme_cerise); }
		else if (themeId == 9) { return GrubApplication.CONTEXT.getResources().getBoolean(R.bool.theme_summer); }
		else if (themeId == 10) { return GrubApplication.CONTEXT.getResources().getBoolean(R.bool.theme_autumn); }
		else if (themeId == 11) { return GrubApplication.CONTEXT.getResources().getBoolean(R.bool.theme_classic); }
		
		else if (themeId == 12) { return GrubApplication.CONTEXT.getResources().getBoolean(R.bool.theme_christmas_1); }
		else if (themeId == 13) { return GrubApplication.CONTEXT.getResources().getBoolean(R.bool.theme_christmas_2); }

		// Any id outside 0 to 13, including negatives, counts as not activated.
		return false;	}

	public int getDefaultThemeGalleryId() {
		// Read from resources on every call; nothing is cached.
		return GrubApplication.CONTEXT.getResources().getInteger(R.integer.default_theme_gallery_id);
	}
	
	public boolean isChristmasEdition() {
		return GrubApplication.CONTEXT.getResources().getBoolean(R.bool.christmas_version);
	}

}
