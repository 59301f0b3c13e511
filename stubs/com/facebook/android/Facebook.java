// Stand-in for the old Facebook SDK here: sign-in is not rebuilt, so authorize() succeeds at once; dialog() only
// logs what would be posted and answers with a local post id.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

public class Facebook {

	private static int posts;

	private final String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		Log.i("Facebook", "authorize appId=" + appId + " permissions=" + Arrays.toString(permissions) + " activityCode=" + activityCode);
		listener.onComplete(new Bundle());
	}

	public void dialog(Context ctx, String action, Bundle params, DialogListener listener) {
		StringBuilder line = new StringBuilder("dialog " + action);
		for (String key : params.keySet()) line.append(' ').append(key).append('=').append(params.get(key));
		Log.i("Facebook", line.toString());
		Bundle values = new Bundle();
		values.putString("post_id", appId + "_" + ++posts);
		listener.onComplete(values);
	}

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}
}
