package com.miui.common.thread;

/**
 * Posts work to the main thread's handler.
 */
public class MainHandler {
    public static void postDelayed(Runnable runnable, int delayMillis) {
        ThreadUtils.postDelayed(runnable, delayMillis);
    }
}
