package com.talnetix.spectralsouls;

/**
 * Here available being true means held: acquire blocks while set, and release clears it.
 */
final class BinarySemaphore {
    final GameRenderer owner;

    private boolean   available;

    BinarySemaphore(GameRenderer owner) {
        this.owner = owner;
        available = false;
    }

    public final synchronized void acquire() throws InterruptedException {
        while (available) {
            wait();
        }
        available = true;
    }

    public final synchronized void release() {
        available = false;
        // Wakes one waiting acquire, which then sets the flag again.
        notify();
    }
}
