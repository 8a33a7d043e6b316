/*
 * Builds and starts intents for a dialog-hosting activity named by a class string, packing a
 * dialog type plus title, message and button texts as extras. Each show method gets a fresh base
 * intent from getIntent, fills the extras from a JSON payload or from string resources, and then
 * starts it through the shared application context. The extra keys and type values here must
 * equal, string for string, the ones DialogPageActivity reads, because that page picks its dialog
 * shape and positive-button behaviour from the type. When a JSON key is missing, optString yields
 * an empty string, and an empty text makes the page close without showing anything.
 */
package com.miui.framework.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.miui.common.utils.BaseLibAppContext;
import com.miui.virtualsim.framework.R;

import org.json.JSONObject;

/**
 * Holds only static members, so callers use it without an instance.
 */
public class DialogActivity {
    /**
     * Extra keys read by the page; it reads DIALOG_CANCELABLE as a boolean that defaults to true,
     * so only showPowerKeepDialog sets it.
     */
    public static final String DIALOG_CANCELABLE = "dialog_cancelable";
    public static final String DIALOG_MESSAGE = "dialog_message";
    public static final String DIALOG_NEGATIVE_BUTTON = "dialog_negative_button";
    public static final String DIALOG_POSITIVE_BUTTON = "dialog_positive_button";
    public static final String DIALOG_TITLE = "dialog_title";
    public static final String DIALOG_TYPE = "dialog_type";
    public static final String KEY_ACTION = "action";
    private static final String KEY_APP_UPDATE_FORCE = "key_app_update_force";
    private static final String KEY_APP_UPDATE_RECOMMEND = "key_app_update_recommend";
    private static final String KEY_BUSINESS_NAME = "businessName";
    private static final String KEY_CLEAR_USER_DATA = "key_clear_user_data";
    private static final String KEY_IMSI = "imsi";
    private static final String KEY_MOBILE_DATA = "key_mobile_data";
    public static final String KEY_NEW_PUSH = "key_new_push";
    private static final String KEY_POWER_KEEP = "key_power_keep";
    private static final String KEY_PUSH = "key_push";
    private static final String KEY_PUSH_SINGLE_BUTTON = "key_push_single_button";
    private static final String KEY_RESTART = "key_restart";
    private static final String KEY_SINGLE_BUTTON_WITH_CHECK_BOX = "key_single_button_with_checkbox";
    private static final String KEY_SLOTID = "slotId";
    private static final String KEY_VERSION_CODE = "versionCode";

    /**
     * Builds a new intent on each call, so extras from one dialog never carry into the next. It
     * targets the page by class name inside this app's package.
     */
    private static Intent getIntent() {
        Intent intent=new Intent();
        intent.setClassName(BaseLibAppContext.appContext,"com.miui.virtualsim.ui.DialogPageActivity");
        // The activity is started from the application context
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return  intent;
    }
    /**
     * KEY_NEW_PUSH makes the page's positive button pass confirmButtonAction to CommonUtil.jump.
     * For example, {title:"A",subTitle:"B",confirmButtonDesc:"Go",cancelButtonDesc:"No"} shows a
     * two-button dialog, while dropping cancelButtonDesc leaves the negative text empty and the
     * page finishes at once.
     */
    public static void showLimitSpeedDialog(JSONObject dialogInfo) {
        Intent intent = getIntent();
        intent.putExtra(DIALOG_TYPE, KEY_NEW_PUSH);
        intent.putExtra(DIALOG_TITLE, dialogInfo.optString("title"));
        intent.putExtra(DIALOG_MESSAGE, dialogInfo.optString("subTitle"));
        intent.putExtra(DIALOG_POSITIVE_BUTTON, dialogInfo.optString("confirmButtonDesc"));
        intent.putExtra(DIALOG_NEGATIVE_BUTTON, dialogInfo.optString("cancelButtonDesc"));
        intent.putExtra("action", dialogInfo.optString("confirmButtonAction"));
        BaseLibAppContext.appContext.startActivity(intent);
    }

    /**
     * Reads the same payload fields as showLimitSpeedDialog, but KEY_PUSH routes the confirm
     * action through CommonUtil.jumpToInternal, with the page as the context, inside a try/catch.
     */
    public static void showNewRoamingDialog(JSONObject dialogInfo) {
        Intent intent = getIntent();
        intent.putExtra(DIALOG_TYPE, KEY_PUSH);
        intent.putExtra(DIALOG_TITLE, dialogInfo.optString("title"));
        intent.putExtra(DIALOG_MESSAGE, dialogInfo.optString("subTitle"));
        intent.putExtra(DIALOG_POSITIVE_BUTTON, dialogInfo.optString("confirmButtonDesc"));
        intent.putExtra(DIALOG_NEGATIVE_BUTTON, dialogInfo.optString("cancelButtonDesc"));
        intent.putExtra("action", dialogInfo.optString("confirmButtonAction"));
        BaseLibAppContext.appContext.startActivity(intent);
    }

