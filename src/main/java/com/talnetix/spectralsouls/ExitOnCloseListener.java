/*
 * Dialog cancel listener that ends the owning activity by calling finish when its dialog is
 * cancelled.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

final class ExitOnCloseListener implements DialogInterface.OnCancelListener {
	final SpectralSouls owner;
	ExitOnCloseListener(SpectralSouls activity){owner = activity;}
	
@Override
public void onCancel(DialogInterface dialog) {
    	owner.finish();
    }
}
