package com.miui.virtualsim.utils;

import android.content.Context;
import android.util.Pair;

import com.miui.virtualsim.R;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;

/**
 * What is left of a bought package, as numbers and as the texts the home page shows, and whether
 * it is time to suggest buying more. The rules match PackageReminderNotify's: a traffic package
 * is nearly used up below a fifth of its traffic, any package is nearly over under two hours.
 */
public class PackageTextUtils {
    private static final String LIMIT_TRAFFIC_PACKAGE = "limitTrafficPackage";
    private static final long ONE_MINUTE = 60000L;
    private static final long ONE_HOUR = 3600000L;
    private static final long ONE_DAY = 86400000L;

    /**
     * KB left: the server's count less what this phone used since the server counted, computed
     * as the order list does.
     */
    public static long getRemainingTraffic(PurchasedTrafficPackageInfo info) {
        long remainTraffic = info.getRemainTraffic();
        long totalTraffic = info.getTotalTraffic();
        long usedTraffic = info.getDataUsage() / 1024;
        if (totalTraffic == 0 || remainTraffic != totalTraffic) {
            return totalTraffic - usedTraffic + SimInfoUtils.getSimExtraFlow(info.getSimInfoId());
        }
        return remainTraffic - usedTraffic;
    }

    /**
     * The traffic left as number and unit, e.g. ("1.5", "GB"); nothing left reads 0.
     */
    public static Pair<String, String> getUsageTexts(PurchasedTrafficPackageInfo info) {
        return CommonUtil.formatRemainTrafficSize(Math.max(0, getRemainingTraffic(info)));
    }

    public static String getResidualFlowText(PurchasedTrafficPackageInfo info) {
        Pair<String, String> texts = getUsageTexts(info);
        return texts.first + texts.second;
    }

    /**
     * Milliseconds left: to the end of use once the package started, else the server's count.
     */
    private static long getRemainingTime(PurchasedTrafficPackageInfo info) {
        if (info.getUseEndTime() > 0) {
            return Math.max(0, info.getUseEndTime() - TrustedTimeUtils.getInstance().getTrustedTimeMillis());
        }
        return Math.max(0, info.getRemainTimeLong());
    }

    /**
     * Days and hours, hours alone, or minutes alone, as the order list words them.
     */
    public static String getResidualTimeText(PurchasedTrafficPackageInfo info, Context context) {
        long remainTime = getRemainingTime(info);
        int days = (int) (remainTime / ONE_DAY);
        if (days > 0) {
            int hours = (int) ((remainTime % ONE_DAY) / ONE_HOUR);
            if (hours == 0) {
                return context.getString(R.string.residual_time_description4, days);
            }
            return context.getString(R.string.residual_time_description, String.valueOf(days), String.valueOf(hours));
        }
        int hours = (int) (remainTime / ONE_HOUR);
        if (hours > 0) {
            return context.getString(R.string.residual_time_description2, hours);
        }
        return context.getString(R.string.residual_time_description3, (int) (remainTime / ONE_MINUTE));
    }

    public static boolean shouldShowFlowTip(PurchasedTrafficPackageInfo info) {
        return LIMIT_TRAFFIC_PACKAGE.equals(info.getProductType()) && info.getTotalTraffic() > 0
                && getRemainingTraffic(info) < info.getTotalTraffic() / 5;
    }

    public static boolean shouldShowTimeTip(PurchasedTrafficPackageInfo info) {
        return info.getUseEndTime() > 0 && getRemainingTime(info) < 2 * ONE_HOUR;
    }
}
