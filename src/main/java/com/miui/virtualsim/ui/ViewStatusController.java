/*
 * A singleton that broadcasts view-reset and view-changed notices to registered
 * ViewStatusListeners. Each broadcast is posted to the main looper, so listeners run there in the
 * order they were added.
 */
package com.miui.virtualsim.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * 界面显示或隐藏状态控制器
 */
public class ViewStatusController {
    private Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<ViewStatusListener> listeners = new ArrayList<ViewStatusListener>();
    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance, and the
     * locked second check stops a second one from being created.
     */
    private static volatile ViewStatusController instance;

    public interface ViewStatusListener {
        void onViewReset();
        void onViewChanged();
    }

    public static ViewStatusController getInstance() {
        if (instance == null) {
            synchronized (ViewStatusController.class) {
                if (instance == null) {
                    instance = new ViewStatusController();
                }
            }
        }
        return instance;
    }

    public void addListener(ViewStatusListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ViewStatusListener listener) {
        listeners.remove(listener);
    }

    public void notifyViewReset() {
        // The dispatch is deferred even on the main thread, so a listener added or removed before
        // the posted task runs is included or left out to match.
        handler.post(() -> dispatchViewReset());
    }

    private void dispatchViewReset() {
        for (ViewStatusListener listener : listeners) {
            listener.onViewReset();
        }
    }

    public void notifyViewChanged() {
        handler.post(() -> dispatchViewChanged());
    }

    private void dispatchViewChanged() {
        for (ViewStatusListener listener : listeners) {
            listener.onViewChanged();
        }
    }
}
