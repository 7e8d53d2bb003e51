/*
 * Runnable that asks the activity's viewFlipper to lay itself out again.
 */
package com.talnetix.spectralsouls;

final class RequestLayoutTask implements Runnable {
	final SpectralSouls owner;
	RequestLayoutTask(SpectralSouls activity){owner = activity;}
	
@Override
public void run() {owner.viewFlipper.requestLayout();}
}
