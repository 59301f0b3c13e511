/*
 * Provides device helpers: a random per-install identifier kept in SharedPreferences and cached in
 * a static field, a reader that turns a stream into a string, and a probe that runs cat on the
 * CPU0 max-frequency sysfs file and parses its output with that reader.
 */
package com.zendavel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class DeviceInfo {
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
	private static String uniqueID = null;

	/**
	 * Synchronized so that concurrent first calls create and store only one UUID; later runs reuse
	 * the stored value.
	 */
	public synchronized static String uniqueId(Context context) {
		if (uniqueID == null) {
			SharedPreferences sp = context.getSharedPreferences(
					PREF_UNIQUE_ID, Context.MODE_PRIVATE);
			uniqueID = sp.getString(PREF_UNIQUE_ID, null);
			if (uniqueID == null) {
				uniqueID = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(PREF_UNIQUE_ID, uniqueID);
				editor.commit();
			}
		}
		return uniqueID;
	}

	/**
	 * method to extract content of a stream
	 */
	public static String getContent(InputStream input) throws IOException {
		if(input != null) {
			byte[] b = new byte[1024];
			int n = -1;
			String result = "";
			// Reads until read returns -1, so an empty stream gives "" and a null stream gives
			// null.
			while( (n = input.read(b)) >= 0) {
				result += new String(b, 0, n);
			}

			return result;
		} else return null;
	}

	public static int getProcMaxFreq() {
		int result = 0;
		Runtime runtime = Runtime.getRuntime();
		Process proc = null;
		try {
			proc = runtime.exec("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
			int excode = proc.waitFor();
			if (excode == 0) {
				String frequency = DeviceInfo.getContent(proc.getInputStream());
				// Removes the last character, the newline after cat's output, so "1512000\n"
				// becomes 1512000 kHz and then 1512 after division by 1000.
				frequency = frequency.substring(0, frequency.length()-1);
				Log.i("getProcMaxFreq", "frequency='" + frequency + "'");
				result = Integer.valueOf(frequency) / 1000;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// Ends the process and closes its streams
			if (proc != null) proc.destroy();
		}
		// Stays 0 when cat exits with a non-zero code or an IOException or InterruptedException is
		// caught.
		return result;
	}
}
