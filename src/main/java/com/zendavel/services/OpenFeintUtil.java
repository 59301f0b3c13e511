/*
 * Starts the OpenFeint library with settings built from the app's string resources, either signing
 * the user in or not. Both entry points share buildSettings and pass an empty delegate, so no
 * OpenFeint callbacks are handled here.
 */
package com.zendavel.services;

import android.content.Context;

import com.zendavel.GrubApplication;
import com.zendavel.android.R;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;

import java.util.HashMap;
import java.util.Map;

public class OpenFeintUtil {
	
	public static final String PREFS_initialized = "OpenFeint_initialized";

	public static void initializeWithLoggingIn(Context ctx) {
		OpenFeintSettings settings = buildSettings();
		OpenFeint.initialize(ctx, settings, new OpenFeintDelegate() {});
	}
	
	

	public static void initializeWithoutLoggingIn(Context ctx) {
		OpenFeintSettings settings = buildSettings();
		OpenFeint.initializeWithoutLoggingIn(ctx, settings, new OpenFeintDelegate() {});
	}
	
	/**
	 * Reads name, key, secret and app id from GrubApplication.CONTEXT rather than the caller's
	 * ctx, so that static context must be set first; the offline map carries only the cloud
	 * storage compression setting.
	 */
	private static OpenFeintSettings buildSettings(){
		Map<String, Object> offlineSettings = new HashMap<String, Object>();
		offlineSettings.put("SettingCloudStorageCompressionStrategy", "CloudStorageCompressionStrategyDefault");
		
		String ofName = GrubApplication.CONTEXT.getResources().getString(R.string.openfeint_name);
		String ofKey = GrubApplication.CONTEXT.getResources().getString(R.string.openfeint_product_key);
		String ofSecret = GrubApplication.CONTEXT.getResources().getString(R.string.openfeint_product_secret);
		String ofAppID = GrubApplication.CONTEXT.getResources().getString(R.string.openfeint_app_id);
		
		return new OpenFeintSettings(
				ofName, ofKey, ofSecret, ofAppID, offlineSettings);
	}
}
