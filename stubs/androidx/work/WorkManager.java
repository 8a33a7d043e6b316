// Stand-in for androidx.work's WorkManager (an AAR served only by Google's repository): runs each
// enqueued request's worker on a background executor; a retry is run again after an exponential
// back-off. Work does not outlive the process here.
package androidx.work;

import android.content.Context;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WorkManager {
    private static final String TAG = "WM-WorkManager";
    private static final long INITIAL_BACKOFF_MILLIS = 30_000L;
    private static final Object LOCK = new Object();
    private static WorkManager sInstance;

    private final Context mAppContext;
    private final ScheduledExecutorService mExecutor = Executors.newScheduledThreadPool(
            Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4)), runnable -> {
                Thread thread = new Thread(runnable, "WM.task");
                thread.setDaemon(true);
                return thread;
            });

    private WorkManager(Context appContext) {
        mAppContext = appContext;
    }

    public static WorkManager getInstance(Context context) {
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new WorkManager(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    public void enqueue(WorkRequest workRequest) {
        mExecutor.execute(() -> run(workRequest, 0));
    }

    private void run(WorkRequest request, int attempt) {
        UUID id = request.getId();
        ListenableWorker.Result result;
        try {
            ListenableWorker worker = request.mWorkerClass
                    .getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(mAppContext, new WorkerParameters(id, request.mInputData));
            result = worker.runWork();
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Could not create Worker " + request.mWorkerClass.getName(), e);
            result = ListenableWorker.Result.failure();
        } catch (RuntimeException e) {
            Log.e(TAG, "Work " + id + " failed because it threw an exception", e);
            result = ListenableWorker.Result.failure();
        }
        if (result instanceof ListenableWorker.Result.Retry) {
            // From 30 s the delay doubles on each attempt and stops growing after ten doublings,
            // 30 s << 10 = 30,720 s or about 8.5 h; the library caps back-off at five hours.
            long delay = INITIAL_BACKOFF_MILLIS << Math.min(attempt, 10);
            mExecutor.schedule(() -> run(request, attempt + 1), delay, TimeUnit.MILLISECONDS);
        }
    }
}
