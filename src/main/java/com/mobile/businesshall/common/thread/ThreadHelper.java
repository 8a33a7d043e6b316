package com.mobile.businesshall.common.thread;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedList;

/**
 * Runs work for the business hall: background work on one shared DynamicThreadPool, UI work on the
 * main looper.
 */
public class ThreadHelper {
  private static final String TAG = "BH-ThreadHelper";

  // No resident worker, at most 3 threads; a new worker starts when 20 tasks wait.
  private static final DynamicThreadPool sPool =
      new DynamicThreadPool(new LinkedList<Runnable>(), 0, 3, 20);
  private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

  private ThreadHelper() {
  }

  /**
   * A task that throws is logged here, so the exception does not end the pool's worker thread.
   */
  public static void runInBackground(final Runnable runnable) {
    if (runnable == null) {
      return;
    }
    sPool.execute(new Runnable() {
      @Override
      public void run() {
        try {
          runnable.run();
        } catch (Throwable t) {
          Log.e(TAG, "background task failed", t);
        }
      }
    });
  }

  /**
   * Runs at once when already on the main thread, otherwise posts to the main looper.
   */
  public static void runOnMainThread(Runnable runnable) {
    if (runnable == null) {
      return;
    }
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      sMainHandler.post(runnable);
    }
  }
}
