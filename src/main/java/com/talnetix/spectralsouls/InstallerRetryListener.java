/*
 * Dialog button listener that sends InstallerReply code 1 on any click, so a retry gives native
 * code the same reply as confirm.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

import com.talnetix.NativeCalls;

final class InstallerRetryListener implements DialogInterface.OnClickListener {
	final SpectralSouls owner;
	InstallerRetryListener(SpectralSouls activity){owner = activity;}
	
@Override
    public void onClick(DialogInterface dialog, int which) {
    	NativeCalls.InstallerReply(1);
    }
}
