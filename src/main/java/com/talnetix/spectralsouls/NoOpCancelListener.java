/*
 * Cancel listener that does nothing, so cancelling its dialog leaves the activity running.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

final class NoOpCancelListener implements DialogInterface.OnCancelListener {
	final SpectralSouls owner;
	NoOpCancelListener(SpectralSouls activity){owner = activity;}
	
	@Override
    public void onCancel(DialogInterface dialog) {}
}
