/*
 * Persists the game's settings and counters in the application's default SharedPreferences through
 * one lazily created shared instance. Each getter reads its key with a fixed fallback, and each
 * setter opens an editor, puts one value and commits it, so a get right after a set sees the new
 * value. Theme name and gallery id are not stored; they are looked up in DataBase from the stored
 * theme id.
 */
package com.zendavel.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zendavel.GrubApplication;
import com.zendavel.utils.DataBase;

public class PreferencesManager {

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static PreferencesManager instance = null;

	private Context context = null;
	private SharedPreferences preferences = null;

	/**
	 * The constructor reads GrubApplication.CONTEXT, so that context must be set before the first
	 * call.
	 */
	public static PreferencesManager getInstance()
	{
		if (PreferencesManager.instance == null)
			PreferencesManager.instance = new PreferencesManager();
		return PreferencesManager.instance;
	}

	/*
	 * Keys
	 */
	public static final String DG_PREFS_MONEY = "money";
	public static final String DG_PREFS_MONEYHASH = "moneyhash";
	/**
	 * Changing any key string here makes values already saved under the old key unreachable,
	 * because reads then fall back to their defaults.
	 */
	public static final String DG_PREFS_THEME = "themeid";
	
	
	public static final String DG_PREFS_WASABI_NOTED = "wasabi_noted";
	public static final String DG_PREFS_WASABI_LAST_POPUP_DATE = "wasabi_last_popup_date";
	
	public static final String DG_NEWSLETTER_SUBSCRIBED = "newsletter_subscribed";

	public static final String DG_PREFS_SOUND_ENABLED = "SoundEnabled";
	public static final String DG_PREFS_MUSIC_ENABLED = "MusicEnabled";
	public static final String DG_PREFS_HAPTIC_ENABLED = "HapticEnabled";

	/*
	 * Constructor
	 */
	public PreferencesManager()
	{
		this.context = GrubApplication.CONTEXT;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

	/**
	 * Lets a caller tell an unset key from one stored with the same value as its getter's default,
	 * for example money never set versus money set to 0.
	 */
	public boolean contains(String pKey)
	{
		return this.preferences.contains(pKey);
	}
	
	/*
	 * Money
	 */
	public int getMoney()
	{
		// Returns 0 until setMoney has stored a value.
		return this.preferences.getInt(PreferencesManager.DG_PREFS_MONEY, 0);
	}
	public void setMoney(int pMoney)
	{
		// commit writes the change synchronously before returning; every setter in this class uses
		// the same edit, put, commit steps.
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt(PreferencesManager.DG_PREFS_MONEY, pMoney);
		editor.commit();
	}

	public String getMoneyHash()
	{
		return this.preferences.getString(PreferencesManager.DG_PREFS_MONEYHASH, "");
	}
	public void setMoneyHash(String pMoneyHash)
	{
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString(PreferencesManager.DG_PREFS_MONEYHASH, pMoneyHash);
		editor.commit();
	}

	/*
	 * Theme
	 */
	public int getCurrentThemeId(){
		// The DataBase default is fetched on every call, even when a theme id is stored, because
		// the fallback argument is evaluated before getInt runs.
		return this.preferences.getInt(PreferencesManager.DG_PREFS_THEME, DataBase.getInstance().getThemeDefaultId());
	}
	/**
	 * Derived from the stored theme id each time, so it follows setTheme without needing its own
	 * key.
	 */
	public int getCurrentThemeGalleryId(){
		return DataBase.getInstance().getGalleryId(this.getCurrentThemeId());
	}
	public String getCurrentThemeName(){
		return DataBase.getInstance().getThemeDrawableFromThemeId(this.getCurrentThemeId());
	}
	/**
	 * Only the id is stored; nothing here checks it against BuildSettingsManager or DataBase.
	 */
	public void setTheme(int pTheme)
	{
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt(PreferencesManager.DG_PREFS_THEME, pTheme);
		editor.commit();
	}

	/*
	 * Sound Option
	 */
	public boolean isSoundEnabled()
	{
		// Sound, music and haptics all default to enabled, so a fresh install starts with them on.
		return this.preferences.getBoolean(PreferencesManager.DG_PREFS_SOUND_ENABLED, true);
	}
	public void setSoundsEnabled(boolean pSoundEnabled)
	{
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean(PreferencesManager.DG_PREFS_SOUND_ENABLED, pSoundEnabled);
		editor.commit();
	}
	/**
	 * Reads then writes: on a fresh install the read gives true, so the first switch stores false.
	 */
	public void switchSoundsEnabled()
	{
		this.setSoundsEnabled(!this.isSoundEnabled());
	}

	/*
	 * Music Option
	 */
	public boolean isMusicEnabled()
	{
		return this.preferences.getBoolean(PreferencesManager.DG_PREFS_MUSIC_ENABLED, true);
	}
	public void setMusicEnabled(boolean pMusicEnabled)
	{
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean(PreferencesManager.DG_PREFS_MUSIC_ENABLED, pMusicEnabled);
		editor.commit();
	}
	public void switchMusicEnabled()
	{
		this.setMusicEnabled(!this.isMusicEnabled());
	}

	/*
	 * Haptic Option
	 */
	public boolean isHapticEnabled()
	{
		return this.preferences.getBoolean(PreferencesManager.DG_PREFS_HAPTIC_ENABLED, true);
	}
	public void setHapticEnabled(boolean pHapticEnabled)
	{
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean(PreferencesManager.DG_PREFS_HAPTIC_ENABLED, pHapticEnabled);
		editor.commit();
	}
	public void switchHapticEnabled()
	{
		this.setHapticEnabled(!this.isHapticEnabled());
	}
	
	
	/*
	 * Wasabi
	 */
	public boolean isWasabiNoted(){
		// Defaults to false until setWasabiNoted(true) has been stored.
		return this.preferences.getBoolean(PreferencesManager.DG_PREFS_WASABI_NOTED, false);
	}
	public void setWasabiNoted(boolean pWasabiNoted){
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean(PreferencesManager.DG_PREFS_WASABI_NOTED, pWasabiNoted);
		editor.commit();
	}
	
	public long getWasabiLastPopupDate(){
		// Returns 0 when no date has been stored.
		return this.preferences.getLong(PreferencesManager.DG_PREFS_WASABI_LAST_POPUP_DATE, 0);
	}
	public void setWasabiLastPopupDate(long pDate){
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putLong(PreferencesManager.DG_PREFS_WASABI_LAST_POPUP_DATE, pDate);
		editor.commit();
	}
	
	public boolean getNewsletterSubscribed(){
		// Defaults to false until a value is stored, like the Wasabi flag.
		return this.preferences.getBoolean(PreferencesManager.DG_NEWSLETTER_SUBSCRIBED, false);
	}
	public void setNewsletterSubscribed(boolean pNewsletterSubscribed){
		SharedPreferences.Editor edit = this.preferences.edit();
		edit.putBoolean(PreferencesManager.DG_NEWSLETTER_SUBSCRIBED, pNewsletterSubscribed);
		edit.commit();
	}	
}
