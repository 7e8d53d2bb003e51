/*
 * Asks native code for a dialog number through GetNumeroDialog and shows that dialog on the owning
 * renderer's activity.
 */
package com.talnetix.spectralsouls;

import com.talnetix.NativeCalls;

final class ShowDialogTask implements Runnable {
    final GameRenderer owner;

    ShowDialogTask(GameRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        int dialogId = NativeCalls.GetNumeroDialog();
        this.owner.activity.showDialog(dialogId);
    }
}
