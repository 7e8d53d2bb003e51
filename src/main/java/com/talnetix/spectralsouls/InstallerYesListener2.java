/*
 * Calls NativeCalls.InstallerReply with 1 when any button of the attached dialog is clicked;
 * neither the button index nor the activity is read.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

import com.talnetix.NativeCalls;

final class InstallerYesListener2 implements DialogInterface.OnClickListener {
    final SpectralSouls activity;

    InstallerYesListener2(SpectralSouls activity) { this.activity = activity; }

    @Override
    public final void onClick(DialogInterface dialogInterface, int what) {
        NativeCalls.InstallerReply(1);
    }
}
