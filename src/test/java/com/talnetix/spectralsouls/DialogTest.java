/*
 * Checks the activity's three dialog kinds. shown asserts that the latest dialog is showing with
 * the given title, and click presses one of its buttons and idles the looper so posted work runs.
 * System properties set before launch select the engine's behaviour, such as game.dialog for the
 * installer question and game.textures for missing texture support. Between tests, closeGame and a
 * new launch reset the activity.
 */
package com.talnetix.spectralsouls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

public class DialogTest extends GameTestBase {

    private AlertDialog shown(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private void click(String title, int button) {
        shown(title).getButton(button).performClick();
        idle();
    }

    @Test
    public void engineDialogAsksInstallerQuestion() {
        System.setProperty("game.dialog", "3");
        launch();
        frame(0x40);
        // The positive button is expected to log InstallerReply 1, and the negative button
        // InstallerReply 2.
        click("Installer", AlertDialog.BUTTON_POSITIVE);
        frame(0x40);
        click("Installer", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(engine().toString(), engine().containsAll(java.util.Arrays.asList(
                "GetNumeroDialog -> 3", "InstallerReply 1", "InstallerReply 2")));
        assertFalse(game.isFinishing());
    }

    @Test
    public void missingTextureSupportShowsErrorDialogThatEndsGame() {
        System.setProperty("game.textures", "0");
        launch();
        frames(1);
        click("Error", AlertDialog.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
        closeGame();

        launch();
        frames(1);
        // Cancelling takes the cancel listener's path, which must end the game just as the quit
        // button does.
        shown("Error").cancel();
        idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void refusedLicenceShowsDialogAlsoAfterRetry() throws Exception {
        launchPastEula();
        await(3000, () -> game.licenseChecker != null);
        shown("License");
        assertTrue(engine().contains("nativeA 3"));

        // Hiding keeps the dialog object but stops it showing, so the next check proves the retry
        // showed it again.
        shown("License").hide();
        frame(0x80);
        shown("License");
        assertTrue("the kept response is read back through StringObfuscator", engine().contains("nativeB -> 0"));
        click("License", AlertDialog.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void teardownReleasesLicenceChecker() throws Exception {
        launch();
        closeGame();
        // native1987 is logged on each close, whether or not the EULA was passed, while nativeBusy
        // becomes set only on the launch that goes past the EULA.
        assertTrue(engine().contains("native1987"));
        assertFalse(game.nativeBusy);

        launchPastEula();
        closeGame();
        assertEquals(2, Collections.frequency(engine(), "native1987"));
        assertTrue(game.nativeBusy);
    }
}
