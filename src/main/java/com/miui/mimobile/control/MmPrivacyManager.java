/*
 * Revokes the user's privacy agreement and wipes the local state tied to it. When an account is
 * active, checkPrivacy sends a revoke request through CustomRequestMgr; otherwise it goes straight
 * to onRequestResult with success. On code 0, onRequestResult deletes stored SIM and account info,
 * stores the revoke flag setting and switches off the NetworkUtils2 feature. Every result is
 * posted on EventBus as a RequestEvent tagged privacyEventCode. The requesting flag and the
 * loading dialog span from the send until onRequestResult runs.
 */
package com.miui.mimobile.control;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.miui.mimobile.utils.ApiUrls;
import com.miui.virtualsim.R;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.SimInfoUtils;

import de.greenrobot.event.EventBus;

import miuix.appcompat.app.ProgressDialog;

import org.json.JSONObject;

public class MmPrivacyManager {
    /**
     * Being a String hash code, the value is the same on every run, so subscribers can compare it
     * against this constant to pick out this class's events.
     */
    public static final int privacyEventCode = ("com.miui.mimobile.eventcode.privacy").hashCode();

    /**
     * Null whenever no dialog is up, because the dismiss path always clears it.
     */
    private ProgressDialog loadingDialog;
    /**
     * Set just before the send and cleared in onRequestResult, so a second checkPrivacy call
     * during that window returns without sending another request.
     */
    private boolean requesting;

    private static class Holder {
        static final MmPrivacyManager INSTANCE = new MmPrivacyManager();
    }

    public static MmPrivacyManager getInstance() {
        return Holder.INSTANCE;
    }

    public void checkPrivacy(Activity activity) {
        if (requesting) {
            return;
        }

        // Nothing to request once the revoke flag is already stored.
        if(hasRevokedProtocol()){
            // In this branch no request is sent and no event is posted; only a leftover dialog is
            // dismissed.
            showLoading(null, false);
        }else{
            showLoading(activity, true);
            requesting = true;
            if (MmAccountMgr.getInstance().isAccountActive()) {
                CustomRequestMgr.send(Method.POST, ApiUrls.PRIVACY_REVOKE, true, this::handleResponse, this::onRequestResult, null);
            }  else {
                // No active account counts as success, so the reset runs and the event carries
                // code 0 with null data, which subscribers must accept.
                onRequestResult(0, null, null);
            }
        }
    }

    /**
     * Adapts the one-argument success callback onto the shared result path with code 0.
     */
    private void handleResponse(JSONObject jsonData) {
        onRequestResult(0, null, jsonData);
    }

    private void resetLocalState() {
        // SIM info is deleted only when an IMSI is stored.
        if (!TextUtils.isEmpty(MmSimManager.getInstance().getImsi())) {
            MmSimManager.getInstance().deleteSimInfo();
        }
        if (MmAccountMgr.getInstance().isAccountActive()) {
            MmAccountMgr.getInstance().clearAccountInfo();
        }
        // Store the revoke flag
        SimInfoUtils.putSetting("android.system.com.miui.mimobile.revoke_protocal_flag", "key_revoke_protocal");
        if (NetworkUtils2.isFeatureEnabled()) {
            NetworkUtils2.setFeatureEnabled(false);
        }
    }


    /**
     * Any non-zero code leaves local state and the flag untouched but still posts the event and
     * clears requesting, so checkPrivacy can be called again.
     */
    private void onRequestResult(int code, String msg, JSONObject jsonData) {
        if (code == 0) {
            resetLocalState();
        }
        EventBus.getDefault().post(new EventRequestMgr.RequestEvent(privacyEventCode, code, msg, jsonData));
        requesting = false;
        showLoading(null, false);
    }

    private void showLoading(Activity activity, boolean show) {
        if (show) {
            // A finishing or destroyed activity cannot host a dialog, so nothing is shown, yet
            // checkPrivacy still sends the request.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                if (loadingDialog == null) {
                    // The first show only creates the dialog and returns. Later calls re-show the
                    // instance kept until the next dismiss.
                    loadingDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.loading_tip), false, false);
                    return;
                }
                loadingDialog.show();
                return;
            }
            return;
        }
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Nulling after dismiss makes the next show build a new dialog on the activity passed
            // then.
            loadingDialog = null;
        }
    }

    // Clears the stored revoke flag
    public void clearRevokeFlag() {
        // Storing an empty value makes hasRevokedProtocol return false, since it tests with
        // TextUtils.isEmpty.
        SimInfoUtils.putSetting("android.system.com.miui.mimobile.revoke_protocal_flag", "");
    }

    // Whether the revoke flag is stored
    public boolean hasRevokedProtocol() {
        return !TextUtils.isEmpty(SimInfoUtils.getSetting("android.system.com.miui.mimobile.revoke_protocal_flag"));
    }
}
