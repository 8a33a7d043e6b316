package com.miui.virtualsim.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.xiaomi.market.sdk.UpdateResponse;

import org.json.JSONObject;

/**
 * Opens system-style dialogs from anywhere in the app, including services and receivers. Each one
 * starts DialogPageActivity in a new task with the dialog's type, texts and the data its buttons
 * act on.
 */
public class DialogActivity {
    private static final String KEY_PUSH = "key_push";
    private static final String KEY_AUTO_START = "key_auto_start";
    private static final String KEY_AIR_MODE = "key_air_mode";
    private static final String KEY_IMSI = "imsi";
    private static final String KEY_SLOTID = "slotId";
    /**
     * Update type 3 is a required update; any other type is a recommended one.
     */
    private static final int UPDATE_TYPE_FORCE = 3;

    private static Intent getIntent() {
        Intent intent = new Intent(VirtualSimApp.getInstance(), DialogPageActivity.class);
        // Callers may be services or receivers, so the page starts in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static void start(Intent intent) {
        VirtualSimApp.getInstance().startActivity(intent);
    }

    /**
     * Offers the newer version that the store reported. The update button opens the app's store
     * page; a required update cannot be dismissed by tapping outside.
     */
    public static void showUpdateDialog(int updateType, UpdateResponse response, String businessName) {
        Context context = VirtualSimApp.getInstance();
        Intent intent = getIntent();
        boolean force = updateType == UPDATE_TYPE_FORCE;
        intent.putExtra(DialogPageActivity.DIALOG_TYPE, KEY_PUSH);
        intent.putExtra(DialogPageActivity.DIALOG_TITLE, context.getString(R.string.update_dialog_title));
        intent.putExtra(DialogPageActivity.DIALOG_MESSAGE, context.getString(
                force ? R.string.update_dialog_message_force : R.string.update_dialog_message_recommend));
        intent.putExtra(DialogPageActivity.DIALOG_POSITIVE_BUTTON, context.getString(R.string.update_dialog_positive));
        intent.putExtra(DialogPageActivity.DIALOG_NEGATIVE_BUTTON, context.getString(R.string.update_dialog_negative));
        intent.putExtra(DialogPageActivity.DIALOG_CANCELABLE, !force);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.putExtra(DialogPageActivity.KEY_ACTION, market.toUri(Intent.URI_INTENT_SCHEME));
        intent.putExtra("versionCode", response != null ? response.versionCode : 0);
        intent.putExtra("businessName", businessName);
        start(intent);
    }

    /**
     * Airplane mode blocks the virtual SIM. Turning it off from the dialog starts the service for
     * imsi in slotId again with the given action.
     */
    public static void showAirModeDialog(String imsi, int slotId, boolean action) {
        Context context = VirtualSimApp.getInstance();
        Intent intent = getIntent();
        intent.putExtra(DialogPageActivity.DIALOG_TYPE, KEY_AIR_MODE);
        intent.putExtra(DialogPageActivity.DIALOG_TITLE, context.getString(R.string.air_mode_dialog_title));
        intent.putExtra(DialogPageActivity.DIALOG_MESSAGE, context.getString(R.string.air_mode_dialog_message));
        intent.putExtra(DialogPageActivity.DIALOG_POSITIVE_BUTTON, context.getString(R.string.air_mode_dialog_positive));
        intent.putExtra(DialogPageActivity.DIALOG_NEGATIVE_BUTTON, context.getString(R.string.common_action_cancel));
        intent.putExtra(KEY_IMSI, imsi);
        intent.putExtra(KEY_SLOTID, slotId);
        intent.putExtra(DialogPageActivity.KEY_ACTION, action);
        start(intent);
    }

    /**
     * Asks for auto start, without which the service cannot bring the virtual SIM back after a
     * restart. The button opens the app's page in the security centre.
     */
    public static void showOpenAutoStartDialog() {
        Context context = VirtualSimApp.getInstance();
        Intent intent = getIntent();
        intent.putExtra(DialogPageActivity.DIALOG_TYPE, KEY_AUTO_START);
        intent.putExtra(DialogPageActivity.DIALOG_TITLE, context.getString(R.string.auto_start_dialog_title));
        intent.putExtra(DialogPageActivity.DIALOG_MESSAGE, context.getString(R.string.auto_start_dialog_message));
        intent.putExtra(DialogPageActivity.DIALOG_POSITIVE_BUTTON, context.getString(R.string.auto_start_dialog_positive));
        intent.putExtra(DialogPageActivity.DIALOG_NEGATIVE_BUTTON, context.getString(R.string.common_action_cancel));
        start(intent);
    }

    /**
     * Asks to lift battery restrictions; the dialog must be answered with a button. The framework's
     * dialog helper builds this page.
     */
    public static void showPowerKeepDialog() {
        com.miui.framework.utils.DialogActivity.showPowerKeepDialog();
    }

    /**
     * A pushed notice with "title", "desc", "buttonLeft", "buttonRight" and "action", built by the
     * framework's dialog helper.
     */
    public static void showPushNoticeDialog(JSONObject notice) {
        com.miui.framework.utils.DialogActivity.showPushNoticeDialog(notice);
    }
}
