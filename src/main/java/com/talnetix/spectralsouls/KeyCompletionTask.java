/*
 * After a key release on the movie view, pauses the video through its activity, then tells native
 * code the movie completed.
 */
package com.talnetix.spectralsouls;

import com.talnetix.NativeCalls;

final class KeyCompletionTask implements Runnable {
    final MovieView movieView;

    KeyCompletionTask(MovieView movieView) { this.movieView = movieView; }

    @Override
    public final void run() {
        movieView.activity.pauseVideo();
        NativeCalls.nativeMovieHasCompleted();
    }
}
