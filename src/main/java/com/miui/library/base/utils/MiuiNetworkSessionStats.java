package com.miui.library.base.utils;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Mobile data usage of one subscriber (IMSI) from the system's network statistics. Queries made
 * while a session is open ask the system to poll its counters first, so they include the latest
 * traffic.
 */
public class MiuiNetworkSessionStats {
    private static final String TAG = "MiuiNetworkSessionStats";

    private final NetworkStatsManager statsManager;

    public MiuiNetworkSessionStats(Context context) {
        statsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
    }

    public void openSession() {
        statsManager.setPollOnOpen(true);
    }

    public void closeSession() {
        // Without the statistics service (as under Robolectric) no session was opened.
        if (statsManager != null) statsManager.setPollOnOpen(false);
    }

    /**
     * Asks the system to write its pending counters to the statistics now.
     */
    public void forceUpdate() {
        statsManager.forceUpdate();
    }

    /**
     * Received plus sent bytes on mobile networks between start and end (ms since the epoch), or
     * -1 when the statistics service cannot be reached.
     */
    public long getNetworkMobileTotalBytes(String subscriberId, long start, long end) {
        try {
            NetworkStats.Bucket bucket = statsManager.querySummaryForDevice(
                    ConnectivityManager.TYPE_MOBILE, subscriberId, start, end);
            return bucket == null ? 0 : bucket.getRxBytes() + bucket.getTxBytes();
        } catch (RemoteException e) {
            Log.e(TAG, "getNetworkMobileTotalBytes failed", e);
            return -1;
        }
    }

    /**
     * Mobile usage per app UID between start and end: each UID maps to "rxBytes" and "txBytes".
     * Null when the statistics service cannot be reached.
     */
    public SparseArray<Map<String, Long>> getMobileSummaryForAllUid(String subscriberId, long start, long end) {
        NetworkStats stats = null;
        try {
            stats = statsManager.querySummary(ConnectivityManager.TYPE_MOBILE, subscriberId, start, end);
            SparseArray<Map<String, Long>> result = new SparseArray<>();
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            while (stats != null && stats.getNextBucket(bucket)) {
                Map<String, Long> usage = result.get(bucket.getUid());
                if (usage == null) {
                    usage = new HashMap<>();
                    usage.put("rxBytes", 0L);
                    usage.put("txBytes", 0L);
                    result.put(bucket.getUid(), usage);
                }
                // One UID has several buckets (per state, metering and roaming); they add up.
                usage.put("rxBytes", usage.get("rxBytes") + bucket.getRxBytes());
                usage.put("txBytes", usage.get("txBytes") + bucket.getTxBytes());
            }
            return result;
        } catch (RemoteException e) {
            Log.e(TAG, "getMobileSummaryForAllUid failed", e);
            return null;
        } finally {
            if (stats != null) {
                stats.close();
            }
        }
    }
}
