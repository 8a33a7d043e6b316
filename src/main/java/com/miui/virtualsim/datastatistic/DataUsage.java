/*
 * Mutable accumulator for received and sent byte counts: callers add amounts to each side, read
 * either side or their sum through getTotal, and reset both to zero for reuse.
 */
package com.miui.virtualsim.datastatistic;

public class DataUsage {
    private long mRxBytes = 0;
    private long mTxBytes = 0;

    public long getRxBytes() {
        return this.mRxBytes;
    }

    public long getTxBytes() {
        return this.mTxBytes;
    }

    public void addRxBytes(long bytes) {
        this.mRxBytes += bytes;
    }

    public void addTxBytes(long bytes) {
        this.mTxBytes += bytes;
    }

    public long getTotal() {
        return this.mTxBytes + this.mRxBytes;
    }

    public void reset() {
        this.mTxBytes = 0;
        this.mRxBytes = 0;
    }
}
