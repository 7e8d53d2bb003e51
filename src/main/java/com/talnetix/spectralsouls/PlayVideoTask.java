/*
 * Starts the activity's video on the UI thread when render bit 0x200 is set.
 */
package com.talnetix.spectralsouls;

final class PlayVideoTask implements Runnable {

    final GameRenderer renderer;

	PlayVideoTask(GameRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public final void run() {
	    renderer.activity.playVideo();
	}

}
