/*
 * Pauses the activity's video on the UI thread when render bit 0x400 is set.
 */
package com.talnetix.spectralsouls;

final class PauseVideoTask implements Runnable {

    final GameRenderer renderer;

	PauseVideoTask(GameRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public final void run() {
		renderer.activity.pauseVideo();
	}

}
