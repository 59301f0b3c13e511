// Stand-in for the OpenFeint SDK here: unlocks are kept in memory for this process instead of on a server.
package com.openfeint.api.resource;

import android.util.Log;

import com.openfeint.api.OpenFeint;

import java.util.HashSet;
import java.util.Set;

public class Achievement {

	private static final Set<String> unlocked = new HashSet<String>();

	private final String id;

	public Achievement(String id) {
		this.id = id;
	}

	public void unlock(UnlockCB cb) {
		if (OpenFeint.isUserLoggedIn()) {
			boolean newUnlock;
			synchronized (unlocked) {
				newUnlock = unlocked.add(id);
			}
			Log.i("Achievement", "unlock " + id + " newUnlock=" + newUnlock);
			cb.onSuccess(newUnlock);
		} else {
			Log.i("Achievement", "unlock " + id + " failed: not logged in");
			cb.onFailure("not logged in");
		}
	}

	public interface UnlockCB {
		void onSuccess(boolean newUnlock);
		void onFailure(String exceptionMessage);
	}
}
