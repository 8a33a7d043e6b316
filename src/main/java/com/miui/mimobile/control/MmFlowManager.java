/*
 * Computes the virtual SIM's data usage for the current day and decides when it must be reported.
 * computeDataUsage reads traffic since the cycle start and uses three secure settings (last report
 * time, last report value, extra value) to set aside sudden jumps as extra usage subtracted from
 * later readings; a new day resets them. checkAndUploadFlow broadcasts growth and returns true
 * when a report is due, keeping the value and time in pending fields. After the caller's upload,
 * reportFlowUploaded commits those pending values and broadcasts the outcome, so the two calls
 * must run in that order on the singleton.
 */
package com.miui.mimobile.control;

import android.content.Intent;
import android.util.Log;

import com.miui.mimobile.receiver.MmSimReceiver;
import com.miui.mimobile.utils.DateUtils;
import com.miui.mimobile.utils.MmSettings;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.SecCenterFlowInfoMgr;
import com.miui.virtualsim.datastatistic.DataStatisticMgr;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.TrustedTimeUtils;

public class MmFlowManager {
    public static final long ACTIVE_REPORT_INTERVAL_MS = 1800000L;
    /**
     * Step size used by reportFlowUploaded: moving into a higher step than the last reported value
     * forces the refresh flag.
     */
    public static final long DATA_STEP_BYTES = 209715200L;
    /**
     * Largest growth accepted per second, or in total when no full second has passed, before it is
     * treated as extra usage.
     */
    public static final long EXTRA_USAGE_LIMIT_BYTES = 41943040L;
    public static final String LAST_REPORT_TIME_KEY =
            "com.miui.mimobile.settings.datausage.lastReportTime";
    public static final String LAST_REPORT_VALUE_KEY =
            "com.miui.mimobile.settings.datausage.lastReportValue";
    /**
     * Upload thresholds picked by getUploadThreshold: the small one when the system clock is less
     * than LONG_REPORT_INTERVAL_MS ahead of trusted time, otherwise the large one.
     */
    public static final long LARGE_UPLOAD_THRESHOLD = 10485760L;
    /**
     * Periodic report interval with a network; without one it is multiplied by four.
     */
    public static final long LONG_REPORT_INTERVAL_MS = 1800000L;
    private static final String LOG_TAG = "VS-MmFlowManager";
    /**
     * Raw usage on a new day, or a jump within the day, at or above this is moved entirely into
     * the extra value.
     */
    public static final long MAX_DATA_USAGE_BYTES = 10737418240L;
    public static final long MIN_REPORT_INTERVAL_MS = 300000L;
    /**
     * Window after the last committed report during which a flagged report is not repeated.
     */
    private static final int REPORT_DEDUP_MS = 5000;
    public static final long SMALL_UPLOAD_THRESHOLD = 1024000L;
    /**
     * Usage set aside as extra for the current day and subtracted from raw traffic.
     */
    public static final String EXTRA_VALUE_KEY = "com.miui.mimobile.settings.datausage.extraValue";
    public static final String BACKUP_IMSI_KEY = "com.miui.mimobile.settings.datausage.backupIMSI";
    public static final String BACKUP_DATA_KEY = "com.miui.mimobile.settings.datauasge.backupData";
    public static final String SEPARATOR = ",";
	/**
	 * Result of MmCalculateUtils.calculatePaiedOff for the last due report; it gates the dedup
	 * window and sets the FLAG and TIME extras.
	 */
	private boolean flagged;
    /**
     * Pending report fields, written by checkAndUploadFlow and committed by reportFlowUploaded;
     * both are 0 before the first due report.
     */
    private long pendingFlowValue = 0;
    private long pendingReportTime = 0;

