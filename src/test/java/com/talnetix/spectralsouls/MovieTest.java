/*
 * Covers movie playback: a frame returning bit 0x200 with "game.video" set makes the activity play
 * that provider URI in the movie view, child 2 of the flipper. Tests end the movie by touch,
 * completion, error, key and an engine request, then check the flipper is back on the game view,
 * the video is stopped and how often the engine was told.
 */
package com.talnetix.spectralsouls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

public class MovieTest extends GameTestBase {

    /**
     * Provider index 12, the one the engine asks for through "game.video".
     */
    private static final Uri MOVIE = Uri.parse("content://com.talnetix.spectralsouls.provider/12");

    /** Runs a frame that asks for the movie, as the engine does, and checks that it is shown. */
    private void playMovie() {
        System.setProperty("game.video", "12");
        frame(0x200);
        assertEquals(MOVIE.toString(), shadowOf(game.movieView).getVideoURIString());
        assertEquals(2, game.viewFlipper.getDisplayedChild());
    }

    private void assertMovieEnded(int times) {
        assertEquals(1, game.viewFlipper.getDisplayedChild());
        assertEquals(ShadowVideoView.STOP, shadowOf(game.movieView).getCurrentVideoState());
        // The count covers the whole test, so each ending adds one.
        assertEquals(times, Collections.frequency(engine(), "nativeMovieHasCompleted"));
    }

    @Test
    public void movieStartsWhenPreparedAndEndsByTouch() throws Exception {
        launch();
        playMovie();
        // Registering a one-second length lets the shadow player prepare this URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(game, MOVIE), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(game, MOVIE);
        player.prepare();
        // Calling the view's prepared listener directly starts playback on the given player.
        shadowOf(game.movieView).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying());

        // A move does not end the movie; the down below does.
        game.movieView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0));
        idle();
        assertEquals(2, game.viewFlipper.getDisplayedChild());
        game.movieView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();
        assertMovieEnded(1);
    }

    @Test
    public void movieEndsOnCompletionErrorKeyAndEngineRequest() {
        launch();
        playMovie();
        shadowOf(game.movieView).getOnCompletionListener().onCompletion(new MediaPlayer());
        idle();
        assertMovieEnded(1);

        playMovie();
        assertTrue(shadowOf(game.movieView).getOnErrorListener().onError(new MediaPlayer(), 1, 0));
        assertMovieEnded(2);

        playMovie();
        // A volume key is not consumed and leaves the movie on screen.
        assertTrue(game.movieView.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)) == false);
        idle();
        assertEquals(2, game.viewFlipper.getDisplayedChild());
        // The centre key ends the movie.
        game.movieView.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        assertMovieEnded(3);

        playMovie();
        // An ending asked for by the engine (bit 0x400) stops the movie without a completion call,
        // so the count stays at 3.
        frame(0x400);
        assertMovieEnded(3);
    }
}
