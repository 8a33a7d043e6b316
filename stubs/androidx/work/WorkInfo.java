// Stand-in for androidx.work's WorkInfo (an AAR served only by Google's repository): the state of a
// request that WorkManager was given, and its output once it finished.
package androidx.work;

import java.util.UUID;

public final class WorkInfo {
    public enum State {
        ENQUEUED, RUNNING, SUCCEEDED, FAILED, BLOCKED, CANCELLED;

        public boolean isFinished() {
            return this == SUCCEEDED || this == FAILED || this == CANCELLED;
        }
    }

    private final UUID mId;
    private final State mState;
    private final Data mOutputData;
    private final int mRunAttemptCount;

    WorkInfo(UUID id, State state, Data outputData, int runAttemptCount) {
        mId = id;
        mState = state;
        mOutputData = outputData;
        mRunAttemptCount = runAttemptCount;
    }

    public UUID getId() {
        return mId;
    }

    public State getState() {
        return mState;
    }

    public Data getOutputData() {
        return mOutputData;
    }

    public int getRunAttemptCount() {
        return mRunAttemptCount;
    }

    @Override
    public String toString() {
        return "WorkInfo{mId='" + mId + "', mState=" + mState + ", mOutputData=" + mOutputData
                + ", mRunAttemptCount=" + mRunAttemptCount + '}';
    }
}
