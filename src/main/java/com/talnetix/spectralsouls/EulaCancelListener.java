/*
 * Closes the activity when the EULA dialog is cancelled, such as by the back button, so dismissing
 * ends the same way as refusing.
 */
package com.talnetix.spectralsouls;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaCancelListener implements DialogInterface.OnCancelListener {
	private final Activity activity;

	EulaCancelListener(final Activity activity) {
		this.activity = activity;
	}

	public final void onCancel(final DialogInterface dialog) {
		activity.finish();
	}
}
