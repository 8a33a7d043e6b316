package com.miui.virtualsim.utils;

/**
 * Stops a loop of key regenerations when the server keeps rejecting the phone's public key: at
 * most MAX_TIMES regenerations in a row until a SIM download succeeds again.
 */
public class KeyRegenerateLimiter {
    private static final int MAX_TIMES = 3;
    private int times = 0;

    private KeyRegenerateLimiter() {
    }

    public static KeyRegenerateLimiter getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * True while a regeneration is still allowed; each true answer counts as one.
     */
    public synchronized boolean canRegenerate() {
        if (times >= MAX_TIMES) {
            return false;
        }
        times++;
        return true;
    }

    public synchronized void reset() {
        times = 0;
    }

    private static class Holder {
        static final KeyRegenerateLimiter INSTANCE = new KeyRegenerateLimiter();
    }
}
