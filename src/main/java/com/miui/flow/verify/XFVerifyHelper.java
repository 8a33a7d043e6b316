/*
 * Wraps the verification state of one sub account, found by its sub id when the helper is built,
 * and sends the OCR upload, information confirmation and liveness requests for it. Each request
 * picks one of two senders and URL sets from the sub-info's canEnable() flag. Every success
 * response goes through dealSuccessResult before the caller's listener runs. That method writes
 * the parsed fields into the held sub-info's verify info in place and broadcasts when the status
 * changes. The getTargetIntent overloads turn a call-phase string, or a verify status, into the
 * Intent for the activity that shows the next step.
 */
package com.miui.flow.verify;

import android.content.Intent;

import com.android.volley.Request.Method;
import com.miui.common.request.Request;
import com.miui.flow.XFConstant;
import com.miui.flow.account.XFAccountMgr;
import com.miui.flow.account.XFAccountSubInfo;
import com.miui.flow.net.XFRequestHelper;
import com.miui.mimobile.control.CustomRequestMgr;
import com.miui.mimobile.utils.ApiUrls;
import com.miui.virtualsim.base.VirtualSimApp;

import org.json.JSONObject;

public class XFVerifyHelper {
    /**
     * Set once in the constructor and read by every request and by dealSuccessResult, so one
     * helper always works on the same sub id.
     */
    private XFAccountSubInfo subInfo;

    public XFVerifyHelper(String subMmId) {
        subInfo = XFAccountMgr.getInstance().findSubInfo(subMmId);
    }

    public String getSubMmId() {
        return subInfo.getSubMmId();
    }

    public XFAccountSubInfo getSubInfo() {
        return subInfo;
    }

    // The home screen shows the verify button while the verify switch is on and the account has not verified
    public boolean needVerify(XFAccountSubInfo info) {
        return info.isVerifySwitch() && !info.hasVerified();
    }

    // a copy-OCR verification that has not reached a verified status yet
    public boolean needVerifyInCopyOcr(XFAccountSubInfo info) {
        // A missing verify info means no need. Verified here means status 11, 23 or 27, as
        // XFVerifyInfo.isVerified checks, not the response's isVerified flag.
        XFVerifyInfo verifyInfo = info.getVerifyInfo();
        return verifyInfo != null && verifyInfo.isCopyOcr() && !verifyInfo.isVerified();
    }

    // ocr接口
    public void uploadOCRData(Request.SuccessListener successListener, Request.ErrorListener errorListener,
                              Request.ParamsListener paramsListener) {
        // When canEnable() is true the request goes to an ApiUrls endpoint through
        // CustomRequestMgr, otherwise to an XFConstant endpoint through XFRequestHelper. Both
        // paths share the same success wrapper and pass the error and params listeners through
        // unchanged.
        if (subInfo.canEnable()) {
            CustomRequestMgr.sendRequest(Method.POST, ApiUrls.ocrUploadUrl, true,
                    (JSONObject result) -> dealSuccessResult(result, successListener),
                    errorListener, paramsListener);
        } else {
            XFRequestHelper.send(Method.POST, XFConstant.URL.accountOcrUrl, true,
                    (JSONObject result) -> dealSuccessResult(result, successListener),
                    errorListener, paramsListener);
        }
    }

    // 核对信息
    public void verifyConfirm(Request.SuccessListener successListener, Request.ErrorListener errorListener,
                              Request.ParamsListener paramsListener) {
        // Same sender choice as uploadOCRData; only the endpoints differ.
        if (subInfo.canEnable()) {
            CustomRequestMgr.sendRequest(Method.POST, ApiUrls.verifyConfirmUrl, true,
                    (JSONObject result) -> dealSuccessResult(result, successListener),
                    errorListener, paramsListener);
        } else {
            XFRequestHelper.send(Method.POST, XFConstant.URL.identifySimpleUrl, true,
                    (JSONObject result) -> dealSuccessResult(result, successListener),
                    errorListener, paramsListener);
        }
    }

    // 活体接口
    public void verifyLiving(Request.SuccessListener successListener, Request.ErrorListener errorListener,
                             Request.ParamsListener paramsListener) {
        // Same sender choice as uploadOCRData; only the endpoints differ.
        if (subInfo.canEnable()) {
            CustomRequestMgr.sendRequest(Method.POST, ApiUrls.verifyLivingUrl, true,
                    (JSONObject result) -> dealSuccessResult(result, successListener),
                    errorListener, paramsListener);
        } else {
            XFRequestHelper.send(Method.POST, XFConstant.URL.accountLivingUrl, true,
                    (JSONObject result) -> dealSuccessResult(result, successListener),
                    errorListener, paramsListener);
        }
    }

