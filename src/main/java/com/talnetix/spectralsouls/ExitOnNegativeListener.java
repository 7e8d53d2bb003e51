/*
 * Dialog button listener that finishes the owning activity on any click; the dialog and button
 * index are ignored.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

final class ExitOnNegativeListener implements DialogInterface.OnClickListener {
	final SpectralSouls owner;
	ExitOnNegativeListener(SpectralSouls activity){owner = activity;}
	
   @Override
   public void onClick(DialogInterface dialog, int which) {
    	owner.finish();
    }
}
