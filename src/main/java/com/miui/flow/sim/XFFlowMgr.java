/*
 * Decides when the enabled SIM's data usage for the current cycle should be reported. shouldReport
 * reads the total since the cycle start and compares it with the last persisted report time and
 * value. It broadcasts the new total when it grew, and returns true once the thresholds are met.
 * On true it stages the time and total in memory, and saveReport persists them, so a caller should
 * save only after the report goes out. Until then the in-memory time still throttles later checks.
 */
package com.miui.flow.sim;

import android.content.Intent;

import com.miui.mimobile.utils.DateUtils;
import com.miui.mimobile.utils.MmSettings;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.datastatistic.DataStatisticMgr;
import com.miui.virtualsim.utils.TrustedTimeUtils;
import com.miui.virtualsim.utils.NetworkUtils2;

public class XFFlowMgr {
    public static final long ONE_HOUR_MS = 60 * 1000 * 60;
    /**
     * 1000 * 1024 = 1,024,000 bytes.
     */
    public static final long FLOW_STEP_BYTES = 1000 * 1024;
    public static final long FIVE_MINUTES_MS = 1000 * 60 * 5;
    public static final String KEY_LAST_REPORT_TIME = "com.miui.virtualsim.flow.settings.datausage.lastReportTime";
    public static final String KEY_LAST_REPORT_VALUE = "com.miui.virtualsim.flow.settings.datausage.lastReportValue";
    private long reportedFlow = 0;
    private long lastReportTime = 0;

    public static XFFlowMgr getInstance() {
        return Holder.INSTANCE;
    }

    private XFFlowMgr() {
    }

    /**
     * Traffic for this IMSI from the billing-cycle start up to trusted current time.
     */
    public long getFlow(String imsi) {
        return DataStatisticMgr.getTrafficBetween(
                imsi,
                DateUtils.getCycleStart(true),
                TrustedTimeUtils.getInstance().getTrustedTimeMillis());
    }

    public boolean shouldReport() {
        if (!XFSimMgr.getInstance().isSimEnabled()) {
            return false;
        }
        String imsi = NetworkUtils2.getMiSimImsi();
        long lastTime = MmSettings.getSecureLong(KEY_LAST_REPORT_TIME, 0L);
        long lastFlow = MmSettings.getSecureLong(KEY_LAST_REPORT_VALUE, 0L);

        long flow = getFlow(imsi);
        // diff is negative when the new total is below the stored value, for example after the
        // cycle start moves. In that case nothing is broadcast and only the time threshold can
        // trigger a report.
        long diff = flow - lastFlow;
        if (diff > 0) {
            Intent intent = new Intent("com.miui.mimobile.action.ACTION_FLOW_CHANGED");
            intent.putExtra("com.miui.mimobile.extra.FLOW", flow);
            VirtualSimApp.getInstance().sendBroadcast(intent);
        }
        long timeThreshold = NetworkUtils2.isFrequentCheckEnabled()
                ? ONE_HOUR_MS
                : ONE_HOUR_MS * 2;

        long now = TrustedTimeUtils.getInstance().getTrustedTimeMillis();
        // Example: last report at 10:00, now 10:06, diff 1,100,000, so the 5-minute step rule
        // returns true. With a diff of 500,000, it returns true only after 1 hour (frequent check)
        // or 2 hours. Math.max lets a staged but unsaved report still throttle.
        if ((diff >= FLOW_STEP_BYTES &&
                now - Math.max(lastTime, lastReportTime) >= FIVE_MINUTES_MS) ||
                now - Math.max(lastTime, lastReportTime) >= timeThreshold) {
            lastReportTime = now;
            reportedFlow = flow;
            return true;
        }

        return false;
    }

    /**
     * Writes whatever the last true shouldReport staged; both values are 0 if none has been staged
     * since start.
     */
    public void saveReport() {
        MmSettings.putSecureLong(KEY_LAST_REPORT_TIME, lastReportTime);
        MmSettings.putSecureLong(KEY_LAST_REPORT_VALUE, reportedFlow);
    }

    private static class Holder {
        final static XFFlowMgr INSTANCE = new XFFlowMgr();
    }
}
