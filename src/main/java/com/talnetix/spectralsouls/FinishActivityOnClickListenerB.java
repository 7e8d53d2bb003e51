/*
 * Finishes the given SpectralSouls activity on any button press of its dialog, doing the same as
 * FinishActivityOnClickListener.
 */
package com.talnetix.spectralsouls;

import android.content.DialogInterface;

final class FinishActivityOnClickListenerB implements DialogInterface.OnClickListener {

    final SpectralSouls activity;
	
    FinishActivityOnClickListenerB(SpectralSouls activity) {
        this.activity = activity;
    }
    
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	activity.finish();
	}

}
