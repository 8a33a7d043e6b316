/*
 * Turns push messages addressed to the current account into in-app broadcasts, a WorkManager job
 * or account updates, and registers the account name as a push alias. onMessageReceived,
 * onMessageArrived, onMessageClicked and handleIntentMessage all end in dispatchMessage with a
 * click flag, true for clicks and intents carrying "key_message". A message is acted on only when
 * its mmId extra is all digits and equals the account's own mmId; the type extra then picks one
 * action, and every type except verify acts only when the message was not clicked.
 */
package com.miui.mimobile.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.miui.common.thread.ThreadUtils;
import com.miui.flow.worker.XFRefreshAccountSubInfoWorker;
import com.miui.mimobile.control.MmAccountMgr;
import com.miui.mimobile.control.MmSimManager;
import com.miui.mimobile.receiver.MmSimReceiver;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.SimTaskRunner;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;
import java.util.Map;

public final class MmPushUtils {

    /**
     * Keys looked up in the push message's extras map.
     */
    public static class MmPushKey {
        public static final String type = "type";
        public static final String subType = "subType";
        public static final String mmId = "mmId";
        public static final String imsi = "imsi";

        public static final String data = "data";
    }

    /**
     * Values of the type extra that dispatchMessage matches; any other value is accepted but
     * triggers nothing.
     */
    public static class MmPushType {
        public static final String leakBalance = "mm_leakBalance";
        public static final String turnOff = "mm_turnOff";
        public static final String turnOn = "mm_turnOn";
        public static final String recoverySimCard = "mm_recoverySimCard";
        public static final String refund = "mm_refund";
        public static final String verify = "mm_verify";
        public static final String imsiIsErrorNotice = "mm_imsi_is_error_notice";

    }


    /**
     * Evaluates to "mmm_c_MmPushUtils".
     */
    private static final String tag = LogUtils.connectTag(MmPushUtils.class);

    public static void onMessageReceived(Context context, MiPushMessage message) {
        // Handled the same as onMessageArrived, as an unclicked message.
        dispatchMessage(context, message, false);
    }

    public static void onMessageClicked(Context context, MiPushMessage message) {
        dispatchMessage(context, message, true);
    }

    /**
     * 设置小米推送别名
     */
    public static void syncAlias() {
        // Does nothing when no account name is found for "misim".
        String accountName = VirtualSimAccountManager.getInstance().getAccountNameFor("misim");
        if (!TextUtils.isEmpty(accountName)) {
            String alias = NetworkUtils2.getAccountId(VirtualSimApp.getInstance(), accountName);
            //只有当新申请的别名和之前申请的不一样的时候才申请别名
            List<String> list = MiPushClient.getAllAlias(VirtualSimApp.getInstance());
            // A null alias list is treated as having no alias yet.
            if (list == null || !list.contains(alias)) {
                MiPushClient.setAlias(VirtualSimApp.getInstance(), alias, null);
            }
        }
    }

    public static boolean handleIntentMessage(Context context, Intent intent) {
        // The message is read from the "key_message" serializable extra, the same key name
        // dispatchMessage uses inside the bundles it attaches; such intents are always handled as
        // clicks.
        if (intent.getExtras() != null && intent.getExtras().containsKey("key_message")) {
            return dispatchMessage(context, (MiPushMessage) intent.getSerializableExtra("key_message"), true);
        }
        return false;
    }

    public static void onMessageArrived(Context context, MiPushMessage message) {
        dispatchMessage(context, message, false);
    }


    private static String getExtraValue(Map<String, String> data, String key) {
        // Returns null for a missing key as well as for a key mapped to null.
        if (data.containsKey(key)) {
            return data.get(key);
        }
        return null;
    }

