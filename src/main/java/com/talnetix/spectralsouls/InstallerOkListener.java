/*
 * Dialog button listener that passes reply code 1 to InstallerReply on any click, the same code
 * the confirm listener sends.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

import com.talnetix.NativeCalls;

final class InstallerOkListener implements DialogInterface.OnClickListener {
	final SpectralSouls owner;
	InstallerOkListener(SpectralSouls activity){owner = activity;}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
    	NativeCalls.InstallerReply(1);
    }
}
