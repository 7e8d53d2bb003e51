package com.talnetix.spectralsouls;

/**
 * A lock that one thread holds at a time: acquire blocks while held is set, and release clears it.
 */
final class BinarySemaphore {
    final GameRenderer owner;

    private boolean   held;

    BinarySemaphore(GameRenderer owner) {
        this.owner = owner;
        held = false;
    }

    public final synchronized void acquire() throws InterruptedException {
        while (held) {
            wait();
        }
        held = true;
    }

    public final synchronized void release() {
        held = false;
        // Wakes one waiting acquire, which then sets the flag again.
        notify();
    }
}
