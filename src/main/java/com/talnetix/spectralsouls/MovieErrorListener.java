/*
 * On a playback error, pauses the video and signals nativeMovieHasCompleted as a normal finish
 * does.
 */
package com.talnetix.spectralsouls;

import android.media.MediaPlayer;

import com.talnetix.NativeCalls;

/**
 * Movie error listener
 */
final class MovieErrorListener implements MediaPlayer.OnErrorListener {
	final SpectralSouls owner;
	MovieErrorListener(SpectralSouls activity){owner = activity;}
	
	@Override
	public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
		owner.pauseVideo();
		NativeCalls.nativeMovieHasCompleted();
		// Returning true marks the error handled, so the player does not also call its completion
		// listener.
		return true;
	}
}
