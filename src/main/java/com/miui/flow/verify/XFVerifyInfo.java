/*
 * Holds one sub account's verification state as parsed from a server JSON object. The constructor
 * is private, so parse is the only way to build one. Each field is read with opt* calls, so
 * missing keys become 0, false or empty strings, and absent nested objects or arrays leave the OCR
 * info, other OCR list, dialog info and supplement texts null. The setters let XFVerifyHelper copy
 * a newer response into an existing instance, and isVerified and isCopyOcr interpret the raw
 * integer codes.
 */
package com.miui.flow.verify;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XFVerifyInfo {
    private String subMmId;
    private XFOCRInfo ocrInfo;
    private String callPhase1;
    private String callPhase2;
    private boolean showCard;
    private boolean show;
    /**
     * Raw server code: isVerified treats 11, 23 and 27 as done, and XFVerifyHelper routes pages on
     * other values.
     */
    private int verifyStatus;
    /**
     * Taken from the response's isVerified flag and kept apart from isVerified(), which looks only
     * at verifyStatus, so the two can disagree.
     */
    private boolean hasVerified;
    int isCopyOcr;

    private String verifyMsg;
    private String newVerifyMsg;
    private String verifyMessage;

    // 多张OCR
    private String otherPhase;
    /**
     * Null when the response had no array, empty when the array had no elements.
     */
    private List<XFOCRInfo> otherOCRInfoList;

    private String wrongInformation;
    private String confirmInformation;

    private DialogInfo dialogInfo;

    /**
     * Raw integer from the response, 0 when the key is absent.
     */
    private int ocrUploadable;

    private XFVerifyInfo() {}

    public String getSubMmId() {
        return subMmId;
    }

    public boolean isVerified() {
        return verifyStatus == 11 || verifyStatus == 23
                || verifyStatus == 27;
    }

    public boolean isCopyOcr() {
        // Any value of 1 or more counts, so 2 is treated like 1, and 0 covers a missing key.
        return isCopyOcr >= 1;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public boolean hasVerified() {
        return hasVerified;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isShowCard() {
        return showCard;
    }

    public String getVerifyMsg() {
        return verifyMsg;
    }

    public String getVerifyMessage() {
        return verifyMessage;
    }

    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
    }

    public String getNewVerifyMsg() {
        return newVerifyMsg;
    }

    public void setNewVerifyMsg(String newVerifyMsg) {
        this.newVerifyMsg = newVerifyMsg;
    }

    public String getCallPhase1() {
        return callPhase1;
    }

    public void setCallPhase1(String callPhase1) {
        this.callPhase1 = callPhase1;
    }

    public String getCallPhase2() {
        return callPhase2;
    }

    public void setCallPhase2(String callPhase2) {
        this.callPhase2 = callPhase2;
    }

    public String getOtherPhase() {
        return otherPhase;
    }

    public void setOtherPhase(String otherPhase) {
        this.otherPhase = otherPhase;
    }

    public XFOCRInfo getOcrInfo() {
        return ocrInfo;
    }

    public void setOcrInfo(XFOCRInfo ocrInfo) {
        this.ocrInfo = ocrInfo;
    }

    public void setWrongInformation(String wrongInformation) {
        this.wrongInformation = wrongInformation;
    }

    public String getWrongInformation() {
        return wrongInformation;
    }

    public void setConfirmInformation(String confirmInformation) {
        this.confirmInformation = confirmInformation;
    }

    public String getConfirmInformation() {
        return confirmInformation;
    }

    public List<XFOCRInfo> getOtherOCRInfoList() {
        return otherOCRInfoList;
    }

    public void setOtherOCRInfoList(List<XFOCRInfo> otherOCRInfoList) {
        this.otherOCRInfoList = otherOCRInfoList;
    }

    public String getSafeUserName() {
        // Each of these four getters returns "" instead of null when no OCR info was parsed.
        return ocrInfo != null ? ocrInfo.getSafeUserName() : "";
    }

    public String getSafeIDNumber() {
        return ocrInfo != null ? ocrInfo.getSafeIDNumber() : "";
    }

    public String getRawUserName() {
        return ocrInfo != null ? ocrInfo.getRawUserName() : "";
    }

    public String getRawIDNumber() {
        return ocrInfo != null ? ocrInfo.getRawIDNumber() : "";
    }

    public int getOcrUploadable() {
        return ocrUploadable;
    }

    public DialogInfo getDialogInfo() {
        return dialogInfo;
    }

    public void setDialogInfo(DialogInfo dialogInfo) {
        this.dialogInfo = dialogInfo;
    }

    public static XFVerifyInfo parse(JSONObject json, String subMmId) {
        XFVerifyInfo info = new XFVerifyInfo();
        info.subMmId = subMmId;
        // optInt yields 0 for a missing key, so a response without verifyStatus reads as status 0.
        info.verifyStatus = json.optInt("verifyStatus");
        info.showCard = json.optInt("isShowCard") == 1;
        info.show = json.optInt("isShow") == 1;
        info.hasVerified = json.optInt("isVerified") == 1;
        info.verifyMsg = json.optString("verifyMsg");
        info.verifyMessage = json.optString("verifyMessage");
        info.newVerifyMsg = json.optString("newVerifyMsg");
        info.callPhase1 = json.optString("callPhase");
        // The "callPhase" key wins, and "callPhase1" is read only when callPhase is missing or
        // empty.
        if (TextUtils.isEmpty(info.callPhase1)) {
            info.callPhase1 = json.optString("callPhase1");
        }
        info.callPhase2 = json.optString("callPhase2");
        String userName = json.optString("userName");
        String idNumber = json.optString("identityNumber");
        // Both values must be non-empty, so a name without an ID number leaves ocrInfo null.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(idNumber)) {
            info.ocrInfo = new XFOCRInfo(userName, idNumber);
        }
        info.otherPhase = json.optString("otherVerifyCallPhase");
        JSONArray otherInfoArray = json.optJSONArray("otherVerifyInfoArray");
        if (otherInfoArray != null) {
            int length = otherInfoArray.length();
            // Unlike the main OCR info, each array entry is kept even when its name or ID number
            // is empty, so the list length always matches the array length.
            info.otherOCRInfoList = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                JSONObject otherInfo = otherInfoArray.optJSONObject(i);
                String otherUserName = otherInfo.optString("userName");
                String otherIdNumber = otherInfo.optString("identityNumber");
                info.otherOCRInfoList.add(new XFOCRInfo(otherUserName, otherIdNumber));
            }
        }
        JSONObject object = json.optJSONObject("sensitiveInformationPopUp");
        if (object != null) {
            Gson gson = new Gson();
            // Gson fills DialogInfo by matching the JSON keys title, msg, leftButton and
            // rightButton to its field names.
            info.dialogInfo = gson.fromJson(object.toString(), DialogInfo.class);
        }
        info.ocrUploadable = json.optInt("ocrUploadable");

        JSONObject msgObject = json.optJSONObject("verifySupplementMsg");
        if (msgObject != null) {
            // When the supplement object is present but lacks a key, that text becomes an empty
            // string rather than null.
            String wrongInfo = msgObject.optString("wrongInformation");
            String confirmInfo = msgObject.optString("confirmInformation");
            info.setWrongInformation(wrongInfo);
            info.setConfirmInformation(confirmInfo);
        }
        info.isCopyOcr = json.optInt("isCopyOcr");
        return info;
    }

    public class DialogInfo {
        public String title;
        public List<String> msg;
        public String leftButton;
        public String rightButton;
    }
}
