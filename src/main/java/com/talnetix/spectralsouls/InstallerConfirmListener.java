/*
 * Dialog button listener that sends reply code 1 to native code through InstallerReply; the dialog
 * and button index are ignored.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

import com.talnetix.NativeCalls;

final class InstallerConfirmListener implements DialogInterface.OnClickListener {
	final SpectralSouls owner;
	InstallerConfirmListener(SpectralSouls activity){owner = activity;}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	NativeCalls.InstallerReply(1);
    }
}
