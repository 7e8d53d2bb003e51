/*
 * Base for the game tests: before each test it routes System.out through a recording stream so
 * engine() can read back the engine's printed lines, and after each test it shuts the game down,
 * clears every "game." system property and restores the console. Tests set those properties to
 * steer what the engine reports, launch builds the activity, frames runs render frames by hand and
 * then idles the main looper, and await polls a condition while idling.
 */
package com.talnetix.spectralsouls;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Launches the game as the launcher would and records the engine stand-in's lines ("engine: ...").
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /**
     * The real console, restored in end and also sent a copy of each printed line.
     */
    private final PrintStream console = System.out;
    /**
     * Holds everything printed since the test began; engine() parses it again on each call, so its
     * lines accumulate.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    ActivityController<SpectralSouls> controller;
    SpectralSouls game;

    @Before
    public void recordEngine() {
        // These flags are static and outlive a test within one JVM, so each test starts from the
        // same values.
        GameRenderer.active = true;
        GameRenderer.paused = true;
        // Autoflush keeps output current; only println(String) is echoed to the console.
        System.setOut(new PrintStream(output, true) {
            @Override
            public void println(String line) {
                super.println(line);
                console.println(line);
            }
        });
    }

    @After
    public void end() {
        closeGame();
        // Clears every "game." property so a table, loading state or render bits set by one test
        // never reach the next.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("game.")) System.clearProperty(name);
        }
        System.setOut(console);
    }

    void closeGame() {
        // Nothing to do when no game was launched or a test already closed it.
        if (controller == null || game.isDestroyed()) return;
        if (game.getPreferences(Activity.MODE_PRIVATE).getBoolean("eula.accepted", false)) {
            // The licence check that the EULA leads to runs now, not in a later test.
            try {
                // Accepting the EULA starts the licence check, so the test waits for it to finish
                // before tearing down.
                await(3000, () -> game.licenseChecker != null);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        controller.pause();
        // One frame after the pause lets the renderer run its quit step before the activity is
        // stopped and destroyed.
        game.gameView.renderer.onDrawFrame(null);
        controller.stop().destroy();
    }

    SpectralSouls launch() {
        // setup takes the activity through create, start and resume, as a launch from the home
        // screen would.
        controller = Robolectric.buildActivity(SpectralSouls.class).setup();
        game = controller.get();
        return game;
    }

    /** Launches, accepts the EULA as the user would and runs the first frame. */
    SpectralSouls launchPastEula() {
        launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames(1);
        return game;
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) game.gameView.renderer.onDrawFrame(null);
        idle();
    }

    /** Runs one frame in which the engine's render step returns the given bits. */
    void frame(int bits) {
        // The engine reads this property as its render step's result; clearing it afterwards
        // limits the bits to this one frame.
        System.setProperty("game.render", String.valueOf(bits));
        frames(1);
        System.clearProperty("game.render");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most the given time. */
    static void await(long millis, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Polls every 20 ms, idling the main looper each time so work posted from other threads
        // runs.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        // Rechecks once more so a timeout fails the test with the wait's length.
        assertTrue("condition not met in " + millis + " ms", condition.getAsBoolean());
    }

    List<String> engine() {
        List<String> lines = new ArrayList<>();
        for (String line : Arrays.asList(output.toString().split("\n"))) {
            // Keeps only the engine's lines without their eight-character prefix: "engine: touch 1
            // 2 0" becomes "touch 1 2 0".
            if (line.startsWith("engine: ")) lines.add(line.substring(8));
        }
        return lines;
    }
}
