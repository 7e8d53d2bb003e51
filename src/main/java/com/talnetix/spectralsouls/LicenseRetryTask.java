/*
 * When run, calls startLicenseCheckRetry on the activity of the GameRenderer given to the
 * constructor.
 */
package com.talnetix.spectralsouls;

final class LicenseRetryTask implements Runnable {
    final GameRenderer owner;

    LicenseRetryTask(GameRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.activity.startLicenseCheckRetry();
    }
}
