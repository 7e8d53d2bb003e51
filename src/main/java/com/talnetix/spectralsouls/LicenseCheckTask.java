/*
 * Runnable that calls startLicenseCheck on the owning activity each time it runs.
 */
package com.talnetix.spectralsouls;

final class LicenseCheckTask implements Runnable {
	final SpectralSouls owner;
	LicenseCheckTask(SpectralSouls activity){owner = activity;}
	
@Override
public void run() {owner.startLicenseCheck();}
}
