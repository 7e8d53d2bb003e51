/*
 * Calls removeSplash every two seconds until threadStopRequested is set, then calls
 * removeSplashNow once before the loop's thread ends.
 */
package com.talnetix.spectralsouls;

final class WaitForLoadTask implements Runnable {
	final SpectralSouls owner;
	WaitForLoadTask(SpectralSouls activity){owner = activity;}
	
    @Override
    public void run() {
		while (!owner.threadStopRequested) {
			try {Thread.sleep(2000);} catch (Exception e) {}
			// Rechecking after the sleep stops a stop request made mid-sleep from running
			// removeSplash once more.
			if (owner.threadStopRequested == false) {
				owner.removeSplash();
			}
		}
		owner.removeSplashNow();
	}
}
