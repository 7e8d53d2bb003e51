/*
 * Finishes the SpectralSouls activity passed to the constructor once the dialog this listener is
 * attached to is cancelled.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

final class QuitOnCancelListener implements DialogInterface.OnCancelListener {
    final SpectralSouls activity;

    QuitOnCancelListener(SpectralSouls activity) { this.activity = activity; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
