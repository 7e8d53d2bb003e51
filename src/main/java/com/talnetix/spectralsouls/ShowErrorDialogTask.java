package com.talnetix.spectralsouls;

final class ShowErrorDialogTask implements Runnable {
	final SpectralSouls owner;
	ShowErrorDialogTask(SpectralSouls activity){owner = activity;}
	
/**
 * showDialog routes id 61 to the activity's onCreateDialog, so the ids must stay in step.
 */
@Override
public void run() {owner.showDialog(61);}
}
