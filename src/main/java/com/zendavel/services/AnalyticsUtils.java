package com.zendavel.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zendavel.GrubApplication;
import com.zendavel.android.R;
import com.zendavel.api.SupportFactory;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Singleton around GoogleAnalyticsTracker. Tracking calls run in an AsyncTask, so tracker work
 * stays off the calling thread.
 */
public class AnalyticsUtils {

	private static final String TAG = "AnalyticsUtils";

	private static AnalyticsUtils sInstance;

	/**
	 * Returned while no context is available. Both tracking methods are no-ops, and it is never
	 * stored in sInstance, so a later call with a context still builds the real instance.
	 */
	private static AnalyticsUtils sEmptyAnalyticsUtils = new AnalyticsUtils(null) {
		@Override
		public void trackEvent(String category, String action, String label, int value) {
		}

		@Override
		public void trackPageView(String path) {
		}
	};

	private Context mApplicationContext;

	/**
	 * Analytics switch
	 */
	private static final boolean ANALYTICS_ENABLED = true;

	/**
	 * Get the analytics instance
	 * 
	 * @param context
	 * @return
	 */
	public static AnalyticsUtils getInstance(Context context) {
		// The context is only used on the first call that creates the instance. Later calls ignore
		// it.
		if (sInstance == null) {
			if (context == null) {
				return sEmptyAnalyticsUtils;
			}

			sInstance = new AnalyticsUtils(context);
		}
		return sInstance;
	}

	/**
	 * Singleton
	 * 
	 * @param context
	 */
	private AnalyticsUtils(Context context) {
		// Only the empty instance passes null here. Its mTracker stays null, which is why it
		// overrides both tracking methods.
		if (context == null)
			return;
		this.mApplicationContext = context.getApplicationContext();

		mTracker = GoogleAnalyticsTracker.getInstance();

		String UACODE = context.getString(R.string.UA_number);

		// 300 is the tracker's dispatch period in seconds, so queued hits are sent every five
		// minutes.
		mTracker.start(UACODE, 300, mApplicationContext);

		Log.d(TAG, "Initializing Analytics");

		// On first run, initialize the tracker with the user data
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
		// The flag is cleared only after initTrackerWithUserData returns. An exception there
		// leaves it set, and the user data is retried on the next start.
		boolean firstRun = prefs.getBoolean(FIRST_RUN_KEY, true);
		if (firstRun) {
			Log.d(TAG, "Analytics firstRun");
			initTrackerWithUserData(context);
			prefs.edit().putBoolean(FIRST_RUN_KEY, false).commit();
		}
	}

	/**
	 * Key Stored in shared preferences
	 */
	private static final String FIRST_RUN_KEY = "firstRun";

	/**
	 * Define Custom Variables index and scope associated
	 */
	private static final int VISITOR_SCOPE = 1;
	private static final int SESSION_SCOPE = 2;

	private static final int CUSTOM_VAR_INDEX_DEVICE = 1;
	private static final int CUSTOM_VAR_INDEX_APP_VERSION = 2;
	private static final int CUSTOM_VAR_INDEX_ANDROID_VERSION = 3;
	private static final int CUSTOM_VAR_INDEX_SDK_VERSION = 4;
	private static final int CUSTOM_VAR_INDEX_OPERATOR = 5;
	/**
	 * Uses the app version's index, so the Android version in index 3 is kept. trackEvent sets it
	 * with SESSION_SCOPE.
	 */
	private static final int SLOT_VERSIONNAME = CUSTOM_VAR_INDEX_APP_VERSION;

	GoogleAnalyticsTracker mTracker;

	/**
	 * Track an event
	 * 
	 * @param category
	 *            : event category
	 * @param action
	 *            : event action
	 * @param label
	 *            : event label
	 * @param value
	 */
	public void trackEvent(final String category, final String action, final String label, final int value) {
		android.os.AsyncTask<Void, Void, Void> async = new android.os.AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void... params) {
				try {
					// ----------------------------------------------------------------
					// Put the version name in a custom var
					String version = "undefined";
					// If the package lookup fails, "undefined" is sent as the version name.
					try {
						version = GrubApplication.CONTEXT.getPackageManager().getPackageInfo(GrubApplication.CONTEXT.getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					mTracker.setCustomVar(SLOT_VERSIONNAME, "version name", version, SESSION_SCOPE);

					// ----------------------------------------------------------------
					// Track Event
					mTracker.trackEvent(category, // Category
							action, // Action
							label, // Label
							value); // Value
				} catch (Exception e) {
					Log.w(TAG, "Doodle Grub Analytics trackEvent error: " + category + " / " + action + " / " + label + " / " + value, e);
				}
				return null;
			}
		};
		async.execute();
	}

	/**
	 * Track the given page path
	 * 
	 * @param path
	 *            = The page path to track
	 */
	public void trackPageView(final String path) {
		android.os.AsyncTask<Void, Void, Void> async = new android.os.AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void... params) {
				try {
					mTracker.trackPageView(path);
				} catch (Exception e) {
					Log.w(TAG, "Doodle Grub Analytics trackPageView error: " + path, e);
				}
				return null;
			}
		};
		async.execute();
	}

	/**
	 * Put the app version, Android version, SDK, device and operator into the tracker datas.
	 * 
	 * @param context
	 */
	private static void initTrackerWithUserData(Context context) {
		// ----------------------------------------------------------------
		// Store the current app version in a custom var
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String appVersion = packageInfo.versionName;
			GoogleAnalyticsTracker.getInstance().setCustomVar(CUSTOM_VAR_INDEX_APP_VERSION, "version", appVersion, VISITOR_SCOPE);

		} catch (Exception e) {
		}

		// ----------------------------------------------------------------
		// Store the Android version
		String androidVersion = android.os.Build.VERSION.RELEASE;
		GoogleAnalyticsTracker.getInstance().setCustomVar(CUSTOM_VAR_INDEX_ANDROID_VERSION, "android", androidVersion, VISITOR_SCOPE);

		// ----------------------------------------------------------------
		String sdk = android.os.Build.VERSION.SDK;
		GoogleAnalyticsTracker.getInstance().setCustomVar(CUSTOM_VAR_INDEX_SDK_VERSION, "sdk", sdk, VISITOR_SCOPE);

		// ----------------------------------------------------------------
		// Store the device manufacturer and model
		String device = "";
		// The manufacturer is only read at SDK 4 or above. On SDK 8, for example, device becomes
		// manufacturer + " " + model; below 4 it is the model alone.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 4) {
			device += SupportFactory.getInstance(context).getBuildManufacturer() + " ";
		}

		device += android.os.Build.MODEL;
		GoogleAnalyticsTracker.getInstance().setCustomVar(CUSTOM_VAR_INDEX_DEVICE, "device", device, VISITOR_SCOPE);


		// ----------------------------------------------------------------
		// Store service provider (network)
		try {
			// Any exception here skips only the operator var. The other custom vars are already
			// set.
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = telephonyManager.getNetworkOperatorName();
			GoogleAnalyticsTracker.getInstance().setCustomVar(CUSTOM_VAR_INDEX_OPERATOR, "operator", operator, VISITOR_SCOPE);
		} catch (Exception e) {
			// No SIM Card, just continue execution.
		}
	}
}
