/*
 * Finishes the SpectralSouls activity given to the constructor when any dialog button is clicked;
 * the button index is ignored.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

final class CloseOnClickListener implements DialogInterface.OnClickListener {
    final SpectralSouls activity;

    CloseOnClickListener(SpectralSouls activity) { this.activity = activity; }

    @Override
    public final void onClick(DialogInterface dialogInterface, int what) {
        activity.finish();
    }
}
