/*
 * After a touch down on the movie view, pauses the video through its activity, then tells native
 * code the movie completed.
 */
package com.talnetix.spectralsouls;

import com.talnetix.NativeCalls;

final class TouchCompletionTask implements Runnable {
    final MovieView movieView;

    TouchCompletionTask(MovieView movieView) {
        this.movieView = movieView;
    }

    @Override
    public final void run() {
        movieView.activity.pauseVideo();
        NativeCalls.nativeMovieHasCompleted();
    }
}
