// Stand-in for androidx.work's WorkRequest (an AAR served only by Google's repository): which
// worker class to run, with what input, under which id.
package androidx.work;

import java.util.UUID;

public abstract class WorkRequest {
    private final UUID mId;
    final Class<? extends ListenableWorker> mWorkerClass;
    final Data mInputData;

    WorkRequest(UUID id, Class<? extends ListenableWorker> workerClass, Data inputData) {
        mId = id;
        mWorkerClass = workerClass;
        mInputData = inputData;
    }

    public UUID getId() {
        return mId;
    }

    public abstract static class Builder<B extends Builder<?, ?>, W extends WorkRequest> {
        final Class<? extends ListenableWorker> mWorkerClass;
        Data mInputData = Data.EMPTY;

        Builder(Class<? extends ListenableWorker> workerClass) {
            mWorkerClass = workerClass;
        }

        abstract B getThis();

        public final B setInputData(Data inputData) {
            mInputData = inputData;
            return getThis();
        }

        public abstract W build();
    }
}
