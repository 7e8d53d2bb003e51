/*
 * Records EULA acceptance in the activity's preferences when the accept button is pressed, then
 * notifies the activity if it implements EulaAcceptCallback.
 */
package com.talnetix.spectralsouls;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class EulaAcceptListener implements DialogInterface.OnClickListener {
    private final SharedPreferences preferences;
	private final Activity activity;
	
    EulaAcceptListener(final SharedPreferences preferences, Activity activity) {
        this.preferences = preferences;
		this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        // commit writes the flag before the callback runs, so the callback already sees it stored.
        preferences.edit().putBoolean("eula.accepted", true).commit();
        if(activity instanceof EulaAcceptCallback) {
        	((EulaAcceptCallback) activity).onEulaAccepted();
        }
    }
}
