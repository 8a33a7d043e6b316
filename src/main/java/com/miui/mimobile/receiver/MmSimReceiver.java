/*
 * Dispatches broadcasts by exact action string, and each branch drives one of the manager
 * singletons. The zero-point action halts by usage and refreshes usage a minute later. The
 * one-point action checks recycling. Turn off and turn on act only for the current account's MMID,
 * recovery re-enables a SIM by IMSI, and an uploaded flow total is checked against the halt limit.
 * Leak-money and force-verify prompts open MmDialogActivity, with buttons and actions described as
 * intent extras. showLeakDataDialog keeps an ImsiPrefs flag so the leak-data dialog opens once
 * while usage stays beyond the stage, and can open again only after the flag is reset.
 */
package com.miui.mimobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.common.thread.ThreadUtils;
import com.miui.flow.account.XFAccountSubInfo;
import com.miui.flow.pay.XFChargeActivity;
import com.miui.mimobile.control.FlowStageUtils;
import com.miui.mimobile.control.MmAccountMgr;
import com.miui.mimobile.control.MmFlowManager;
import com.miui.mimobile.control.MmHaltManager;
import com.miui.mimobile.control.MmSimManager;
import com.miui.mimobile.control.MmTariffDetailMgr;
import com.miui.mimobile.ui.MmDialogActivity;
import com.miui.mimobile.utils.ImsiPrefs;
import com.miui.mimobile.utils.LogUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.control.SecCenterFlowInfoMgr;

public class MmSimReceiver extends BroadcastReceiver {
    private static final String TAG = LogUtils.connectTag(MmSimReceiver.class);

