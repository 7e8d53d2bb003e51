/*
 * Finishes the SpectralSouls activity passed to the constructor as soon as the attached dialog is
 * cancelled.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

final class ExitOnCancelListener2 implements DialogInterface.OnCancelListener {
    final SpectralSouls activity;

    ExitOnCancelListener2(SpectralSouls activity) { this.activity = activity; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
