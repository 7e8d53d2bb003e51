/*
 * Dialog button listener that finishes the owning activity on a click, ignoring which button was
 * pressed.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

final class ExitOnConfirmListener implements DialogInterface.OnClickListener {
	final SpectralSouls owner;
	ExitOnConfirmListener(SpectralSouls activity){owner = activity;}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
    	owner.finish();
    }
}
