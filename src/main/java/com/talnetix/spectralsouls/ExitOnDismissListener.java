/*
 * Despite being a cancel listener, it finishes the owning activity only when its dialog is
 * cancelled.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

final class ExitOnDismissListener implements DialogInterface.OnCancelListener {
	final SpectralSouls owner;
	ExitOnDismissListener(SpectralSouls activity){owner = activity;}
	
   @Override
   public void onCancel(DialogInterface dialog) {
    	owner.finish();
    }
}
