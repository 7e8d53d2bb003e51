/*
 * Run on the UI thread after playback ends: pauses the video through the activity, then calls
 * nativeMovieHasCompleted, in that order.
 */
package com.talnetix.spectralsouls;

import com.talnetix.NativeCalls;

final class MovieCompletionTask implements Runnable {
	final MovieCompletionListener completionListener;
	MovieCompletionTask(MovieCompletionListener listener){completionListener = listener;}
	
	@Override
	public void run() {
		completionListener.owner.pauseVideo();
		NativeCalls.nativeMovieHasCompleted();
	}
}
