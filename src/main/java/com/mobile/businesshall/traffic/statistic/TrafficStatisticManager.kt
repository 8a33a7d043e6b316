package com.mobile.businesshall.traffic.statistic

import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.mobile.businesshall.ui.analysis.model.AppUsageInfo
import com.mobile.businesshall.ui.analysis.model.MonthlyUsageItem
import com.mobile.businesshall.utils.CommonUtil
import java.util.Calendar

/**
 * This month's mobile data use of one SIM, read from the system's network statistics. Reading
 * them needs the usage-access permission; without it the lists are empty.
 */
class TrafficStatisticManager(context: Context) {
    private val appContext: Context = context.applicationContext

    /**
     * The largest day in the last getBarItems result, in bytes; the chart scales its bars to it.
     */
    var maxTraffic: Long = 0L
        private set

    private fun statsManager(): NetworkStatsManager? =
        appContext.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager?

    private fun monthStart(): Long {
        val cal = Calendar.getInstance()
        cal.set(Calendar.DAY_OF_MONTH, 1)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.timeInMillis
    }

    /**
     * Bytes used on each day of this month up to today, first day first. The SIM is the package
     * info's IMSI, or the IMSI in slotNum.
     */
    fun getBarItems(context: Context, slotNum: Int, pkgInfo: MonthlyUsageItem?): ArrayList<Long> {
        val imsi = pkgInfo?.imsi ?: CommonUtil.getIMSI(slotNum)
        val days = ArrayList<Long>()
        val manager = statsManager()
        val now = System.currentTimeMillis()
        val cal = Calendar.getInstance()
        cal.timeInMillis = monthStart()
        while (cal.timeInMillis < now) {
            val start = cal.timeInMillis
            cal.add(Calendar.DAY_OF_MONTH, 1)
            val end = minOf(cal.timeInMillis, now)
            var bytes = 0L
            try {
                manager?.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, imsi, start, end)?.let {
                    bytes = it.rxBytes + it.txBytes
                }
            } catch (e: Exception) {
                Log.w(TAG, "getBarItems: ${e.message}")
            }
            days.add(bytes)
        }
        maxTraffic = days.maxOrNull() ?: 0L
        return days
    }

    /**
     * The apps that used mobile data on this SIM this month, most data first; null when the
     * statistics cannot be read.
     */
    fun getAppUsageList(imsi: String): ArrayList<AppUsageInfo>? {
        val manager = statsManager() ?: return null
        val perUid = HashMap<Int, Long>()
        try {
            val stats = manager.querySummary(ConnectivityManager.TYPE_MOBILE, imsi, monthStart(), System.currentTimeMillis())
            val bucket = NetworkStats.Bucket()
            while (stats.hasNextBucket()) {
                stats.getNextBucket(bucket)
                perUid[bucket.uid] = (perUid[bucket.uid] ?: 0L) + bucket.rxBytes + bucket.txBytes
            }
            stats.close()
        } catch (e: Exception) {
            Log.w(TAG, "getAppUsageList: ${e.message}")
            return null
        }
        val pm = appContext.packageManager
        val perPackage = HashMap<String, Long>()
        for ((uid, bytes) in perUid) {
            val name = pm.getPackagesForUid(uid)?.firstOrNull() ?: continue
            perPackage[name] = (perPackage[name] ?: 0L) + bytes
        }
        val list = ArrayList<AppUsageInfo>()
        perPackage.entries.sortedByDescending { it.value }.forEach {
            if (it.value > 0) {
                list.add(AppUsageInfo(it.key, it.value))
            }
        }
        return list
    }

    companion object {
        private const val TAG = "BH-TrafficStatistic"
    }
}
