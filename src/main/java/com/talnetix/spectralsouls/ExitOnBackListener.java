/*
 * Dialog cancel listener that finishes the owning activity whenever its dialog is cancelled,
 * whatever dialog it is attached to.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

final class ExitOnBackListener implements DialogInterface.OnCancelListener {
	final SpectralSouls owner;
	ExitOnBackListener(SpectralSouls activity){owner = activity;}
	
	@Override
    public void onCancel(DialogInterface dialog) {
    	owner.finish();
    }
}
