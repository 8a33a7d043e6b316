/*
 * Starts an AsyncTask on the shared thread-pool executor so tasks can run in parallel.
 */
package com.miui.mimobile.utils;

import android.os.AsyncTask;
import android.os.Build;

public abstract class AsyncTaskUtils {
    public static <Params, Progress, Result> void execute(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        // Below HONEYCOMB, plain execute is used because executeOnExecutor is not available there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }
}
