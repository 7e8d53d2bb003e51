/*
 * Runnable that calls showDialog with DIALOG_ERROR on the owning activity; showDialog must run on
 * the UI thread.
 */
package com.talnetix.spectralsouls;

final class ShowErrorDialogTask implements Runnable {
	final SpectralSouls owner;
	ShowErrorDialogTask(SpectralSouls activity){owner = activity;}
	
/**
 * Shows the activity's error dialog.
 */
@Override
public void run() {owner.showDialog(SpectralSouls.DIALOG_ERROR);}
}
