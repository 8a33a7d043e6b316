/*
 * Coordinates SIM recycling and recovery for the virtual SIM. startRecycle cancels any pending
 * RecycleService job and schedules a new one only if an IMSI is stored. recoverSim reads the
 * account status from MmAccountMgr and chooses a path: re-enable the virtual slot locally, ask the
 * server to enable the last IMSI, or stop recycling. Afterwards it may refresh the account. The
 * recycling and autoRecycle flags are kept in memory only; markRecycling sets them and
 * clearRecycling resets both together.
 */
package com.miui.mimobile.control;

import android.provider.MiuiSettings;
import android.text.TextUtils;

import com.miui.mimobile.model.MmAccountStatusInfo;
import com.miui.mimobile.service.RecycleService;
import com.miui.mimobile.utils.MmConstants;
import com.miui.virtualsim.base.VirtualSimApp;

import miui.telephony.SubscriptionManager;

public class MmRecycleMgr {
    private boolean recycling;
    private boolean autoRecycle;

    private static class Holder {
        static final MmRecycleMgr INSTANCE = new MmRecycleMgr();
    }

    public static MmRecycleMgr getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Cancelling first means that with no stored IMSI the call ends with nothing scheduled.
     */
    public void startRecycle(boolean force) {
        stopRecycle();
        if (!TextUtils.isEmpty(MmSimManager.getInstance().getImsi())) {
            RecycleService.scheduleRecycle(force);
        }
    }

    public void stopRecycle() {
        RecycleService.cancelRecycle();
    }

    /**
     * A null status does nothing, not even a refresh. With lastImsi set and imsiIsError 1, the
     * slot is re-enabled locally. Otherwise, when clientRecoveryStatus is NOT_RECOVERY, a single
     * enable request or a retrying one is sent, depending on simStatus; any other simStatus sends
     * nothing.
     */
    public void recoverSim(boolean keepRefreshState) {
        MmAccountStatusInfo statusInfo = MmAccountMgr.getInstance().getStatusInfo();
        int slotId;
        if (statusInfo != null) {
            String orignialImsi = statusInfo.getLastImsi();
            if (!TextUtils.isEmpty(orignialImsi)) {
                if (statusInfo.getImsiIsError() == 1) {
                    slotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
                    int dataSlotId = SubscriptionManager.getDefault().getDefaultDataSlotId();
                    // The flag passed is true only when the Mi SIM is active and the default data
                    // slot is the virtual slot. For example, virtual slot 1 with data on slot 0
                    // passes false.
                    if (MmSimManager.getInstance().isMiSimActive() && dataSlotId == slotId) {
                        MmSimManager.getInstance().enableSimForSlot(null, true, slotId);
                    } else {
                        MmSimManager.getInstance().enableSimForSlot(null, false, slotId);
                    }
                } else if (statusInfo.getClientRecoveryStatus() == MmConstants.ClientRecoveryStatus.NOT_RECOVERY) {
                    if (statusInfo.getSimStatus() == MmConstants.SimStatus.SIM_STATUS_ERCOVERYING) {
                        MmSimManager.getInstance().requestSimEnable(orignialImsi, true, null, statusInfo.getMmId());
                    } else if (statusInfo.getSimStatus() == MmConstants.SimStatus.SIM_STATUS_RECOVERY) {
                        MmSimManager.getInstance().requestSimEnableWithRetry(orignialImsi, true, null, statusInfo.getMmId(), true);
                    }
                }
            } else if (statusInfo.getClientRecoveryStatus() == MmConstants.ClientRecoveryStatus.RECOVERY) {
                // getInstance() returns this same singleton, so this is the recycle job cancel.
                getInstance().stopRecycle();
            }
            // Passing true for keepRefreshState skips the account refresh.
            if (!keepRefreshState && MmAccountMgr.getInstance().isAccountActive()) {
                MmAccountMgr.getInstance().refresh();
            }
        }
    }

    public boolean isRecycling() {
        return recycling;
    }

    public void markRecycling(boolean force) {
        recycling = true;
        // The force argument is stored as the autoRecycle flag read by isAutoRecycle.
        autoRecycle = force;
    }

    public void clearRecycling() {
        recycling = false;
        autoRecycle = false;
    }

    public boolean isAutoRecycle() {
        return autoRecycle;
    }
}
