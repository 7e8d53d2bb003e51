/*
 * Dialog button listener that sends reply code 2 through InstallerReply, the only installer
 * listener here not sending 1.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

import com.talnetix.NativeCalls;

final class InstallerDeclineListener implements DialogInterface.OnClickListener {
	final SpectralSouls owner;
	InstallerDeclineListener(SpectralSouls activity){owner = activity;}
	
@Override
    public void onClick(DialogInterface dialog, int which) {
    	NativeCalls.InstallerReply(2);
    }
}
