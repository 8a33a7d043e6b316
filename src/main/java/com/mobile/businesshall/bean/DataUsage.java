/*
 * Accumulates received and transmitted byte counts separately; getTotal sums them and reset zeroes
 * both.
 */
package com.mobile.businesshall.bean;

public class DataUsage {
    private long mRxBytes = 0;
    private long mTxBytes = 0;

    public DataUsage() {}

    public long getRxBytes() {
        return this.mRxBytes;
    }

    public long getTxBytes() {
        return mTxBytes;
    }

    public void addRxBytes(long bytes) {
        mRxBytes += bytes;
    }

    public void addTxBytes(long bytes) {
        mTxBytes += bytes;
    }

    /**
     * For example, 300 received plus 200 transmitted gives 500.
     */
    public long getTotal() {
        return getTxBytes() + getRxBytes();
    }

    public void reset() {
        this.mTxBytes = 0;
        this.mRxBytes = 0;
    }
}
