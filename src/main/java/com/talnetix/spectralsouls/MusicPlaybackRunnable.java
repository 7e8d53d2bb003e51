/*
 * Streams music produced by native code into an AudioTrack on its own thread until the renderer
 * requests a stop. It sets musicPlaying on entry and clears it last, after the track is released,
 * which is what GameRenderer.stopMusic waits for; musicBuffer exists only while the thread runs.
 */
package com.talnetix.spectralsouls;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.talnetix.NativeCalls;

final class MusicPlaybackRunnable implements Runnable {

    final GameRenderer renderer;

    MusicPlaybackRunnable(GameRenderer gameRenderer) {
        this.renderer = gameRenderer;
    }

    public void run() {
        
        renderer.musicPlaying = true;
        
        int sampleRate = 22050;
        
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        
        // The chunk size is the track's minimum buffer size, capped at 8192 bytes.
        renderer.musicBuffer = new byte[bufferSize <= 8192 ? bufferSize : 8192];
        
        track.setStereoVolume(
                AudioTrack.getMaxVolume(), 
                AudioTrack.getMaxVolume()
                );
        
        track.play();
        
        while (renderer.stopMusicRequested == false) {
            
            int samples;
            
            if((samples = NativeCalls.MusicFillBuffer(renderer.musicBuffer)) > 0) {

                // The fill result counts 16-bit values, so 2048 gives 4096 bytes.
                int bytesToCopy = samples * 2;
                byte[] sampleData = renderer.musicBuffer;
                int offset = 0;
                int remaining = bytesToCopy;

                // Stops writing once the track reports a failed write
                while(samples > 0 && remaining > 0) {
                    // samples now holds the number of bytes the track accepted; a result of 0 or
                    // less ends this loop and drops the rest of the chunk.
                    samples = track.write(sampleData, offset, remaining);
                    
                    if(samples > 0) {
                        remaining -= samples;
                        offset += samples;
                    } else {
                        System.out.println("i = " + samples + " n1 = " + offset + " n2 = " + remaining);
                    }
                }
            }
        }
        
        track.setStereoVolume(0.0f, 0.0f);
        track.stop();
        track.release();
        renderer.musicBuffer = null;
        renderer.musicPlaying = false;   
        
    }

}
