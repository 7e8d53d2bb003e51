/*
 * Dialog button listener that calls finish on the owning activity for any click, whatever the
 * button index.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

final class ExitOnDeclineListener implements DialogInterface.OnClickListener {
	final SpectralSouls owner;
	ExitOnDeclineListener(SpectralSouls activity){owner = activity;}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
    	owner.finish();
    }
}
