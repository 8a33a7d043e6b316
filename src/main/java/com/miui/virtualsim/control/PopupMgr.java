/*
 * Shows queued popups one at a time on the main thread, keeping the popup on screen at the head of
 * a static queue until dismissCurrent removes it. enqueue runs a popup at once only when it is the
 * sole entry. After dismissCurrent, callers call showNextPopup to run the next one.
 */
package com.miui.virtualsim.control;

import com.miui.common.thread.ThreadUtils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PopupMgr {
    private static Queue<Runnable> pending = new ConcurrentLinkedQueue<>();

    public static PopupMgr getInstance() {
        return Holder.instance;
    }

    private PopupMgr() {
    }

    public synchronized void enqueue(Runnable runnable) {
        pending.add(runnable);
        if (isSingleQueued()) {
            showNextPopup();
        }
    }

    public void showNextPopup() {
        if (!pending.isEmpty()) {
            // element() reads the head without removing it, so calling this twice reruns the same
            // popup.
            Runnable popup = pending.element();
            if (popup != null) {
                ThreadUtils.runOnMainThread(popup);
            }
        }
    }

    public void dismissCurrent() {
        pending.poll();
    }

    boolean isSingleQueued() {
        return pending.size() == 1;
    }

    public void clearAll() {
        pending.clear();
    }

    private static class Holder {
        private static final PopupMgr instance = new PopupMgr();
    }
}