    /**
     * setPackage limits resolution of the intent to components of this app's own package.
     */
    public static void restrictToOwnPackage(Intent intent) {
        intent.setPackage(VirtualSimApp.getInstance().getPackageName());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.miui.mimobile.action.ACTION_ZERO_POINT".equals(intent.getAction())) {
            String from = intent.getStringExtra("com.miui.mimobile.extra.FROM");
            if (!TextUtils.isEmpty(from)) {
                Log.d(TAG, "onReceive: ACTION_ZERO_POINT from " + from);
            }
            // The halt runs at once; the deferred refresh 60000 ms (one minute) later then
            // recomputes usage after the halt has taken effect.
            MmHaltManager.getInstance().haltByUsage(MmHaltManager.HALT_FROM_ZERO_POINT, true);
            ThreadUtils.executeDelayed(() -> refreshDataUsage(), 60000);
        } else if ("com.miui.mimobile.action.ACTION_ONE_POINT".equals(intent.getAction())) {
            String from = intent.getStringExtra("com.miui.mimobile.extra.FROM");
            if (!TextUtils.isEmpty(from)) {
                Log.d(TAG, "onReceive: ACTION_ONE_POINT from " + from);
            }
            MmSimManager.getInstance().checkRecycle();
        } else if ("com.miui.mimobile.action.ACTION_TURN_OFF".equals(intent.getAction())) {
            long mmId = intent.getLongExtra("com.miui.mimobile.extra.MMID", -1);
            // The -1 default plus the mmId > 0 check mean a missing extra never matches. A
            // notification for an account other than the current one does nothing.
            if (mmId > 0 && mmId == MmAccountMgr.getInstance().getMmId()) {
                MmHaltManager.getInstance().haltByUsage(MmHaltManager.HALT_FROM_NOTIFICATION, true);
            }
        } else if ("com.miui.mimobile.action.ACTION_TURN_ON".equals(intent.getAction())) {
            long mmId = intent.getLongExtra("com.miui.mimobile.extra.MMID", -1);
            if (mmId > 0 && mmId == MmAccountMgr.getInstance().getMmId()) {
                MmAccountMgr.getInstance().refresh();
            }
        } else if ("com.miui.mimobile.action.RECOVERY_SIMCARD".equals(intent.getAction())) {
            // Without an IMSI nothing happens, not even the network log upload.
            String imsi = intent.getStringExtra("com.miui.mimobile.extra.IMSI");
            if (TextUtils.isEmpty(imsi)) {
                return;
            }
            long mmId = intent.getLongExtra("com.miui.mimobile.extra.MMID", -1);
            // The log upload and the enable request both need a positive MMID; a missing MMID is
            // silently skipped.
            if (mmId > 0) {
                NetworkRequestMgr.getInstance().uploadNetworkLog(mmId);
                boolean firstSubScribe = intent.getBooleanExtra("com.miui.mimobile.extra.FLAG", false);
                Bundle param = intent.getBundleExtra("com.miui.mimobile.extra.BUNDLE");
                MmSimManager.getInstance().requestSimEnable(imsi, firstSubScribe, param, mmId);
            }
        } else if ("com.miui.mimobile.action.ACTION_FLOW_UPLOADED".equals(intent.getAction())) {
            // A missing total arrives as -1 and is passed unchanged to the halt check and the
            // dialog check.
            long mmTotal = intent.getLongExtra("com.miui.mimobile.extra.FLOW", -1);
            // The leak-data dialog and the delayed account refresh are considered only when
            // haltIfExceeded returns false.
            if (!MmHaltManager.getInstance().haltIfExceeded(mmTotal, MmHaltManager.HALT_FROM_UPLOAD_SUCCESS, true)) {
                showLeakDataDialog(context, mmTotal);
                boolean needDeduct = intent.getBooleanExtra("com.miui.mimobile.extra.FLAG", false);
                boolean refresh = intent.getBooleanExtra("com.miui.mimobile.extra.REFRESH", false);
                if (needDeduct || refresh) {
                    Log.d(TAG, "onReceive: ACTION_FLOW_UPLOADED refresh : deducting = " + needDeduct + ", refresh = " + refresh);
                    // A missing TIME extra gives 0, so the refresh is queued without delay.
                    int delayRefresh = intent.getIntExtra("com.miui.mimobile.extra.TIME", 0);
                    ThreadUtils.executeDelayed(() -> refreshAccount(), delayRefresh);
                }
            }
            // Saved on every upload, whatever the halt result.
            MmSimManager.getInstance().saveActiveTime();
        } else if ("com.miui.mimobile.action.LEAK_MONEY".equals(intent.getAction())) {
            XFAccountSubInfo subInfo = MmAccountMgr.getInstance().getSubInfo();
            // The dialog needs the sub-account's MMID, so without sub info no prompt is shown.
            if (subInfo != null) {
                Intent leakMoneyDialog = new Intent(context, MmDialogActivity.class);
                leakMoneyDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                leakMoneyDialog.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.mm_dialog_leakMoney_title));
                leakMoneyDialog.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.mm_dialog_leakMoney_message));
                leakMoneyDialog.putExtra("com.miui.mimobile.extra.DIALOG_POSITIVE_TITLE", context.getString(R.string.mm_dialog_action_recharge));
                leakMoneyDialog.putExtra("com.miui.mimobile.extra.DIALOG_POSITIVE_ACTION", XFChargeActivity.class.getName());
                // The action type tells MmDialogActivity that the positive action string is an
                // activity class name, here the recharge screen.
                leakMoneyDialog.putExtra("com.miui.mimobile.extra.DIALOG_POSITIVE_ACTION_TYPE", MmDialogActivity.ACTION_TYPE_CLASS_NAME);
                leakMoneyDialog.putExtra("com.miui.mimobile.extra.DIALOG_NEGATIVE_TITLE", context.getString(R.string.mm_dialog_action_refuse));
                // Not cancelable, so the user must press one of the two buttons.
                leakMoneyDialog.putExtra("com.miui.mimobile.extra.DIALOG_CANCELABLE", false);
                Bundle param = intent.getBundleExtra("com.miui.mimobile.extra.BUNDLE");
                // A caller-supplied bundle is reused and extended; otherwise a fresh one carries
                // only the sub MMID.
                if (param == null) {
                    param = new Bundle();
                }
                param.putString("com.miui.virtualsim.flow.intent.extra.SUBMMID", subInfo.getSubMmId());
                leakMoneyDialog.putExtra("com.miui.mimobile.extra.BUNDLE", param);
                context.startActivity(leakMoneyDialog);
            }
        } else if ("com.miui.mimobile.action.FORCE_VERIFY".equals(intent.getAction())) {
            Log.i(TAG, "show force verify dialog");
            Intent forceVerifyDialog = new Intent(context, MmDialogActivity.class);
            // The right button and action map to the positive side and the left ones to the
            // negative side; no action types are set in this branch.
            Bundle bundle = intent.getBundleExtra("com.miui.mimobile.extra.BUNDLE");
            forceVerifyDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            forceVerifyDialog.putExtra(Intent.EXTRA_TITLE, bundle.getString("title"));
            forceVerifyDialog.putExtra(Intent.EXTRA_TEXT, bundle.getString("message"));
            forceVerifyDialog.putExtra("com.miui.mimobile.extra.DIALOG_POSITIVE_TITLE", bundle.getString("rightButton"));
            forceVerifyDialog.putExtra("com.miui.mimobile.extra.DIALOG_POSITIVE_ACTION", bundle.getString("rightAction"));
            forceVerifyDialog.putExtra("com.miui.mimobile.extra.DIALOG_NEGATIVE_TITLE", bundle.getString("leftButton"));
            forceVerifyDialog.putExtra("com.miui.mimobile.extra.DIALOG_NEGATIVE_ACTION", bundle.getString("leftAction"));
            forceVerifyDialog.putExtra("com.miui.mimobile.extra.DIALOG_CANCELABLE", false);
            context.startActivity(forceVerifyDialog);
        }
    }

    /**
     * Account status is refreshed first. Usage is computed and pushed to SecCenterFlowInfoMgr only
     * while the SIM is active.
     */
    private static void refreshDataUsage() {
        MmAccountMgr.getInstance().refreshStatus();
        if (MmSimManager.getInstance().isMiSimActive()) {
            long dataUsage = MmFlowManager.getInstance().computeDataUsage(false);
            //控制器流量已使用更新
            Log.d(TAG, "update dataUsage " + dataUsage);
            SecCenterFlowInfoMgr.getInstance().updateDataUsage(dataUsage);
        }
    }

    private static void refreshAccount() {
        MmAccountMgr.getInstance().refresh();
    }

    /**
     * The threshold is 1024 * 1024 * 50 = 52,428,800 bytes (50 MiB), passed with the global
     * out-flow stage to isBeyondStage.
     */
    public static void showLeakDataDialog(Context context, long totalData) {
        long outFlowStageGlobal = FlowStageUtils.getOutFlowStage();
        if (!FlowStageUtils.isBeyondStage(totalData, outFlowStageGlobal, 1024 * 1024 * 50)) {
            // The shown flag is cleared only once tariff detail is known, which re-arms the dialog
            // for the next time usage goes beyond the stage.
            if (MmTariffDetailMgr.getInstance().getTariffDetail() != null) {
                ImsiPrefs.putBoolean("mm_show_leak_data_dialog", false);
            }
            return;
        }
        // Already shown and not yet cleared, so repeated uploads do not reopen it.
        if (ImsiPrefs.getBoolean("mm_show_leak_data_dialog", false)) return;
        XFAccountSubInfo subInfo = MmAccountMgr.getInstance().getSubInfo();
        if (subInfo != null) {
            // The flag is set before the activity starts. When sub info is null the flag stays
            // unchanged, so a later upload can try again.
            ImsiPrefs.putBoolean("mm_show_leak_data_dialog", true);
            Intent leakDataDialog = new Intent(context, MmDialogActivity.class);
            leakDataDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            leakDataDialog.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.mm_dialog_leakData_title));
            leakDataDialog.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.mm_dialog_leakData_message));
            leakDataDialog.putExtra("com.miui.mimobile.extra.DIALOG_POSITIVE_TITLE", context.getString(R.string.mm_dialog_action_recharge));
            leakDataDialog.putExtra("com.miui.mimobile.extra.DIALOG_POSITIVE_ACTION", XFChargeActivity.class.getName());
            leakDataDialog.putExtra("com.miui.mimobile.extra.DIALOG_POSITIVE_ACTION_TYPE", MmDialogActivity.ACTION_TYPE_CLASS_NAME);
            Bundle bundle = new Bundle();
            bundle.putString("com.miui.virtualsim.flow.intent.extra.SUBMMID", subInfo.getSubMmId());
            leakDataDialog.putExtra("com.miui.mimobile.extra.BUNDLE", bundle);
            leakDataDialog.putExtra("com.miui.mimobile.extra.DIALOG_NEGATIVE_TITLE", context.getString(R.string.mm_dialog_action_disable));
            // The negative button is typed for the SIM, so pressing it sends the disable action
            // instead of opening a class.
            leakDataDialog.putExtra("com.miui.mimobile.extra.DIALOG_NEGATIVE_ACTION_TYPE", MmDialogActivity.ACTION_TYPE_MISIM);
            leakDataDialog.putExtra("com.miui.mimobile.extra.DIALOG_NEGATIVE_ACTION", "com.miui.mimobile.extra.DIALOG_ACTION_DISABLE");
            context.startActivity(leakDataDialog);
        }
    }
}
