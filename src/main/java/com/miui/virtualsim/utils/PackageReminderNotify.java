/*
 * Decides whether to remind the user to buy the current virtual SIM traffic package again, and
 * posts that reminder at most once per SIM info id. The singleton reads the virtual SIM IMSI and
 * its current order once, on the first getInstance call. Each checkReminder call then tests that
 * stored order: limited-traffic packages by remaining traffic, and other packages by traffic when
 * they have a total, otherwise by time left.
 */
package com.miui.virtualsim.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MiuiSettings;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.datastatistic.StatisticTrafficUtils;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.receiver.QueryNetworkReceiver;

public class PackageReminderNotify {
    private PurchasedTrafficPackageInfo purchasedPackageInfo;
    private String imsi;
    /**
     * Runs once through the holder, so the IMSI and order are not re-read afterwards.
     */
    private PackageReminderNotify() {
        imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        purchasedPackageInfo =
                PurchasedTrafficPackageList.getCurrentOrderByImsi(imsi);
    }

    /**
     * True when under a fifth of the total remains, with usage counted from the package's use
     * start time. For example, a total of 1000 and usage of 850 after dividing by 1000 leaves 150,
     * which is below 200.
     */
    private boolean isAlmostExhausted() {
        long usedTrafficTime = StatisticTrafficUtils.getDataUsageByFromToNow(
                imsi, purchasedPackageInfo.getUseStartTime())/1000;
        long totalTrafficTime = purchasedPackageInfo.getTotalTraffic();
        long remainTrafficTime = totalTrafficTime - usedTrafficTime;
        // Less than a fifth of the package is left
        return remainTrafficTime < totalTrafficTime / 5 ;
    }

    private void sendReminder(String almostType) {
        // After the notification is shown the per-SIM flag is set, so later calls of either
        // reminder type send nothing for that id.
        if(!UserPreferenceManager.isRepurchaseNotification(purchasedPackageInfo.getSimInfoId())) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("productid://purchase?areaId=" + purchasedPackageInfo.getAreaId()));
            QueryNetworkReceiver.showPurchasedAgainNotification(
                    VirtualSimApp.getInstance(), intent, almostType);
            UserPreferenceManager.setRepurchaseNotification(purchasedPackageInfo.getSimInfoId(), true);
        }
    }

    public static PackageReminderNotify getInstance() {

        return PackageReminderNotify.Holder.instance;
    }
    private static class Holder {
        static final PackageReminderNotify instance = new PackageReminderNotify();
    }

    public void checkReminder() {
        if (purchasedPackageInfo == null) {
            Log.i("VS-PackageReminderNotify", "purchasedTrafficPackageInfo ==null ");
            return;
        }
        if ("limitTrafficPackage".equals(purchasedPackageInfo.getProductType())) {
            if (isAlmostExhausted()) {
                sendReminder("almostExhaust");
            }
        } else {
            long remainTime = purchasedPackageInfo.getUseEndTime()
                    - TrustedTimeUtils.getInstance().getTrustedTimeMillis();
            // Whole days are truncated toward zero. 5,400,000 ms left gives 0 days and 1 hour, so
            // the overtime reminder fires; -1,000,000 ms also gives 0 days and 0 hours and fires,
            // while -90,000,000 gives -1 days and does not.
            int days = (int) (remainTime / 86400000L);
            if (purchasedPackageInfo.getTotalTraffic() != 0 && isAlmostExhausted()) {
                sendReminder("almostExhaust");
            } else if (days == 0) {
                int hour = (int) (remainTime / 3600000L);
                if (hour < 2 ) {
                    sendReminder("almostOvertime");
                }
            }
        }
    }
}
