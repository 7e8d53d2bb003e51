/*
 * Covers startup: the view layout and splash, the engine's two-stage init, and the EULA dialog,
 * which must be accepted once before its acceptance is stored in the activity's preferences and
 * reported to the engine. Refusing or cancelling the dialog finishes the activity; a later launch
 * with a stored acceptance shows no dialog.
 */
package com.talnetix.spectralsouls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends GameTestBase {

    @Test
    public void launchShowsSplashAndFirstResumedFrameInitsEngine() {
        launch();
        // Splash image, game view and movie view, in that order, with the splash shown first.
        assertEquals(3, game.viewFlipper.getChildCount());
        assertTrue(game.viewFlipper.getChildAt(0) instanceof ImageView);
        assertTrue(game.viewFlipper.getChildAt(1) == game.gameView);
        assertTrue(game.viewFlipper.getChildAt(2) == game.movieView);
        assertEquals(0, game.viewFlipper.getDisplayedChild());
        // The third engine line is the first init, carrying the APK path and the provider's base
        // URI for movies.
        assertTrue(engine().toString(), engine().get(2).startsWith("nativeInit1 apk="));
        assertTrue(engine().toString(), engine().get(2).contains("video=content://com.talnetix.spectralsouls.provider/"));

        frames(1);
        // The first frame after resume runs the second init and clears the static paused flag.
        assertTrue(engine().toString(), engine().contains("nativeInit2 -> 1"));
        assertFalse(GameRenderer.paused);
    }

    @Test
    public void firstLaunchShowsEulaAndAcceptStoresIt() {
        launch();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
        assertEquals("License Agreement", shadowOf(eula).getTitle().toString());
        assertTrue(shadowOf(eula).getMessage().toString().startsWith("END USER LICENSE AGREEMENT\n"));

        // This starts a second launch, whose dialog is accepted.
        launchPastEula();
        assertTrue(game.getPreferences(Activity.MODE_PRIVATE).getBoolean("eula.accepted", false));
        assertTrue(engine().toString(), engine().contains("nativeAcceptEula"));
    }

    @Test
    public void refusingOrCancellingTheEulaFinishes() {
        launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
        assertFalse(game.getPreferences(Activity.MODE_PRIVATE).getBoolean("eula.accepted", false));
        // The first game is closed here because the next launch replaces the controller.
        closeGame();

        launch();
        // Cancelling, as the back key would, counts as a refusal.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertTrue(game.isFinishing());
        assertFalse(engine().contains("nativeAcceptEula"));
    }

    @Test
    public void secondLaunchSkipsEula() {
        launchPastEula();
        closeGame();
        // Clears the recorded dialogs so the lookup below sees only what the new launch shows.
        ShadowAlertDialog.reset();

        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The stored acceptance is still reported to the engine on the second launch, making two
        // lines in all.
        assertEquals(2, java.util.Collections.frequency(engine(), "nativeAcceptEula"));
    }
}
