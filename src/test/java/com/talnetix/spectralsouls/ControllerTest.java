/*
 * Checks that controller events reach the engine through the listener the activity registers in
 * onCreate. controllerLines keeps only the engine lines for connection state, keys and movie
 * completion, so other engine activity does not affect the comparisons. The first test expects a
 * key press during the movie to return to the game view, and no listener to remain once the game
 * is closed. The second expects a disconnect without a prior connect, and the event that follows
 * it, to produce no lines.
 */
package com.talnetix.spectralsouls;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.StateEvent;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

public class ControllerTest extends GameTestBase {

    private List<String> controllerLines() {
        return engine().stream().filter(line -> line.startsWith("Controller") || line.startsWith("nativeKeys")
                || line.equals("nativeMovieHasCompleted")).collect(Collectors.toList());
    }

    @Test
    public void controllerEventsReachEngineThroughRegisteredListener() {
        launch();
        // Showing the movie (child 2) first lets the key press prove that it switches back to
        // child 1.
        game.viewFlipper.setDisplayedChild(2);
        ControllerListener listener = game.controller.getListener();
        listener.onStateEvent(new StateEvent(1, 1));
        listener.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 96));
        // Idling runs the view switch that the key event posted.
        idle();
        assertEquals(1, game.viewFlipper.getDisplayedChild());
        listener.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 96));
        listener.onStateEvent(new StateEvent(1, 0));
        assertEquals(asList("ControllerConnected 1", "nativeKeys 96 1", "nativeMovieHasCompleted", "nativeKeys 96 0",
                "ControllerDisconnected"), controllerLines());

        closeGame();
        assertNull(game.controller.getListener());
    }

    @Test
    public void disconnectWithoutConnectIsNotReported() {
        launch();
        ControllerListener listener = game.controller.getListener();
        listener.onStateEvent(new StateEvent(1, 0));
        listener.onStateEvent(new StateEvent(2, 1));
        assertEquals(asList(), controllerLines());
    }
}