    private void dealSuccessResult(JSONObject result, Request.SuccessListener successListener) {
        // The response's "result" object is parsed into a new XFVerifyInfo tagged with this
        // helper's sub id, and it serves only as a source of values for the stored one.
        XFVerifyInfo info = XFVerifyInfo.parse(result.optJSONObject("result"), subInfo.getSubMmId());
        // 广播状态修改
        if (subInfo.getVerifyInfo().getVerifyStatus() != info.getVerifyStatus()) {
            // The comparison runs before the status is overwritten below, so the broadcast fires
            // only on a change: a stored status of 1 and a new 11 sends it, while 11 and 11 does
            // not.
            Intent intent = new Intent("com.miui.virtualsim.flow.intent.action.VERIFY_STATUS_CHANGED");
            intent.putExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID", subInfo.getSubMmId());
            VirtualSimApp.getInstance().sendBroadcast(intent);
        }
        // Only these fields are copied. showCard, show, hasVerified, verifyMsg, newVerifyMsg,
        // dialogInfo, ocrUploadable and isCopyOcr keep their old values in the stored verify info.
        subInfo.getVerifyInfo().setVerifyStatus(info.getVerifyStatus());
        subInfo.getVerifyInfo().setVerifyMessage(info.getVerifyMessage());
        subInfo.getVerifyInfo().setCallPhase1(info.getCallPhase1());
        subInfo.getVerifyInfo().setCallPhase2(info.getCallPhase2());
        subInfo.getVerifyInfo().setOtherOCRInfoList(info.getOtherOCRInfoList());
        subInfo.getVerifyInfo().setOtherPhase(info.getOtherPhase());
        subInfo.getVerifyInfo().setConfirmInformation(info.getConfirmInformation());
        subInfo.getVerifyInfo().setWrongInformation(info.getWrongInformation());
        // parse leaves ocrInfo null unless both name and ID number are non-empty, so a response
        // without them keeps the earlier OCR result instead of clearing it.
        if (info.getOcrInfo() != null) {
            subInfo.getVerifyInfo().setOcrInfo(info.getOcrInfo());
        }
        // The listener runs after the update, so it already sees the new state, and it receives
        // the raw response rather than the parsed info.
        successListener.onSuccess(result);
    }

    public Intent getTargetIntent(String callType, XFVerifyInfo verifyInfo) {
        return getTargetIntent(callType, verifyInfo, null);
    }

    public Intent getTargetIntent(String callType, XFVerifyInfo verifyInfo, XFOCRInfo ocrInfo) {
        Intent intent;
        if ("callOcr".equals(callType)) {
           // A null or empty list of other OCR entries goes straight to ID card scanning; one or
           // more entries go to the preparation page.
           if (verifyInfo.getOtherOCRInfoList() != null && verifyInfo.getOtherOCRInfoList().size() > 0) {
               intent = new Intent(VirtualSimApp.getInstance(), XFVerifyPrepareActivity.class);
               intent.putExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID", subInfo.getSubMmId());
           } else {
               intent = new Intent(VirtualSimApp.getInstance(), XFIDCardScanActivity.class);
               intent.putExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID", getSubMmId());
           }
        } else if ("callLiving".equals(callType)) {
            intent = new Intent(VirtualSimApp.getInstance(), XFLivenessActivity.class);
            intent.putExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID", getSubMmId());
        } else if ("callIdentifySimple".equals(callType)) {
            intent = new Intent(VirtualSimApp.getInstance(), XFVerifyInfoActivity.class);
            intent.putExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID", getSubMmId());
            // Only the three-argument call can supply ocrInfo, because the two-argument overload
            // passes null, so the name and ID extras are never set from that path.
            if (ocrInfo != null) {
                intent.putExtra(".verify.intent.EXTRA_VERIFY_NAME", ocrInfo.getUserName());
                intent.putExtra(".verify.intent.EXTRA_VERIFY_IDCARD", ocrInfo.getIdentityNumber());
            }
        } else {
            // Any other call type, including null or an empty string from a missing callPhase key,
            // opens the status page.
            intent = new Intent(VirtualSimApp.getInstance(), XFVerifyStatusActivity.class);
            intent.putExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID", getSubMmId());
        }
        return intent;
    }

    // falls back to the account's callPhase1 when no status-specific page applies
    public Intent getTargetIntent(XFAccountSubInfo accountInfo, boolean needCheck) {
        Intent intent = null;
        if (needCheck) {
            // Status 1 leads to the ID-card hint only when the account has verified, while 2 and
            // 25 always do; 7, 10 and 26 go to the info page. Status 4, for example, leaves intent
            // null and falls through to the callPhase1 route below.
            int status = accountInfo.getVerifyInfo().getVerifyStatus();
            if ((accountInfo.hasVerified() && status == 1)
                    || status == 25
                    || status == 2) {
                intent = new Intent(VirtualSimApp.getInstance(), XFIDCardHintActivity.class);
                intent.putExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID", accountInfo.getSubMmId());
            } else if (status == 7
                    || status == 10
                    || status == 26) {
                intent = new Intent(VirtualSimApp.getInstance(), XFVerifyInfoActivity.class);
                intent.putExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID", accountInfo.getSubMmId());
            }
        }
        if (intent == null) {
            // Uses the two-argument overload, so this route never carries name or ID extras.
            intent = getTargetIntent(accountInfo.getVerifyInfo().getCallPhase1(), accountInfo.getVerifyInfo());
        }
        return intent;
    }
}
