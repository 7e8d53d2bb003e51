/*
 * Drives the running game and reads back what reaches the engine: touches, pause and resume with
 * the music they start and stop, the loading splash, the surface size, the bits a render step
 * returns, and a failed engine call. Each test launches through GameTestBase, runs frames by hand
 * and compares the engine's recorded lines.
 */
package com.talnetix.spectralsouls;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class FramesTest extends GameTestBase {

    @Test
    public void touchesReachEngineWithOneAndTwoPointers() {
        launch();
        touch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        touch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 11, 21, 0));
        // The pointer index 1 in the action's index bits makes this event concern the second
        // pointer, at (300, 200).
        touch(twoPointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
        touch(twoPointers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
        touch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 12, 22, 0));
        touch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 22, 0));
        // Each line is x, y and an action code: down is 0, move 2, and the pointer down and up use
        // the indexed pointer's position with codes 0 and 1. The cancel and the up, both at (12,
        // 22), leave a single line between them.
        assertEquals(asList("touch 10 20 0", "touch 11 21 2", "touch 300 200 0", "touch 300 200 1", "touch 12 22 1"),
                engine().stream().filter(line -> line.startsWith("touch")).collect(Collectors.toList()));
    }

    @Test
    public void pauseRunsQuitLoopAndResumeRestartsEngineAndMusic() throws Exception {
        List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
        // Catches every buffer written to any audio track; each is cloned so the recorded bytes
        // stay as they were written.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.add(data.clone());
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            launch();
            frames(1);
            GameRenderer renderer = game.gameView.renderer;
            // Waits for at least three buffers, so the second one checked below exists.
            await(2000, () -> written.size() > 2);
            // A non-zero byte at positions 2 or 3 of the second buffer shows a tone is playing
            // rather than silence.
            assertTrue("the tone is silent", written.get(1)[2] != 0 || written.get(1)[3] != 0);

            controller.pause();
            frames(1);
            // After the pause, one frame runs the quit step: the static paused flag is set, music
            // stops and the engine's last line is the quit call.
            assertTrue(GameRenderer.paused);
            assertFalse(renderer.musicPlaying);
            assertEquals("nativeSetQuit -> 1", engine().get(engine().size() - 1));

            written.clear();
            controller.resume();
            frames(1);
            // Resume starts the engine again, so the second init appears twice: once from the
            // launch frame, once now.
            assertEquals(2, Collections.frequency(engine(), "nativeInit2 -> 1"));
            await(2000, () -> !written.isEmpty());
        } finally {
            // The listener list is static, so it is removed here even when an assertion fails.
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void splashStaysWhileEngineLoadsThenGivesWayToGameView() throws Exception {
        // With this property set the engine reports that it is still loading.
        System.setProperty("game.loading", "1");
        launchPastEula();
        await(4000, () -> engine().contains("InLoadingNow -> 1"));
        idle();
        // The splash, child 0, stays while the engine loads.
        assertEquals(0, game.viewFlipper.getDisplayedChild());

        System.setProperty("game.loading", "0");
        // Once loading ends the flipper moves to the game view, child 1, and the splash's thread
        // is asked to stop.
        await(4000, () -> game.viewFlipper.getDisplayedChild() == 1);
        assertTrue(game.threadStopRequested);
    }

    @Test
    public void surfaceSizeReachesEngine() {
        launch();
        // A null GL handle is passed; the engine then gets the new size and the view's drawing
        // rectangle as the original screen size.
        game.gameView.renderer.onSurfaceChanged(null, 800, 480);
        Rect drawn = new Rect();
        game.gameView.getDrawingRect(drawn);
        List<String> lines = engine();
        assertEquals(asList("nativeResize 800 480", "nativeSetOriginalSizeScreen " + drawn.right + " " + drawn.bottom),
                lines.subList(lines.size() - 2, lines.size()));
    }

    @Test
    public void renderBitsReachActivity() {
        launch();
        frames(1);
        // These three bits together bring a long-press haptic buzz and the store page for this
        // package, while the game keeps running.
        frame(0x800 | 0x8 | 0x4000);
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(game.gameView).lastHapticFeedbackPerformed());
        assertTrue(game.running);
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.talnetix.spectralsouls", store.getDataString());
        assertFalse(game.isFinishing());

        // Bit 0x2000 alone ends the game: running goes false and the activity finishes.
        frame(0x2000);
        assertFalse(game.running);
        assertTrue(game.isFinishing());
    }

    @Test
    public void failedEngineCallLeavesEngineOpenToOtherThreads() throws Exception {
        launch();
        GameRenderer renderer = game.gameView.renderer;
        // No network task runs, so the address buffer is null and the engine throws.
        assertEquals(0, renderer.dispatchCommand(11, 0, 0, 0));
        // Command 2 with 5 and 6 is a touch; it runs on another thread so that an engine left held
        // by the failed call would make get time out after five seconds.
        FutureTask<Integer> touch = new FutureTask<>(() -> renderer.dispatchCommand(2, 5, 6, 0));
        new Thread(touch).start();
        touch.get(5, TimeUnit.SECONDS);
        assertTrue(engine().contains("touch 5 6 0"));
    }

    private void touch(MotionEvent event) {
        // The view must report each touch as consumed.
        assertTrue(game.gameView.onTouchEvent(event));
    }

    /** Pointer 0 at (100, 50), pointer 1 at (300, 200). */
    private static MotionEvent twoPointers(int action) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? 100 : 300;
            coords[i].y = i == 0 ? 50 : 200;
        }
        // Two pointers, precision 1 in x and y, and every other field zero.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
