/*
 * Counts key-upload attempts with a lazily created process-wide counter.
 */
package com.miui.virtualsim.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class AtomUploadKeyTime {
    private volatile static AtomUploadKeyTime instance;
    private static AtomicInteger atomicInteger;
    public static final int MAX_LOOP_TIMES = 3;

    private AtomUploadKeyTime() {
    }

    public static AtomUploadKeyTime getInstance() {
        if (instance == null) {
            synchronized (AtomUploadKeyTime.class) {
                if (instance == null) {
                    instance = new AtomUploadKeyTime();
                    // The counter is created with the instance, so getInstance must run before
                    // isUploadKey.
                    atomicInteger = new AtomicInteger();
                }
            }
        }
        return instance;
    }

    public boolean isUploadKey() {
        // Counts 0, 1 and 2 return true; the fourth call sees 3, resets to 0 and returns false, so
        // the cycle repeats.
        if (atomicInteger.getAndIncrement() < MAX_LOOP_TIMES) {
            return true;
        } else {
            reSetUploadKeyTimes();
            return false;
        }
    }

    public void reSetUploadKeyTimes() {
        atomicInteger.set(0);
    }
}
