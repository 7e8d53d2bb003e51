/*
 * Finishes the SpectralSouls activity given to the constructor when the dialog it is attached to
 * is cancelled.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

final class CloseOnCancelListener implements DialogInterface.OnCancelListener {
    final SpectralSouls activity;

    CloseOnCancelListener(SpectralSouls activity) { this.activity = activity; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
