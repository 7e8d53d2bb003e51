/*
 * Runs on the UI thread after each controller key press, pausing the video and then reporting the
 * movie as completed to native code.
 */
package com.talnetix.spectralsouls;

import com.talnetix.NativeCalls;

final class MovieCompletedRunnable implements Runnable {

    final ControllerInputListener listener;

	MovieCompletedRunnable(ControllerInputListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.activity.pauseVideo();
		NativeCalls.nativeMovieHasCompleted();
	}

}
