/*
 * Checks the typed e-mail address, posts it as a form field to the URL in R.string.newsletter_url
 * on an AsyncTask, and shows the outcome as a status message. While a request runs the send button
 * is disabled and a spinner shows; onPostExecute restores both and shows the string id that
 * subscribe returns. Only a 2xx reply records the subscription in preferences, and in the
 * Christmas edition writes a hash for each theme still locked.
 */
package com.zendavel.fragments;

import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendavel.Main;
import com.zendavel.android.R;
import com.zendavel.prefs.PreferencesManager;
import com.zendavel.utils.BuildSettingsManager;
import com.zendavel.utils.Crypting;
import com.zendavel.utils.DataBase;
import com.zendavel.utils.ThemeArray;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Newsletter subscription. The e-mail address is posted to the subscription service
 * (R.string.newsletter_url); in the Christmas edition a subscription unlocks every theme.
 */
public class Newsletter_F extends Fragment implements View.OnClickListener {

	/**
	 * Applies to the connect and the read phase separately, so one request can take about 30 s
	 * before it fails.
	 */
	private static final int TIMEOUT_MS = 15000;

	private EditText NEWSLETTER_et_email;
	private ProgressBar NEWSLETTER_progress;
	private Button NEWSLETTER_bt_send;
	private TextView NEWSLETTER_tv_request_status;
	/**
	 * The status view's original colours, kept so a success can restore them after an error has
	 * recoloured the text.
	 */
	private ColorStateList mStatusColors;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.newsletter, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Button NEWSLETTER_bt_back = (Button) getView().findViewById(R.id.NEWSLETTER_bt_back);
		NEWSLETTER_bt_back.setTypeface(Main.typeface);
		NEWSLETTER_bt_back.setOnClickListener(this);

		((TextView) getView().findViewById(R.id.NEWSLETTER_tv_intro)).setTypeface(Main.typeface);
		((TextView) getView().findViewById(R.id.NEWSLETTER_tv_bottom)).setTypeface(Main.typeface);
		NEWSLETTER_tv_request_status = (TextView) getView().findViewById(R.id.NEWSLETTER_tv_request_status);
		NEWSLETTER_tv_request_status.setTypeface(Main.typeface);
		mStatusColors = NEWSLETTER_tv_request_status.getTextColors();

		NEWSLETTER_et_email = (EditText) getView().findViewById(R.id.NEWSLETTER_et_email);
		NEWSLETTER_progress = (ProgressBar) getView().findViewById(R.id.NEWSLETTER_progress);

		NEWSLETTER_bt_send = (Button) getView().findViewById(R.id.NEWSLETTER_bt_send);
		NEWSLETTER_bt_send.setTypeface(Main.typeface);
		NEWSLETTER_bt_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.NEWSLETTER_bt_back) {
			((Main) getActivity()).onPreviousSelected();
		} else if (view.getId() == R.id.NEWSLETTER_bt_send) {
			// Surrounding spaces are trimmed before the check; an empty field fails the pattern
			// and gets the not-valid message without any request.
			String email = NEWSLETTER_et_email.getText().toString().trim();
			if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				send(email);
			} else {
				showStatus(R.string.email_not_valid);
			}
		}
	}

	private void send(String email) {
		// Clears any earlier status and disables send, so no second request can start until
		// onPostExecute enables it again.
		NEWSLETTER_tv_request_status.setText("");
		NEWSLETTER_progress.setVisibility(View.VISIBLE);
		NEWSLETTER_bt_send.setEnabled(false);

		new AsyncTask<String, Void, Integer>() {
			protected Integer doInBackground(String... args) {
				// args[0] is the URL and args[1] the address, in the order passed to execute
				// below.
				return subscribe(args[0], args[1]);
			}

			// Runs on the UI thread with the string id that subscribe returned.
			protected void onPostExecute(Integer status) {
				NEWSLETTER_progress.setVisibility(View.GONE);
				NEWSLETTER_bt_send.setEnabled(true);
				showStatus(status);
			}
		}.execute(getString(R.string.newsletter_url), email);
	}

	/**
	 * Posts the address and, once the service has accepted it, stores the subscription. Runs off
	 * the UI thread. Returns the status message to show.
	 */
	private static int subscribe(String url, String email) {
		try {
			// openConnection may also throw IOException, which the outer catch turns into the
			// connection message.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				connection.setConnectTimeout(TIMEOUT_MS);
				connection.setReadTimeout(TIMEOUT_MS);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(("email=" + URLEncoder.encode(email, "UTF-8")).getBytes("UTF-8"));
				out.close();
				// Any status outside 200-299, such as 301 or 500, counts as rejected; the finally
				// still disconnects.
				if (connection.getResponseCode() / 100 != 2) {
					return R.string.subscription_bad_response;
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			// Every network failure, timeouts included, maps to this one message, and nothing is
			// stored.
			return R.string.msg_check_internet_connection;
		}

		// Reached only after a 2xx reply.
		PreferencesManager.getInstance().setNewsletterSubscribed(true);
		if (BuildSettingsManager.getInstance().isChristmasEdition()) {
			// Themes already unlocked are skipped; each locked one gets a hash computed by
			// Crypting.DSC from its gallery id.
			for (int i = 0; i < ThemeArray.getInstance().themes.size(); i++) {
				if (!ThemeArray.getInstance().themes.get(i).isUnlocked()) {
					int galleryId = ThemeArray.getInstance().themes.get(i).gallery_id;
					DataBase.getInstance().setThemeHash(galleryId, Crypting.DSC("" + galleryId));
				}
			}
		}
		return R.string.subscription_success;
	}

	// Messages other than a success are errors. Uses the view's resources, as the fragment may be
	// detached when a request ends.
	private void showStatus(int status) {
		NEWSLETTER_tv_request_status.setText(status);
		if (status == R.string.subscription_success) {
			NEWSLETTER_tv_request_status.setTextColor(mStatusColors);
		} else {
			NEWSLETTER_tv_request_status.setTextColor(NEWSLETTER_tv_request_status.getResources().getColor(R.color.error_message));
		}
	}
}
