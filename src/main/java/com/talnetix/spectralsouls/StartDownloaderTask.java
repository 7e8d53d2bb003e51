/*
 * Stores the downloader library's result for HDXDownloaderService in downloaderClient, then calls
 * onStart, so onStart sees the new value.
 */
package com.talnetix.spectralsouls;

final class StartDownloaderTask implements Runnable {
	final SpectralSouls owner;
	StartDownloaderTask(SpectralSouls activity){owner = activity;}

	@Override
	public void run() {
		owner.downloaderClient = com.google.android.vending.expansion.downloader.c.a(SpectralSouls.instance,HDXDownloaderService.class);
		owner.onStart();
	}
}
