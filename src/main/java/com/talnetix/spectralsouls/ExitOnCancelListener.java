/*
 * Finishes the owning activity when the dialog it is set on is cancelled, for example by the back
 * key on a cancelable dialog.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

/**
 * Cancel listener
 */
final class ExitOnCancelListener implements DialogInterface.OnCancelListener {
	final SpectralSouls owner;
	ExitOnCancelListener(SpectralSouls activity){owner = activity;}
	
	@Override
    public void onCancel(DialogInterface dialog) {
    	owner.finish();
    }
}
