package com.miui.common.thread;

/**
 * Used by ThreadPool in debug builds. A task that runs later on another thread loses the stack of
 * the code that posted it; this wrapper records that stack when it is created and attaches it to
 * whatever the task throws, so the crash report shows both where it failed and who posted it.
 */
public class ShowExceptionRunnable implements Runnable {
    private final Runnable runnable;
    private final Throwable postedAt;

    public ShowExceptionRunnable(Runnable runnable) {
        this.runnable = runnable;
        this.postedAt = new Throwable("task posted from " + Thread.currentThread().getName());
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (RuntimeException | Error e) {
            e.addSuppressed(postedAt);
            throw e;
        }
    }
}
