/*
 * Broadcasts a long status value to every registered listener through one process-wide instance.
 * notifyStatus may be called from any thread. It posts the dispatch to the main looper, so
 * listeners are called on the main thread, in the order they were added.
 */
package com.miui.virtualsim.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class HeadViewAnimStatusController {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile HeadViewAnimStatusController instance;
    private ArrayList<ViewStatusListener> listeners;
    private Handler mainHandler;

    public interface ViewStatusListener {
        void onStatusChanged(long status);
    }

    public static HeadViewAnimStatusController getInstance() {
        if (instance == null) {
            synchronized (HeadViewAnimStatusController.class) {
                if (instance == null) {
                    instance = new HeadViewAnimStatusController();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so callers can also create separate instances with their own
     * listener lists.
     */
    public HeadViewAnimStatusController() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.listeners = new ArrayList<>();
    }

    public void addListener(ViewStatusListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(ViewStatusListener listener) {
        this.listeners.remove(listener);
    }

    public void notifyStatus(long flag) {
        // Even a call made on the main thread is delivered later, on a following turn of the main
        // loop.
        this.mainHandler.post(() -> {
            this.dispatchStatus(flag);
        });
    }

    private void dispatchStatus(long flag) {
        for (ViewStatusListener listener : this.listeners) {
            listener.onStatusChanged(flag);
        }
    }
}