    private static boolean dispatchMessage(Context context, MiPushMessage message, boolean click) {

        // Messages with no extras return false at once.
        if (message.getExtra() != null && message.getExtra().size() > 0) {

            Map<String, String> data = message.getExtra();
            String mmIdStr = getExtraValue(data, MmPushKey.mmId);
            // isDigitsOnly rejects signs, so a negative or malformed mmId never reaches parseLong;
            // e.g. mmId "123" with an account mmId of 123 and type "mm_turnOn", unclicked, sends
            // the turnOn broadcast with mmId 123 and returns true, while a click sends nothing but
            // still returns true.
            if (!TextUtils.isEmpty(mmIdStr) && TextUtils.isDigitsOnly(mmIdStr)) {
                long mmId = Long.parseLong(mmIdStr);
                long myMmId = MmAccountMgr.getInstance().getMmId();
                if (mmId >= 0 && mmId == myMmId) {
                    String type = getExtraValue(data, MmPushKey.type);
                    if (!TextUtils.isEmpty(type)) {
                        Log.i(tag, "pushMessage, mmId = " + mmId + ", type = " + type);
                    }
                    if (MmPushType.leakBalance.equals(type)) {//余额不足
                        if (!click) {
                            // subType为1时弹窗
                            boolean showDialog = Integer.parseInt(getExtraValue(data, MmPushKey.subType)) == 1;
                            Log.i(tag, "pushMessage, showDialog = " + showDialog);
                            if (showDialog) {
                                Intent leakIntent = new Intent(MmConstants.MiSimActions.leakMoney);
                                MmSimReceiver.restrictToOwnPackage(leakIntent);
                                Bundle bundle = new Bundle();
                                // The whole message is passed along in a bundle under
                                // MiSimExtras.bundle, unlike the turn-on and turn-off cases, which
                                // send only mmId.
                                bundle.putSerializable("key_message", message);
                                leakIntent.putExtra(MmConstants.MiSimExtras.bundle, bundle);
                                context.sendBroadcast(leakIntent);
                            }
                        }
                    } else if (MmPushType.turnOff.equals(type)) {//停机
                        if (!click) {
                            Intent turnOffIntent = new Intent(MmConstants.MiSimActions.turnOff);
                            MmSimReceiver.restrictToOwnPackage(turnOffIntent);
                            turnOffIntent.putExtra(MmConstants.MiSimExtras.mmId, mmId);
                            context.sendBroadcast(turnOffIntent);
                        }
                    } else if (MmPushType.turnOn.equals(type)) {//复机
                        if (!click) {
                            Intent turnOnIntent = new Intent(MmConstants.MiSimActions.turnOn);
                            MmSimReceiver.restrictToOwnPackage(turnOnIntent);
                            turnOnIntent.putExtra(MmConstants.MiSimExtras.mmId, mmId);
                            context.sendBroadcast(turnOnIntent);
                        }
                    } else if (MmPushType.refund.equals(type)) {
                        if (!click) {
                            Intent unsubscribeIntent = new Intent(MmConstants.MiSimActions.refund);
                            MmSimReceiver.restrictToOwnPackage(unsubscribeIntent);
                            unsubscribeIntent.putExtra(MmConstants.MiSimExtras.mmId, mmId);

                            // Refund carries mmId twice: as a long under the mmId extra and as a
                            // decimal string under the SUBMMID key.
                            String subMmId = Long.toString(mmId);
                            unsubscribeIntent.putExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID", subMmId);
                            context.sendBroadcast(unsubscribeIntent);
                        }
                    } else if (MmPushType.recoverySimCard.equals(type)) {//恢复卡状态
                        if (!click) {
                            Intent recoveryIntent = new Intent(MmConstants.MiSimActions.recoverySimCard);
                            MmSimReceiver.restrictToOwnPackage(recoveryIntent);
                            recoveryIntent.putExtra(MmConstants.MiSimExtras.mmId, mmId);
                            String imsi = getExtraValue(data, MmPushKey.imsi);
                            recoveryIntent.putExtra(MmConstants.MiSimExtras.imsi, imsi);
                            // Any subType other than 0 makes the recovery forced, e.g. "2" gives
                            // force = true.
                            boolean force = Integer.parseInt(getExtraValue(data, MmPushKey.subType)) != 0;

                            // The IMSI is masked only for the log; the intent gets the unmasked
                            // value.
                            Log.i(tag, "pushMessage, imsi = " + SimTaskRunner.maskImsi(imsi) + ", force = " + force);
                            recoveryIntent.putExtra(MmConstants.MiSimExtras.flag, force);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("key_message", message);
                            recoveryIntent.putExtra(MmConstants.MiSimExtras.bundle, bundle);
                            context.sendBroadcast(recoveryIntent);
                        }
                    } else if (MmPushType.verify.equals(type)) {//需要强制验证
                        // Unlike the other types, the force-verify flag and account refresh happen
                        // for clicks too; only the broadcast needs an unclicked message.
                        MmAccountMgr.getInstance().setForceVerifyEnable(1);
                        MmAccountMgr.getInstance().refreshAccount();
                        if (!click) {
                            try {
                                // The broadcast is posted with a delay of 1000 rather than sent
                                // inline, and the catch keeps a posting failure from escaping
                                // dispatchMessage; data is the message's extras map, read when the
                                // task runs.
                                ThreadUtils.postDelayed(() ->
                                        sendForceVerifyBroadcast(data, context), 1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else if (MmPushType.imsiIsErrorNotice.equals(type)) {//imsi异常推送, 刷新账号信息
                        if (!click) {

                            // mmId goes in as a decimal string under the same SUBMMID key the
                            // refund broadcast uses, for a one-time request with no constraints.
                            Data refreshSubInfoData = new Data.Builder()
                                    .putString("com.miui.virtualsim.flow.intent.extra.SUBMMID", Long.toString(mmId)).build();
                            OneTimeWorkRequest refreshRequest = new OneTimeWorkRequest.Builder(XFRefreshAccountSubInfoWorker.class)
                                    .setInputData(refreshSubInfoData).build();
                            WorkManager.getInstance(context).enqueue(refreshRequest);
                        }
                    }
                    // True means the message belonged to this account, whether or not its type
                    // matched a branch.
                    return true;
                }
            }
        }
        return false;
    }

    private static void sendForceVerifyBroadcast(Map<String, String> data, Context context) {
        // Both checks run when the delayed task executes, not when the push arrived, and nothing
        // is sent unless both pass.
        if (MmSimManager.getInstance().isMiSimActive() && !MmAccountMgr.getInstance().isVerified()) {
            MmSimManager.getInstance().startEnableChecked(null, false);
            Intent forceIntent = new Intent(MmConstants.MiSimActions.forceVerify);
            MmSimReceiver.restrictToOwnPackage(forceIntent);
            Bundle bundle = new Bundle();
            // Absent dialog extras are stored as null in the bundle.
            bundle.putString("title", getExtraValue(data, "forceVerifyDialogTitle"));
            bundle.putString("message", getExtraValue(data, "forceVerifyDialogMessage"));
            bundle.putString("leftButton", getExtraValue(data, "forceVerifyDialogLeftButton"));
            bundle.putString("leftAction", getExtraValue(data, "forceVerifyDialogLeftButtonJump"));
            bundle.putString("rightButton", getExtraValue(data, "forceVerifyDialogRightButton"));
            bundle.putString("rightAction", getExtraValue(data, "forceVerifyDialogRightButtonJump"));
            forceIntent.putExtra(MmConstants.MiSimExtras.bundle, bundle);
            context.sendBroadcast(forceIntent);
        }
    }
}
