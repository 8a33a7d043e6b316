// Stand-in for androidx.work's Worker (an AAR served only by Google's repository): work whose
// doWork runs synchronously on one of WorkManager's background threads.
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {
    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();

    @Override
    final Result runWork() {
        return doWork();
    }
}