    /**
     * areaName fills the format argument of the title resource.
     */
    public static void showOrderExpiredDialog(String areaName) {
        Intent intent = getIntent();
        intent.putExtra(DIALOG_TYPE, KEY_PUSH_SINGLE_BUTTON);
        intent.putExtra(DIALOG_TITLE, BaseLibAppContext.appContext.getResources().getString(R.string.purchased_dialog_title, areaName));
        intent.putExtra(DIALOG_MESSAGE, BaseLibAppContext.appContext.getResources().getString(R.string.purchased_dialog_content));
        // The page shows only the negative button for this type, but it still refuses an empty
        // positive text, so the type constant serves as a non-empty placeholder.
        intent.putExtra(DIALOG_POSITIVE_BUTTON, KEY_PUSH_SINGLE_BUTTON);
        intent.putExtra(DIALOG_NEGATIVE_BUTTON, BaseLibAppContext.appContext.getResources().getString(R.string.common_i_know));
        BaseLibAppContext.appContext.startActivity(intent);
    }

    public static void showPowerKeepDialog() {
        Intent intent = getIntent();
        intent.putExtra(DIALOG_TYPE, KEY_POWER_KEEP);
        intent.putExtra(DIALOG_TITLE, BaseLibAppContext.appContext.getString(R.string.open_power_keep_dialog_title));
        intent.putExtra(DIALOG_MESSAGE, BaseLibAppContext.appContext.getString(R.string.open_power_keep_dialog_description));
        intent.putExtra(DIALOG_POSITIVE_BUTTON, BaseLibAppContext.appContext.getString(R.string.open_power_keep_dialog_positive_button));
        intent.putExtra(DIALOG_NEGATIVE_BUTTON, BaseLibAppContext.appContext.getString(R.string.common_action_cancel));
        // With cancelable set to false, back presses and outside touches cannot dismiss the
        // dialog; the user has to press a button.
        intent.putExtra(DIALOG_CANCELABLE, false);
        BaseLibAppContext.appContext.startActivity(intent);
    }

    public static void showPushNoticeDialog(JSONObject notice) {
        String positiveButton;
        Intent intent = getIntent();
        String rightButton = notice.optString("buttonRight");
        // An empty buttonRight gives a single-button dialog whose one button is buttonLeft, and
        // positiveButton then only has to be non-empty to pass the page's check. For example,
        // {buttonLeft:"OK"} shows only OK, while {buttonLeft:"No",buttonRight:"Yes"} shows both,
        // with Yes running the action.
        if (TextUtils.isEmpty(rightButton)) {
            positiveButton = KEY_PUSH_SINGLE_BUTTON;
            intent.putExtra(DIALOG_TYPE, KEY_PUSH_SINGLE_BUTTON);
        } else {
            positiveButton = rightButton;
            intent.putExtra(DIALOG_TYPE, KEY_PUSH);
        }
        intent.putExtra(DIALOG_TITLE, notice.optString("title"));
        intent.putExtra(DIALOG_MESSAGE, notice.optString("desc"));
        intent.putExtra(DIALOG_POSITIVE_BUTTON, positiveButton);
        intent.putExtra(DIALOG_NEGATIVE_BUTTON, notice.optString("buttonLeft"));
        intent.putExtra("action", notice.optString("action"));
        BaseLibAppContext.appContext.startActivity(intent);
    }

    /**
     * Confirming this dialog makes the page call PowerManager.reboot.
     */
    public static void showRestartDialog(String str) {
        Intent intent = getIntent();
        intent.putExtra(DIALOG_TYPE, KEY_RESTART);
        intent.putExtra(DIALOG_TITLE, BaseLibAppContext.appContext.getString(R.string.virtualsim_restart_dialog_tilte));
        intent.putExtra(DIALOG_MESSAGE, BaseLibAppContext.appContext.getString(R.string.virtualsim_restart_dialog_content));
        intent.putExtra(DIALOG_POSITIVE_BUTTON, BaseLibAppContext.appContext.getString(R.string.common_action_ok));
        intent.putExtra(DIALOG_NEGATIVE_BUTTON, BaseLibAppContext.appContext.getString(R.string.common_action_cancel));
        BaseLibAppContext.appContext.startActivity(intent);
    }
}
