/*
 * Finishes the given SpectralSouls activity when any button of its dialog is pressed, whatever
 * value which holds.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

final class FinishActivityOnClickListener implements DialogInterface.OnClickListener {

    final SpectralSouls activity;

    FinishActivityOnClickListener(SpectralSouls activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
