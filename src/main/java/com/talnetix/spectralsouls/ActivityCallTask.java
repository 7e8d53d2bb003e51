package com.talnetix.spectralsouls;

/**
 * Runnable that asks the activity to retry its license check.
 */
final class ActivityCallTask implements Runnable {
    final GameRenderer owner;

    ActivityCallTask(GameRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.activity.startLicenseCheckRetry();
    }
}
