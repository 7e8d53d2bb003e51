/*
 * Drives one launch of SpectralSouls under Robolectric, from creation to destroy, and prints the
 * shown view and any showing dialog after each stage without asserting anything. The activity is
 * built with a launcher intent, and the positive button of the latest dialog is clicked if that
 * dialog is showing. The renderer's GL callbacks are then called directly on the test thread, and
 * the main looper is idled between frames so tasks posted with runOnUiThread run. Finally the
 * activity is paused, drawn once more, then stopped and destroyed.
 */
package com.talnetix.spectralsouls;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the game as the launcher would, under Robolectric: accepts the EULA, runs frames as the GL thread
 * would, and prints what is on screen at each step. The engine stand-in's settings (game.render, ...) can be
 * given on the command line.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() carries the activity through create, start and resume, so onCreate and onResume
        // have both run before the first print.
        ActivityController<SpectralSouls> controller = Robolectric.buildActivity(SpectralSouls.class, launch).setup();
        SpectralSouls game = controller.get();
        screen("launched", game);

        // Only the latest dialog is examined; when nothing is showing, the click, the idle and the
        // extra print are all skipped.
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        if (eula != null && eula.isShowing()) {
            eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling runs whatever the click posted to the main looper, so the next print sees its
            // effect.
            shadowOf(Looper.getMainLooper()).idle();
            screen("EULA accepted", game);
        }

        GameRenderer renderer = game.gameView.renderer;
        // The GL objects are passed as null, so the renderer runs here without a real context, at
        // an 800x480 surface.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        long end = System.currentTimeMillis() + 4000;
        // The loop ends after 4000 ms of wall time or as soon as the activity starts finishing,
        // whichever comes first.
        while (System.currentTimeMillis() < end && !game.isFinishing()) {
            renderer.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        screen("after 4 s of frames", game);

        controller.pause();
        // This frame is drawn after onPause has set GameRenderer.active.
        renderer.onDrawFrame(null);
        controller.stop().destroy();
        screen("closed", game);
    }

    private static void screen(String step, SpectralSouls game) {
        // The order must match the order of the addView calls in onCreate: child 0 is the splash,
        // 1 the game view and 2 the movie.
        String[] views = {"splash", "game view", "movie"};
        System.out.println("== " + step + ": " + views[game.viewFlipper.getDisplayedChild()] + " shown"
                + (game.isFinishing() ? ", activity finishing" : ""));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage());
        }
    }
}