    public static MmFlowManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final MmFlowManager INSTANCE = new MmFlowManager();
    }

    private MmFlowManager() {
    }

    public long getDataUsage() {
        return computeDataUsage(true);
    }

    /**
     * Example on the same day: 10 s since the last report, adjusted last value 1,000,000, stored
     * extra 0, raw usage 500,000,000. extraDiff is 499,000,000 and the average is 49,900,000 per
     * second, above the limit, so extra becomes 499,000,000 and usage stays at 1,000,000.
     */
    public long computeDataUsage(boolean includeExtra) {
        String imsi = MmSimManager.getInstance().getImsi();
        long startTime = DateUtils.getCycleStart(true);
        long endTime = TrustedTimeUtils.getInstance().getTrustedTimeMillis();
        long usage = DataStatisticMgr.getTrafficBetween(imsi, startTime, endTime);

        long lastReportTime = MmSettings.getSecureLong(LAST_REPORT_TIME_KEY, 0);
        long lastReportValue = MmSettings.getSecureLong(LAST_REPORT_VALUE_KEY, 0);
        long currentTime = TrustedTimeUtils.getInstance().getTrustedTimeMillis();

        // Determine if we need to reset extra usage counters
        boolean sameDay = DateUtils.isSameDay(lastReportTime, currentTime);
        // When the last report is not on today's date, stored counters are zeroed if any report
        // was ever recorded; raw usage above the maximum is then moved into extra and 0 is
        // returned.
        if (!sameDay) {
            if (lastReportTime != 0) {
                MmSettings.putSecureLong(LAST_REPORT_TIME_KEY, 0);
                MmSettings.putSecureLong(LAST_REPORT_VALUE_KEY, 0);
                MmSettings.putSecureLong(EXTRA_VALUE_KEY, 0);
            }
            if (usage > MAX_DATA_USAGE_BYTES) {
                MmSettings.putSecureLong(LAST_REPORT_TIME_KEY, currentTime);
                MmSettings.putSecureLong(EXTRA_VALUE_KEY, usage);
                usage = 0L;
            }
        } else {
            long elapsedSeconds = (currentTime - lastReportTime) / 1000;
            // Reported values include the server's extra flow for the day (see includeExtra), so
            // it is removed to compare with raw traffic.
            long adjustedLastValue = lastReportValue - MmAccountUtils.getExtraUseFlowForDay();
            long storedExtra = MmSettings.getSecureLong(EXTRA_VALUE_KEY, 0);
            long extraDiff = usage - adjustedLastValue - storedExtra;

            boolean shouldReset = false;

            // A negative elapsed time, with trusted time behind the stored time, skips the rate
            // test; only the absolute maximum test below still applies.
            if (elapsedSeconds == 0) {
                if (extraDiff > EXTRA_USAGE_LIMIT_BYTES) {
                    shouldReset = true;
                }
            } else if (elapsedSeconds > 0) {
                long avgPerSecond = extraDiff / elapsedSeconds;
                if (avgPerSecond > EXTRA_USAGE_LIMIT_BYTES) {
                    shouldReset = true;
                }
            }
            if (extraDiff >= MAX_DATA_USAGE_BYTES) {
                shouldReset = true;
            }

            // Usage is held at the last reported level and the jump added to extra; the report
            // time moves to now, which restarts the rate window.
            if (shouldReset) {
                long newExtra = storedExtra + extraDiff;
                MmSettings.putSecureLong(LAST_REPORT_TIME_KEY, currentTime);
                MmSettings.putSecureLong(EXTRA_VALUE_KEY, newExtra);
                usage = adjustedLastValue;
            } else {
                usage -= storedExtra;
            }
        }

        if (includeExtra) {
            usage += MmAccountUtils.getExtraUseFlowForDay();
        }

        // Negative results are logged with the inputs and clamped to 0.
        if (usage < 0) {
            Log.d(LOG_TAG, "getDataUsage: dataUsage = " + usage
                    + ", extraValue = " + MmSettings.getSecureLong(EXTRA_VALUE_KEY, 0)
                    + ", extraUseFlowForDay = " + MmAccountUtils.getExtraUseFlowForDay());
            usage = 0;
        }
        return usage;
    }

    /**
     * Returns false when the SIM is inactive. A true result means the caller should upload
     * pendingFlowValue and then call reportFlowUploaded.
     */
    public boolean checkAndUploadFlow() {
        MmAccountUtils.init();
        if (!MmSimManager.getInstance().isMiSimActive()) {
            return false;
        }
        long usage = getDataUsage();
        long lastReportTime = MmSettings.getSecureLong(LAST_REPORT_TIME_KEY, 0);
        long lastReportValue = MmSettings.getSecureLong(LAST_REPORT_VALUE_KEY, 0);
        long deltaValue = usage - lastReportValue;

        // The flow-changed broadcast and the security-center update happen only when usage grew
        // past the last reported value.
        if (deltaValue > 0) {
            Intent intent = new Intent("com.miui.mimobile.action.ACTION_FLOW_CHANGED");
            intent.putExtra("com.miui.mimobile.extra.FLOW", usage);
            VirtualSimApp.getInstance().sendBroadcast(intent);

            SecCenterFlowInfoMgr.getInstance().updateDataUsage(usage);
        }

        long threshold = MmSimManager.getInstance().getThreshold();
        long shortInterval = NetworkUtils2.isNetworkAvailable() ? LONG_REPORT_INTERVAL_MS : LONG_REPORT_INTERVAL_MS * 4;
        long currentTime = TrustedTimeUtils.getInstance().getTrustedTimeMillis();
        long uploadThreshold = getUploadThreshold();
        boolean shouldReport = false;

        // Due either when growth reaches the upload threshold and MIN_REPORT_INTERVAL_MS has
        // passed, or when the periodic interval has passed regardless of growth.
        if (deltaValue >= uploadThreshold && currentTime - lastReportTime >= MIN_REPORT_INTERVAL_MS) {
            shouldReport = true;
        }
        if (currentTime - lastReportTime >= shortInterval) {
            shouldReport = true;
        }

        // Usage below the SIM's threshold is never reported. A flagged previous report within
        // REPORT_DEDUP_MS of the last commit also yields false, leaving the pending fields
        // unchanged.
        if (shouldReport && usage >= threshold) {
            if (flagged && (currentTime - lastReportTime) <= REPORT_DEDUP_MS) {
            } else {
                flagged = MmCalculateUtils.calculatePaiedOff(usage);
                pendingReportTime = currentTime;
                pendingFlowValue = usage;
                return true;
            }
        }
        return false;
    }

    /**
     * Example: last value 150,000,000 (step 0) and pending 250,000,000 (step 1) keep REFRESH true
     * when a network exists; the same step within LONG_REPORT_INTERVAL_MS clears it.
     */
    public void reportFlowUploaded() {
        long lastReportTime = MmSettings.getSecureLong(LAST_REPORT_TIME_KEY, 0);
        long lastReportValue = MmSettings.getSecureLong(LAST_REPORT_VALUE_KEY, 0);
        long lastStep = lastReportValue / DATA_STEP_BYTES;
        long currentStep = pendingFlowValue / DATA_STEP_BYTES;
        long timeDiff = pendingReportTime - lastReportTime;

        boolean needRefreshCounter = true;
        if (lastStep >= currentStep) {
            if (timeDiff <= LONG_REPORT_INTERVAL_MS) {
                needRefreshCounter = false;
            }
        }

        boolean networkAvailable = NetworkUtils2.isNetworkAvailable();

        // Committing here makes the next computeDataUsage and checkAndUploadFlow measure growth
        // and time from this report.
        MmSettings.putSecureLong(LAST_REPORT_TIME_KEY, pendingReportTime);
        MmSettings.putSecureLong(LAST_REPORT_VALUE_KEY, pendingFlowValue);

        Intent intent = new Intent("com.miui.mimobile.action.ACTION_FLOW_UPLOADED");
        MmSimReceiver.restrictToOwnPackage(intent);
        intent.putExtra("com.miui.mimobile.extra.FLOW", pendingFlowValue);
        // FLAG needs both a network and a flagged report; TIME carries REPORT_DEDUP_MS only when
        // flagged, else 0.
        intent.putExtra("com.miui.mimobile.extra.FLAG", networkAvailable && flagged);
        intent.putExtra("com.miui.mimobile.extra.TIME", flagged ? REPORT_DEDUP_MS : 0);
        intent.putExtra("com.miui.mimobile.extra.REFRESH", networkAvailable && needRefreshCounter);
        VirtualSimApp.getInstance().sendBroadcast(intent);
    }

    /**
     * A system clock behind trusted time gives a negative difference and therefore also selects
     * the small threshold.
     */
    public static long getUploadThreshold() {
        long timeSinceTrusted = DateUtils.getSystemTimeMillis()
                - TrustedTimeUtils.getInstance().getTrustedTimeMillis();

        if (timeSinceTrusted < LONG_REPORT_INTERVAL_MS) {
            if (AppConstants.DEBUG) {
                Log.i(LOG_TAG, "getUploadDatausageThreshold: " + SMALL_UPLOAD_THRESHOLD);
            }
            return SMALL_UPLOAD_THRESHOLD;
        }

        if (AppConstants.DEBUG) {
            Log.i(LOG_TAG, "getUploadDatausageThreshold: " + LARGE_UPLOAD_THRESHOLD);
        }
        return LARGE_UPLOAD_THRESHOLD;
    }
}
