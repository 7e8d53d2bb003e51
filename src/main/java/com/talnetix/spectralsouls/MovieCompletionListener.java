/*
 * When playback completes, posts a MovieCompletionTask to the activity's UI thread, so the pause
 * and the native signal run there.
 */
package com.talnetix.spectralsouls;

import android.media.MediaPlayer;

/**
 * Movie completed listener
 */
final class MovieCompletionListener implements MediaPlayer.OnCompletionListener {
	final SpectralSouls owner;
	MovieCompletionListener(SpectralSouls activity){owner = activity;}
	
	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		owner.runOnUiThread(new MovieCompletionTask(this));
	}
}
