/*
 * Shows the EULA dialog until the user has accepted it once, as recorded by the eula.accepted
 * preference. Accepting stores the flag and calls back, while refusing or cancelling finishes the
 * activity.
 */
package com.talnetix.spectralsouls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public final class EulaDialog {

	/**
	 * Returns 1 when the EULA was accepted before and 0 when the dialog was just shown, in which
	 * case acceptance arrives later through EulaAcceptCallback.
	 */
	static int showEulaIfNeeded(final Activity activity) {
		final SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
		if (!preferences.getBoolean("eula.accepted", false)) {

			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.eula_title);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.eula_accept, new EulaAcceptListener(preferences, activity));
			builder.setNegativeButton(R.string.eula_refuse, new EulaRefuseListener(activity));
			builder.setOnCancelListener(new EulaCancelListener(activity));
			builder.setMessage(readEulaText(activity));
			builder.create().show();
			return 0;
		}
		return 1;
	}

	private static void closeQuietly(final Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (final IOException e) {
		}
	}

	/**
	 * Reads the EULA asset line by line and ends each line with a newline; a read failure gives an
	 * empty message.
	 */
	private static CharSequence readEulaText(final Activity activity) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(activity.getAssets().open("EULA")));
			final StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line).append('\n');
			}
			return sb;
		} catch (final IOException e) {
			return "";
		} finally {
			closeQuietly(in);
		}
	}
}
