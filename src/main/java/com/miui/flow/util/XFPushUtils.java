/*
 * Processes push messages for the signed-in account, whether shown, clicked or replayed through an
 * intent. Every entry point leads to handlePushMessage, which rejects messages whose mmId extra is
 * missing, non-numeric or not the current account's, counts a show or click event by message type,
 * and, for a shown cancel-account message, updates the SIM state, schedules a log upload, posts a
 * notification and broadcasts a subinfo cancel. The notification intent carries the message under
 * key_message, which handleIntent later reads to handle it again as a click.
 */
package com.miui.flow.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;

import com.miui.common.service.UploadLogService;
import com.miui.flow.XFConstant;
import com.miui.flow.account.XFAccountMgr;
import com.miui.flow.entry.XFRouterActivity;
import com.miui.flow.sim.XFSimMgr;
import com.miui.mimobile.utils.MmNotificationUtils;
import com.miui.virtualsim.base.VirtualSimApp;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.net.URISyntaxException;
import java.util.Map;

public final class XFPushUtils {
    private static final String TAG = XFConstant.Log.getLogTag(XFPushUtils.class);

    /**
     * Same as receivePushMessage: both take the show path.
     */
    public static void showPushMessage(Context context, MiPushMessage message) {
        handlePushMessage(context, message, false);
    }

    public static void clickPushMessage(Context context, MiPushMessage message) {
        handlePushMessage(context, message, true);
    }

    /**
     * Returns true only when the intent holds a message under key_message that passes the account
     * check; a replayed cancel-account message counts as a click, so it posts no second
     * notification.
     */
    public static boolean handleIntent(Context context, Intent intent) {
        if (intent.getExtras() != null && intent.getExtras().containsKey("key_message")) {
            MiPushMessage miPushMessage = (MiPushMessage) intent.getSerializableExtra("key_message");
            return handlePushMessage(context, miPushMessage, true);
        }
        return false;
    }

    /**
     * Clears any selector and URI-grant flags, then returns null if the intent resolves to a
     * non-exported activity of this app; an intent that resolves nowhere or to another app comes
     * back stripped but otherwise unchanged.
     */
    private static Intent restrictIntent(Context context, Intent intent) {
        intent.setSelector(null);
        intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        ActivityInfo info = intent.resolveActivityInfo(context.getPackageManager(), 0);
        if (info != null && context.getPackageName().equals(info.packageName) && !info.exported) {
            return null;
        }
        return intent;
    }

    private static String getExtraValue(Map<String, String> map, String key) {
        if (map.containsKey(key)) {
            return map.get(key);
        }
        return null;
    }

    /**
     * Returns true for any non-empty extra map with a matching mmId, even when no type is set;
     * false means the message was dropped.
     */
    private static boolean handlePushMessage(Context context, MiPushMessage message, boolean clicked) {
        if (message.getExtra() != null && message.getExtra().size() > 0) {
            Map<String, String> map = message.getExtra();

            String mmId = getExtraValue(map, PushKey.MM_ID);
            // isDigitsOnly admits digits alone, so a value such as "-1" is rejected here before
            // parsing.
            if (TextUtils.isEmpty(mmId) || !TextUtils.isDigitsOnly(mmId)) {
                return false;
            }
            // check mmId
            long pMmId = Long.parseLong(mmId);
            long curMmId = XFAccountMgr.getInstance().getMmId();
            // Only a message addressed to the current account id goes further.
            if (pMmId == -1 || pMmId != curMmId) {
                return false;
            }

            String type = getExtraValue(map, PushKey.TYPE);
            if (!TextUtils.isEmpty(type)) {
                Log.i(TAG, "pushMessage, mmId = " + pMmId + ", type = " + type);
                if (clicked) {
                    // Event names join a prefix and the type, e.g. a clicked "cancelAccount"
                    // message records "xf_click_message_cancelAccount".
                    XFMiStatHelper.recordCountEvent("xf_push_operator", "xf_click_message_" + type);
                } else {
                    XFMiStatHelper.recordCountEvent("xf_push_operator", "xf_show_message_" + type);
                }
            }

            // Cancel-account work runs only on the show path; a click just records its event and
            // returns true.
            if (PushType.CANCEL_ACCOUNT.equals(type) && !clicked) {
                String imsi = getExtraValue(map, PushKey.IMSI);
                if (!TextUtils.isEmpty(imsi)) {
                    XFSimMgr.getInstance().onAccountCancelled(imsi);
                }
                UploadLogService.schedule(VirtualSimApp.getInstance());

                String title = message.getTitle();
                String content = message.getContent();

                String intentUri = getExtraValue(map, PushKey.INTENT_URI);
                Intent intent = null;
                if (!TextUtils.isEmpty(intentUri)) {
                    try {
                        // A malformed, missing or rejected URI all end with the fallback
                        // XFRouterActivity intent below.
                        intent = restrictIntent(context, Intent.parseUri(intentUri, 0));
                    } catch (URISyntaxException ignored) {
                    }
                }
                if (intent == null) {
                    intent = new Intent(context, XFRouterActivity.class);
                }

                // show a notification that opens the intent
                intent.putExtra("key_message", message);
                MmNotificationUtils.showNotification(context, title, content, intent, 11000);

                // cancel subinfo
                String subMmId = getExtraValue(map, PushKey.SUB_MM_ID);
                if (!TextUtils.isEmpty(subMmId)) {
                    Log.d(TAG, "cancel subinfo: " + subMmId);
                    // The sub-account id is passed to receivers as a string extra on an
                    // application-wide broadcast.
                    Intent cancelIntent = new Intent("com.miui.virtualsim.flow.intent.action.CANCEL_SUBINFO");
                    cancelIntent.putExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID", subMmId);
                    VirtualSimApp.getInstance().sendBroadcast(cancelIntent);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * receive push message.
     *
     * @param context context
     * @param message message
     */
    public static void receivePushMessage(Context context, MiPushMessage message) {
        handlePushMessage(context, message, false);
    }

    /**
     * Keys looked up in the push message's extra map.
     */
    public static class PushKey {
        public static final String MM_ID = "mmId";
        public static final String IMSI = "imsi";
        public static final String TYPE = "type";
        public static final String SUB_TYPE = "subType";
        public static final String DATA = "data";
        public static final String INTENT_URI = "intent_uri";
        public static final String SUB_MM_ID = "subMmId";
    }

    public static class PushType {
        public static final String CANCEL_ACCOUNT = "cancelAccount";
    }
}
