/*
 * Debounces keyword input. Each search call stores the keyword, cancels the pending runnable and
 * reposts it 500 ms later. When it fires it sends a message to the CommonHandler, which calls
 * onMessage back to hand the latest keyword to the listener.
 */
package com.miui.virtualsim.utils;

import android.os.Looper;

public class DelaySearch implements CommonHandler.MessageHandler {
    private String keyword;
    private IFinishListener finishListener;
    private MyRunnable searchRunnable = new MyRunnable();
    private CommonHandler handler;

    public DelaySearch(Looper looper) {
        handler = new CommonHandler(looper, this);
    }

    public void search(String s) {
        keyword = s;
        if (searchRunnable != null) {
            handler.removeCallbacks(searchRunnable);
        }
        // Example: calls at 0 ms with "a" and at 300 ms with "ab" yield one callback at 800 ms
        // with "ab".
        handler.postDelayed(searchRunnable, 500);
    }

    public void setFinishListener(IFinishListener listener) {
        finishListener = listener;
    }

    @Override
    public void onMessage() {
        if (finishListener != null) {
            finishListener.getKeyword(keyword);
        }
    }

    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // handler is null afterwards, so search must not be called after release.
            handler = null;
        }
    }

    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    }

    public interface IFinishListener {
        void getKeyword(String keyword);
    }
}
