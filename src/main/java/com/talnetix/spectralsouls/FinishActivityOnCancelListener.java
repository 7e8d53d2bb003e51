/*
 * Finishes the given SpectralSouls activity whenever the dialog it is attached to is cancelled,
 * such as by pressing back.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

final class FinishActivityOnCancelListener implements DialogInterface.OnCancelListener {

    final SpectralSouls activity;

    FinishActivityOnCancelListener(SpectralSouls activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
