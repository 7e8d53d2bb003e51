/*
 * Closes the activity when the EULA dialog's refuse button is pressed, leaving the eula.accepted
 * preference unset.
 */
package com.talnetix.spectralsouls;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaRefuseListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	EulaRefuseListener(final Activity activity) {
		this.activity = activity;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		activity.finish();
	}
}
