// Stand-in for androidx.work's WorkerParameters (an AAR served only by Google's repository): what
// WorkManager hands a worker it creates: the request's id and its input.
package androidx.work;

import java.util.UUID;

public final class WorkerParameters {
    private final UUID mId;
    private final Data mInputData;

    WorkerParameters(UUID id, Data inputData) {
        mId = id;
        mInputData = inputData;
    }

    public UUID getId() {
        return mId;
    }

    public Data getInputData() {
        return mInputData;
    }
}
