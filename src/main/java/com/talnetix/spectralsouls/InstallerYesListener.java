/*
 * Dialog button listener that reports reply code 1 to native code via InstallerReply whenever any
 * button is clicked.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

import com.talnetix.NativeCalls;

final class InstallerYesListener implements DialogInterface.OnClickListener {
	final SpectralSouls owner;
	InstallerYesListener(SpectralSouls activity){owner = activity;}
	
@Override
    public void onClick(DialogInterface dialog, int which) {
    	NativeCalls.InstallerReply(1);
    }
}
