// Stand-in for androidx.work's WorkerParameters (an AAR served only by Google's repository): what
// WorkManager hands a worker it creates: the request's id, its input and the attempt number.
package androidx.work;

import java.util.UUID;

public final class WorkerParameters {
    private final UUID mId;
    private final Data mInputData;
    private final int mRunAttemptCount;

    WorkerParameters(UUID id, Data inputData, int runAttemptCount) {
        mId = id;
        mInputData = inputData;
        mRunAttemptCount = runAttemptCount;
    }

    public UUID getId() {
        return mId;
    }

    public Data getInputData() {
        return mInputData;
    }

    public int getRunAttemptCount() {
        return mRunAttemptCount;
    }
}
