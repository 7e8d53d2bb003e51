/*
 * Calls native1987, then, only when the activity holds a license checker, calls its a() method and
 * then setNativeBusy.
 */
package com.talnetix.spectralsouls;

import com.talnetix.NativeCalls;

final class NativeTeardownTask implements Runnable {
	final SpectralSouls owner;
	NativeTeardownTask(SpectralSouls activity){owner = activity;}
	
@Override
public void run() {
		NativeCalls.native1987();
		if (owner.licenseChecker != null)
		{
			owner.licenseChecker.a();
			owner.setNativeBusy();
		}
	}
}
