package com.miui.virtualsim.verify;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request.Method;
import com.miui.common.request.Request;
import com.miui.virtualsim.network.CustomRequestMgr;
import com.miui.virtualsim.utils.VirtualSimConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The signed-in user's real-name verification for roaming packages. It keeps the last
 * verification state from the server, sends the confirm, ID card and liveness steps, and picks the
 * screen for the next step.
 */
public class VerifyMgr {
    /**
     * Statuses of a finished verification.
     */
    private static final int STATUS_VERIFIED = 11;
    private static final int STATUS_VERIFIED_BEFORE = 23;
    /**
     * CustomRequestMgr reports every transport failure as 3; callers expect the common network
     * error code for it.
     */
    private static final int TRANSPORT_ERROR = 3;

    private volatile VerifyInfo verifyInfo;

    private static class Holder {
        static final VerifyMgr INSTANCE = new VerifyMgr();
    }

    public static VerifyMgr getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The last state from the server, or null before the first refresh and after sign-out.
     */
    public VerifyInfo getVerifyInfo() {
        return verifyInfo;
    }

    /**
     * True while a known verification is not finished.
     */
    public boolean needVerify() {
        VerifyInfo info = verifyInfo;
        return info != null && info.getVerifyStatus() != STATUS_VERIFIED
                && info.getVerifyStatus() != STATUS_VERIFIED_BEFORE;
    }

    public void refreshVerifyStatus(Request.SuccessListener successListener, Request.ErrorListener errorListener) {
        send(Method.GET, VirtualSimConstants.GET_VERIFY_STATUS, successListener, errorListener, null);
    }

    /**
     * Checks the name and ID number the user confirmed.
     */
    public void verifyConfirm(Request.SuccessListener successListener, Request.ErrorListener errorListener,
                              Request.ParamsListener paramsListener) {
        send(Method.POST, VirtualSimConstants.VERIFY_IDENTIFY_SIMPLE, successListener, errorListener, paramsListener);
    }

    /**
     * Uploads the photos of both sides of the ID card for recognition.
     */
    public void uploadOCRData(Request.SuccessListener successListener, Request.ErrorListener errorListener,
                              Request.ParamsListener paramsListener) {
        send(Method.POST, VirtualSimConstants.VERIFY_ACCOUNT_ORC, successListener, errorListener, paramsListener);
    }

    public void verifyLiveness(Request.SuccessListener successListener, Request.ErrorListener errorListener,
                               Request.ParamsListener paramsListener) {
        send(Method.POST, VirtualSimConstants.VERIFY_LIVENESS, successListener, errorListener, paramsListener);
    }

    /**
     * The verification belongs to the removed account, so it is forgotten.
     */
    public void onAccountRemove() {
        verifyInfo = null;
    }

    /**
     * With needCheck, statuses that wait for the user's confirmation open the information page
     * first; otherwise the screen of the next step is chosen from the call phase.
     */
    public Intent getTargetIntent(Context context, boolean needCheck) {
        VerifyInfo info = verifyInfo;
        if (needCheck && info != null) {
            int status = info.getVerifyStatus();
            if (status == 7 || status == 10 || status == 26) {
                return new Intent(context, MiRoamVerifyInfoActivity.class);
            }
        }
        return getTargetIntent(context);
    }

    /**
     * The call phase names the next step: "callOcr" scans the ID card, "callLiving" checks the
     * face and "callIdentifySimple" confirms the name and number. Anything else shows the status.
     */
    public Intent getTargetIntent(Context context) {
        VerifyInfo info = verifyInfo;
        String callPhase = info != null ? info.getCallPhase() : null;
        Class<?> target;
        if ("callOcr".equals(callPhase)) {
            target = MiRoamIdcardActivity.class;
        } else if ("callLiving".equals(callPhase)) {
            target = MiRoamLivenessActivity.class;
        } else if ("callIdentifySimple".equals(callPhase)) {
            target = MiRoamVerifyInfoActivity.class;
        } else {
            target = MiRoamVerifyStatusActivity.class;
        }
        return new Intent(context, target);
    }

    /**
     * A response with errCode 0 replaces the kept state with its "data" before the listener runs.
     * Any other answer goes to the error listener with the server's code and message.
     */
    private void send(int method, String url, Request.SuccessListener successListener,
                      Request.ErrorListener errorListener, Request.ParamsListener paramsListener) {
        CustomRequestMgr.sendRequest(method, url, true,
                response -> {
                    int errCode = response.optInt(Request.Response.KEY_ERR_CODE, Request.Response.ERROR_UNKNOWN);
                    if (errCode == Request.Response.SUCCESS) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            verifyInfo = VerifyInfo.Companion.parse(data);
                        }
                        if (successListener != null) {
                            successListener.onSuccess(response);
                        }
                    } else if (errorListener != null) {
                        errorListener.onError(errCode, response.optString(Request.Response.KEY_ERR_MSG));
                    }
                },
                (code, message, response) -> {
                    if (errorListener != null) {
                        errorListener.onError(code == TRANSPORT_ERROR ? Request.Response.ERROR_NETWORK : code, message);
                    }
                },
                () -> {
                    Map<String, String> params = new HashMap<>();
                    if (paramsListener != null && paramsListener.getParams() != null) {
                        params.putAll(paramsListener.getParams());
                    }
                    return params;
                });
    }
}
