/*
 * Decides whether the virtual SIM must be halted because its data is used up, and carries out the
 * halt. haltIfExceeded checks usage from MmFlowManager through MmCalculateUtils; in sync mode it
 * can upload the network log and ask the server whether the order is finished, halting on a
 * positive answer or, if the request fails, on the local result. performHalt disables an active
 * SIM and shows a recharge dialog, or posts a notification when the SIM is inactive, then marks
 * the account halted. The source constants set the dialog delay and whether the zero point service
 * is started.
 */
package com.miui.mimobile.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request.Method;
import com.miui.common.thread.ThreadUtils;
import com.miui.flow.account.XFAccountSubInfo;
import com.miui.flow.entry.XFRouterActivity;
import com.miui.flow.pay.XFChargeActivity;
import com.miui.mimobile.model.MmAccountBalanceInfo;
import com.miui.mimobile.ui.MmDialogActivity;
import com.miui.mimobile.utils.ApiUrls;
import com.miui.mimobile.utils.LogUtils;
import com.miui.mimobile.utils.MmConstants;
import com.miui.mimobile.utils.MmNotificationUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.utils.LogUtil;
import com.miui.virtualsim.utils.TrustedTimeUtils;
import com.miui.virtualsim.utils.UserPreferenceManager;

import org.json.JSONObject;

public class MmHaltManager {
    /**
     * Source codes; describeHaltReason maps them to log labels, and any other value logs as
     * unKnown.
     */
    public static final int HALT_FROM_APP = 2;
    public static final int HALT_FROM_NOTIFICATION = 4;
    public static final int HALT_FROM_REBOOT = 3;
    public static final int HALT_FROM_UPLOAD_SUCCESS = 1;
    public static final int HALT_FROM_ZERO_POINT = 5;
    private static final String TAG = LogUtils.connectTag(MmHaltManager.class);

