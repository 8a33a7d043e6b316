// Stand-in for androidx.work's OneTimeWorkRequest (an AAR served only by Google's repository): a
// request to run a worker once.
package androidx.work;

import java.util.UUID;

public final class OneTimeWorkRequest extends WorkRequest {
    OneTimeWorkRequest(Builder builder) {
        super(UUID.randomUUID(), builder.mWorkerClass, builder.mInputData);
    }

    public static final class Builder extends WorkRequest.Builder<Builder, OneTimeWorkRequest> {
        public Builder(Class<? extends ListenableWorker> workerClass) {
            super(workerClass);
        }

        @Override
        Builder getThis() {
            return this;
        }

        @Override
        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
