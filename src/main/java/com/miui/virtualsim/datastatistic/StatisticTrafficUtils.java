/*
 * Queries mobile data usage for subscriber ids over time windows through one shared
 * MiuiNetworkSessionStats object. Each method that reads the stats first calls
 * initMobileStatistic, which creates the object on first use and opens a session, and closes the
 * session afterwards, so a session stays open only for the span of one call. Month queries run
 * from the first instant of the current month to an end time taken from trusted time and adjusted
 * by getUseDataEndTime. The list overloads add up the single-id results.
 */
package com.miui.virtualsim.datastatistic;

import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;

import com.miui.library.base.utils.MiuiNetworkSessionStats;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.TrustedTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

public class StatisticTrafficUtils {
    /**
     * Created once and then reused; every use is bracketed by an openSession and a closeSession
     * call.
     */
    private static MiuiNetworkSessionStats sMiuiNetworkSessionStats;

    private static void initMobileStatistic() {
        if (sMiuiNetworkSessionStats == null)
            sMiuiNetworkSessionStats = new MiuiNetworkSessionStats(VirtualSimApp.getInstance().getApplicationContext());
        sMiuiNetworkSessionStats.openSession();
    }

    public static void forceUpdateTraffic() {
        initMobileStatistic();
        // Only up to Android S is a forced refresh requested. The session is closed on every
        // version.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.S) {
            sMiuiNetworkSessionStats.forceUpdate();
        }
        sMiuiNetworkSessionStats.closeSession();
    }
    /**
     * A negative total from the stats is logged but returned unchanged, while any exception is
     * logged and turned into 0. The finally block closes the session on both paths.
     */
    public static long getDataUsageByFromTo(String subscriberId, long from, long to) {
        try {
            initMobileStatistic();
            long totalBttes = sMiuiNetworkSessionStats.getNetworkMobileTotalBytes(subscriberId, from, to);
            if(totalBttes<0) {
                Log.e("VS-StatisticTrafficUtils", "getDataUsageByFromTo: from = "+from+", to = "+to+", totalBttes = "+totalBttes);
            }
            return totalBttes;
        }catch (Exception ex) {
            Log.e("VS-StatisticTrafficUtils", "failed to getNetworkMobileTotalBytes", ex);
        } finally {
            if (sMiuiNetworkSessionStats != null) {
                sMiuiNetworkSessionStats.closeSession();
            }
        }
        return 0l;
    }

    /**
     * A null or empty list gives 0. A negative total for one id is added as it stands and lowers
     * the sum.
     */
    public static long getDataUsageByFromTo(ArrayList<String> subscriberId, long from, long to) {
        long totalBytes = 0;
        if(subscriberId != null && subscriberId.size() > 0) {
            Iterator it = subscriberId.iterator();
            while (it.hasNext()) {
                totalBytes += getDataUsageByFromTo((String) it.next(), from, to);
            }

        }
        return totalBytes;
    }

    /**
     * Exceptions are not caught here, unlike the other queries, but the finally block still closes
     * the session before they propagate. The txBytes and rxBytes of every per-uid entry are added
     * into one DataUsage, so the result covers all uids together; a null array gives an empty
     * DataUsage.
     */
    public static DataUsage getDataUsageRxAndTxByFromTo(String subscriberId, long from, long to) {
        initMobileStatistic();
        SparseArray<Map<String, Long>> rxAndTxBytesArray;
        try {
            rxAndTxBytesArray = sMiuiNetworkSessionStats.getMobileSummaryForAllUid(subscriberId, from, to);
        } finally {
            sMiuiNetworkSessionStats.closeSession();
        }
        DataUsage du = new DataUsage();
        if(rxAndTxBytesArray != null) {
            int size = rxAndTxBytesArray.size();
            Map<String, Long> map = null;
            for(int i=0; i<size; i++) {
                int keyAt = rxAndTxBytesArray.keyAt(i);
                map = rxAndTxBytesArray.get(keyAt);
                du.addTxBytes(map.get("txBytes"));
                du.addRxBytes(map.get("rxBytes"));
            }
        }
        return du;
    }

    /**
     * Returns the per-uid array as the stats object gave it, or null when the query throws.
     */
    public static SparseArray<Map<String, Long>> getAppDataUsageFromTo(String subscriberId, long from, long to) {
        try {
            initMobileStatistic();
            SparseArray<Map<String, Long>> rxAndTxBytesArray = sMiuiNetworkSessionStats.getMobileSummaryForAllUid(subscriberId, from, to);
            return rxAndTxBytesArray;
        }catch (Exception ex){
            Log.e("VS-StatisticTrafficUtils", "failed to getMobileSummaryForAllUid", ex);
        } finally {
            if (sMiuiNetworkSessionStats != null) {
                sMiuiNetworkSessionStats.closeSession();
            }
        }
        return null;
    }

    /**
     * The window ends at trusted time rather than the device clock, adjusted by getUseDataEndTime.
     */
    public static long getDataUsageByFromToNow(String subscriberId, long from) {
        return getDataUsageByFromTo(subscriberId, from, getUseDataEndTime(TrustedTimeUtils.getInstance().getTrustedTimeMillis()));
    }

    public static long getMonthDataUsage(String subscriberId) {
        return getDataUsageByFromToNow(subscriberId, getMonthFirstDay());
    }

    public static SparseArray<Map<String, Long>> getAppMonthDataUsage(String subscriberId) {
        return getAppDataUsageFromTo(subscriberId, getMonthFirstDay(), getUseDataEndTime(TrustedTimeUtils.getInstance().getTrustedTimeMillis()));
    }

    public static long getMonthDataUsage(ArrayList<String> subscriberId) {
        long totalBytes = 0;
        if(subscriberId != null && subscriberId.size() > 0) {
            Iterator it = subscriberId.iterator();
            while (it.hasNext()) {
                totalBytes += getMonthDataUsage((String) it.next());
            }

        }
        return totalBytes;
    }

    public static long getMonthFirstDay() {
        // Start of the current month in the default time zone.
        Calendar calendar = Calendar.getInstance();
        // Every field below the month is zeroed, so a call on the 17th at 15:42 yields the 1st at
        // 00:00:00.000.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * When the global auto_time setting is above 0, the trusted time is used as it is. Otherwise
     * it is passed through CommonUtil.ceilToHour, so with automatic time off the window end
     * depends on that rounding.
     */
    private static long getUseDataEndTime(long currentTime) {
        if (Settings.Global.getInt(VirtualSimApp.getInstance().getContentResolver(), "auto_time",  0) > 0) {
            return currentTime;
        }
        return CommonUtil.ceilToHour(currentTime);
    }
}