    public static MmHaltManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final MmHaltManager INSTANCE = new MmHaltManager();
    }

    private MmHaltManager() {
        TrustedTimeUtils.getInstance();
    }

    /**
     * Non-sync form: it only reports whether usage is over the threshold and never sends a request
     * or halts.
     */
    public boolean halt(int source) {
        return haltByUsage(source, false);
    }

    public boolean haltByUsage(int source, boolean isSync) {
        long flowUsed = MmFlowManager.getInstance().getDataUsage();
        return haltIfExceeded(flowUsed, source, isSync);
    }

    /**
     * Returns false at once without an IMSI. The result is the local check with threshold 0, fixed
     * before the server replies, so it can differ from the later halt decision.
     */
    public boolean haltIfExceeded(long flowUsed, int source, boolean isSync) {
        MmAccountUtils.init();

        String imsi = MmSimManager.getInstance().getImsi();
        if (TextUtils.isEmpty(imsi)) {
            return false;
        }

        boolean isCrossDay = MmCalculateUtils.isCrossDay();
        boolean overThreshold = MmCalculateUtils.calculateUsedOff(flowUsed, isCrossDay, 0);

        if (isSync) {
            long finishThreshold = MmSimManager.getInstance().getFlowFinishThreshold();
            // Notification-triggered calls always query the server; others only once usage passes
            // the finish threshold.
            if (source == HALT_FROM_NOTIFICATION
                    || MmCalculateUtils.calculateUsedOff(flowUsed, isCrossDay, finishThreshold)) {
                long mmId = MmAccountUtils.getMmId();
                NetworkRequestMgr.getInstance().uploadNetworkLog(mmId);
                CustomRequestMgr.send(
                        Method.POST,
                        ApiUrls.QUERY_FLOW_FINISH,
                        false,
                        response -> handleHaltResponse(source, response),
                        (code, message, data) -> onHaltResult(overThreshold, source, code, message, data),
                        null);
            }

            // Reboot and zero point sources start the zero point service whether or not the query
            // was sent.
            if (source == HALT_FROM_REBOOT || source == HALT_FROM_ZERO_POINT) {
                MmSimManager.getInstance().startZeroPointService();
            }
        }

        return overThreshold;
    }

    /**
     * Only isFinish == 1 halts; any other successful answer leaves the SIM running.
     */
    private void handleHaltResponse(int source, JSONObject response) {
        boolean isFinished = response.optInt("isFinish") == 1;
        if (isFinished) {
            performHalt(source);
        }
    }

    /**
     * When the query fails, the local over-threshold result computed before sending decides
     * instead.
     */
    private void onHaltResult(boolean overThreshold, int source, int code, String message, JSONObject data) {
        if (overThreshold) {
            performHalt(source);
        }
    }

    /**
     * Both branches end by setting the status to HALT, which does nothing if MmAccountMgr has no
     * cached status. The close reason is saved before the SIM is disabled.
     */
    public void performHalt(int source) {
        Log.d(TAG, "halt : from = " + describeHaltReason(source));
        LogUtil.writeLog(MmAccountMgr.getInstance().getMmId(),
                "type_network_log", "order_finished", null);
        if (MmSimManager.getInstance().isMiSimActive()) {
            UserPreferenceManager.saveAutoCloseSimType(
                    MmSimManager.getInstance().getImsi(),
                    "order_finished"
            );
            MmSimManager.getInstance().startEnableChecked(null, false);
            scheduleHaltDialog(source);
        } else {
            Context context = VirtualSimApp.getInstance();
            String title = context.getString(R.string.mm_dialog_turnoff_title);
            String message = context.getString(R.string.mm_dialog_turnoff_message);
            Intent intent = new Intent(context, XFRouterActivity.class);
            MmNotificationUtils.showNotification(context, title, message, intent, 10011);
        }
        MmAccountMgr.getInstance().setStatus(MmConstants.AccountStatus.ACCOUNT_STATUS_HALT);
    }

    private void scheduleHaltDialog(int source) {
        // App-triggered halts wait 1000 ms before the dialog; without sub info no dialog is shown
        // at all.
        int delay = source == HALT_FROM_APP ? 1000 : 0;
        XFAccountSubInfo subInfo = MmAccountMgr.getInstance().getSubInfo();
        if (subInfo != null) {
            ThreadUtils.postDelayed(() -> showHaltDialog(subInfo), delay);
        }
    }

    /**
     * With a positive daily use amount the dialog shows the used-off text with a refuse button,
     * otherwise the turned-off text with a got-it button. Recharge always opens XFChargeActivity
     * with the subMmId in a bundle, and the dialog cannot be cancelled.
     */
    private static void showHaltDialog(XFAccountSubInfo subInfo) {
        Intent intent = new Intent(VirtualSimApp.getInstance(), MmDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context = VirtualSimApp.getInstance();

        MmAccountBalanceInfo balanceInfo = MmAccountMgr.getInstance().getBalanceInfo();
        if (balanceInfo != null && balanceInfo.getUseAmountForDay() > 0) {
            intent.putExtra(
                    Intent.EXTRA_TITLE,
                    context.getString(R.string.mm_dialog_usedoff_title)
            );
            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    context.getString(R.string.mm_dialog_usedoff_message)
            );
            intent.putExtra(
                    "com.miui.mimobile.extra.DIALOG_NEGATIVE_TITLE",
                    context.getString(R.string.mm_dialog_action_refuse)
            );
        } else {
            intent.putExtra(
                    Intent.EXTRA_TITLE,
                    context.getString(R.string.mm_dialog_turnoff_title)
            );
            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    context.getString(R.string.mm_dialog_turnoff_message)
            );
            intent.putExtra(
                    "com.miui.mimobile.extra.DIALOG_NEGATIVE_TITLE",
                    context.getString(R.string.i_got_it)
            );
        }

        intent.putExtra(
                "com.miui.mimobile.extra.DIALOG_POSITIVE_TITLE",
                VirtualSimApp.getInstance().getString(R.string.mm_dialog_action_recharge)
        );
        intent.putExtra(
                "com.miui.mimobile.extra.DIALOG_POSITIVE_ACTION",
                XFChargeActivity.class.getName()
        );
        intent.putExtra(
                "com.miui.mimobile.extra.DIALOG_POSITIVE_ACTION_TYPE",
                2
        );

        Bundle extras = new Bundle();
        extras.putString("com.miui.virtualsim.flow.intent.extra.SUBMMID", subInfo.getSubMmId());
        intent.putExtra("com.miui.mimobile.extra.BUNDLE", extras);
        intent.putExtra("com.miui.mimobile.extra.DIALOG_CANCELABLE", false);

        VirtualSimApp.getInstance().startActivity(intent);
    }

    private String describeHaltReason(int source) {
        if (source == HALT_FROM_UPLOAD_SUCCESS) {
            return "UPLOAD_SUCCESS";
        } else if (source == HALT_FROM_ZERO_POINT) {
            return "ZERO_POINT_BROADCAST";
        } else if (source == HALT_FROM_REBOOT) {
            return "reboot";
        } else if (source == HALT_FROM_NOTIFICATION) {
            return "noti";
        } else if (source == HALT_FROM_APP) {
            return "app";
        } else {
            return "unKnown";
        }
    }
}
