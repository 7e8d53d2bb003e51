/*
 * Lets an activity learn that the user accepted the EULA dialog.
 */
package com.talnetix.spectralsouls;

interface EulaAcceptCallback {
	void onEulaAccepted();
}
