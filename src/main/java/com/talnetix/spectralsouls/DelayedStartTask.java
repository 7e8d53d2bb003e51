/*
 * Runnable that sleeps about one second on its thread and then calls onExpansionReady on the
 * owning activity.
 */
package com.talnetix.spectralsouls;

final class DelayedStartTask implements Runnable {
	final SpectralSouls owner;
	DelayedStartTask(SpectralSouls activity){owner = activity;}
	
@Override
public void run() {
		try {Thread.sleep(1000);}catch (Exception exception) {}
		owner.onExpansionReady();
	}
}
