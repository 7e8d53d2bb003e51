/*
 * Click listener that does nothing, so pressing its button only closes the dialog.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	final SpectralSouls owner;
	NoOpClickListener(SpectralSouls activity){owner = activity;}
	
@Override
public void onClick(DialogInterface dialog, int which) {}
}
