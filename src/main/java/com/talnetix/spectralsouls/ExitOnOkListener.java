/*
 * Dialog button listener that closes the owning activity through finish whenever any of its
 * buttons is clicked.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

final class ExitOnOkListener implements DialogInterface.OnClickListener {
	final SpectralSouls owner;
	ExitOnOkListener(SpectralSouls activity){owner = activity;}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
    	owner.finish();
    }
}
