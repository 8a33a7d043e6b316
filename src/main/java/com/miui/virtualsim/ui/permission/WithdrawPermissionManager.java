/*
 * Runs the flow for withdrawing consent or deregistering the service. processWithdrawConsent
 * checks the network and blocks repeat taps, then takes one of two paths. With an account present
 * it asks the server and hands the JSON to withdrawPermissions; without one it shows a local
 * dialog. showDialog picks a countdown dialog or a plain alert, and
 * showWithdrawPermissionResultWindow opens the result activity. All methods share static state, so
 * processWithdrawConsent must run first to set mContext and mOperateType.
 */
package com.miui.virtualsim.ui.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.common.utils.ToastUtils;
import android.util.Log;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.network.CustomRequestMgr;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.miui.virtualsim.widget.SecondCountDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import miuix.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawPermissionManager {
    public static final String JSON_CONTENT = "content";
    public static final int JSON_SUCCESS = 0;
    public static final String JSON_TITLE = "title";
    public static final String JSON_RESULT = "result";
    public static final String JSON_CHECK_RESULT = "canCancel";
    public static final String JSON_ERRCODE = "errCode";
    public static final String JSON_ERRMSG = "errMsg";
    public static final int CAN_DEREGISTER = 1;
    public static final String TAG = "VS-WithdrawPermissionManager";
    public static final String OPERATION_CHANNEL = "channel";
    public static final String DEREGISTER_SERVICE_TYPE = "LogoutService";
    public static final String WITHDRAW_CONSENT_TYPE = "WithdrawConsent";
    static final String URL_PRIVACY = "https://account.example/helpcenter/service/cancelAccount?_locale=zh_CN";
    /**
     * Tap lock: cleared when a request starts and set again once a dialog or the result window is
     * reached.
     */
    static boolean canDoubleClick = true;
    /**
     * Sent to the result activity so it can show the error form; only the countdown confirm on the
     * logged-in path clears it.
     */
    static boolean isErrorStatus = false;
    /**
     * Held statically so onActivityDestroy can dismiss it.
     */
    static SecondCountDialog secondCountDialog;
    static String mOperateType;
    /**
     * Weak reference, so each use can get null once the caller's context is collected; the result
     * window is skipped then.
     */
    static WeakReference<Context> mContext;

    public static void processWithdrawConsent(WeakReference<Context> context, String operateType) {
        // Stored before the network check, so even a rejected call replaces the context and type
        // later callbacks use.
        mContext = context;
        mOperateType = operateType;
        if (!CommonUtil.isNetworkAvailable(VirtualSimApp.getInstance())) {
            ToastUtils.show(R.string.mm_network_unavailable, Toast.LENGTH_LONG);
            return;
        }
        // A tap while a request is pending returns here; the network check runs before the lock,
        // so an offline tap never locks.
        if (!canDoubleClick) return;
        canDoubleClick = false;
        if (VirtualSimAccountManager.getInstance().getAccount(VirtualSimApp.getInstance()) != null) {
            // The success callback parses the reply, any failure goes to processError, and the
            // supplier sends the operation type as the channel parameter.
            CustomRequestMgr.sendRequest(0,
                    VirtualSimConstants.GET_WITHDRAW_PERMISSION_URL,
                    true, jsonObject -> {
                        withdrawPermissions(jsonObject);
                    },
                    (errCode, errMsg, response) -> processError(), () -> {
                        Map<String, String> params = new HashMap<>();
                        params.put(OPERATION_CHANNEL, operateType);
                        return params;
                    });
        } else {
            // Without an account there is no server check: the dialog is always the countdown kind
            // with isLogin false.
            if (DEREGISTER_SERVICE_TYPE.equals(operateType)) {
                // The deregister text has URL_PRIVACY formatted into its string resource.
                showDialog(CAN_DEREGISTER, VirtualSimApp.getInstance().getString(R.
                                        string.deregister_service_title),
                        VirtualSimApp.getInstance().getString(R.string.deregister_service_content,
                                URL_PRIVACY), false);
            } else {
                showDialog(CAN_DEREGISTER, VirtualSimApp.getInstance().getString(R.
                        string.withdraw_permission_title), VirtualSimApp.getInstance().getString(R.
                        string.withdraw_permission_content), false);
            }
        }
    }

    private static void processError() {
        isErrorStatus = true;
        canDoubleClick = true;
        showWithdrawPermissionResultWindow();
    }


    /**
     * checkResult 1 gives a countdown dialog whose confirm acts; any other value gives an alert
     * whose buttons only close it and whose HTML links can be tapped.
     */
    public static void showDialog(int checkResult, String title, String content, Boolean isLogin) {
       String resultString = "";
       if (checkResult == CAN_DEREGISTER) {
           resultString = "yes";
       } else {
           resultString = "no";
       }
       if (VirtualSimConstants.IS_DEBUG) {
           Log.i(TAG, "is show waitDialog:" + resultString);
       }

        if (checkResult == CAN_DEREGISTER) {
            secondCountDialog = new SecondCountDialog(mContext.get(), title, content, null, new Runnable() {
                @Override
                public void run() {
                    // Logged in, confirming opens the result window in its normal form; logged
                    // out, it runs RemoveAllData at once.
                    if (isLogin) {
                        isErrorStatus = false;
                        showWithdrawPermissionResultWindow();
                    } else {
                        new WithdrawPermissionActivity.RemoveAllData(VirtualSimApp.getInstance()).run();
                    }
                }
            });
            secondCountDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext.get());
            builder.setTitle(title)
                    .setMessage(Html.fromHtml(content));
            builder.setPositiveButton(R.string.xf_action_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.setNegativeButton(R.string.xf_action_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.show();
            TextView mMessageTextView = dialog.getMessageView();
            mMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Reached on both branches, so any shown dialog frees the tap lock.
        canDoubleClick = true;
    }

    private static void withdrawPermissions(JSONObject jsonObject) {
        try {
            // optInt gives 0 when errCode is missing, so a reply without it follows the success
            // path.
            int errorCode = jsonObject.optInt(JSON_ERRCODE);
            if (VirtualSimConstants.IS_DEBUG) {
                Log.i(TAG, "errorCode:" + errorCode);
            }
            if (errorCode == JSON_SUCCESS) {
                // getJSONObject and getJSONArray throw when the key is missing, which lands in the
                // catch below.
                JSONObject result = jsonObject.getJSONObject(JSON_RESULT);
                String title = result.optString(JSON_TITLE);
                StringBuilder contentBuilder = new StringBuilder();
                JSONArray contents = result.getJSONArray(JSON_CONTENT);
                // Items are separated by a blank line, none after the last: ["a","b"] gives
                // "a<br/><br/>b"; an empty array gives "".
                for (int i = 0; i < contents.length(); i++) {
                    if (i != contents.length() - 1) {
                        contentBuilder.append(contents.get(i)).append("<br/>").append("<br/>");
                    } else {
                        contentBuilder.append(contents.get(i));
                    }
                }

                String content = contentBuilder.toString();
                // A missing canCancel reads as 0, which shows the plain alert, not the countdown.
                int checkResult = result.optInt(JSON_CHECK_RESULT);
                if (VirtualSimConstants.IS_DEBUG) {
                    Log.i(TAG, "title:" + title + " content:" + content +
                            " checkResult:" + checkResult);
                }
                showDialog(checkResult, title, content, true);
            } else {
                if (VirtualSimConstants.IS_DEBUG) {
                    Log.i(TAG, "error code:" + errorCode + " error message:" + jsonObject.opt(JSON_ERRMSG));
                }
                // A non-zero errCode is handled like a network error.
                isErrorStatus = true;
                canDoubleClick = true;
                showWithdrawPermissionResultWindow();
            }
        } catch (Exception e) {
            // A parse failure unlocks, sets the error flag and opens the result window in its error form.
            isErrorStatus = true;
            canDoubleClick = true;
            e.printStackTrace();
            showWithdrawPermissionResultWindow();
        }
    }

    /**
     * Same flow, with the channel set to LogoutService.
     */
    public static void processDeregisterService(WeakReference<Context> context) {
        processWithdrawConsent(context, DEREGISTER_SERVICE_TYPE);
    }

    /**
     * Extras carry the error flag and operation type from the last call.
     */
    public static void showWithdrawPermissionResultWindow() {
        if (mContext.get() != null) {
            Intent intent = new Intent(mContext.get(), WithdrawPermissionActivity.class);
            intent.putExtra("is_error_status",
                    isErrorStatus);
            intent.putExtra("withdraw_permission_operate_type",
                    mOperateType);
            mContext.get().startActivity(intent);
        }
    }

    /**
     * Dismisses the countdown dialog and clears the static field so the next showDialog starts
     * fresh.
     */
    public static void onActivityDestroy() {
        if (secondCountDialog != null) {
            secondCountDialog.dismiss();
            secondCountDialog = null;
        }
    }
}
