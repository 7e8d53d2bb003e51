/*
 * Starts playback as soon as the player reports it is prepared, so no separate start call is
 * needed.
 */
package com.talnetix.spectralsouls;

import android.media.MediaPlayer;

/**
 * Movie prepared listener
 */
final class MoviePreparedListener implements MediaPlayer.OnPreparedListener {
	final SpectralSouls owner;
	MoviePreparedListener(SpectralSouls activity){owner = activity;}
	
	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		mediaplayer.start();
	}
}
