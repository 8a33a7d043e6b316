/*
 * Models the account status returned by the server and offers getters and setters for it. parse
 * fills the fields with opt* reads, so absent keys yield 0 or an empty string. The cloud card
 * texts are read only when cloudCardSwitch is 1. The toolInfo array becomes a list of Diversion
 * objects built by XFDiversionHelper, and verifyInfo is parsed with mmId as a decimal string.
 * canEnable combines availability and status. MmRecycleMgr.recoverSim branches on lastImsi,
 * imsiIsError, clientRecoveryStatus and simStatus.
 */
package com.miui.mimobile.model;

import com.miui.flow.util.XFDiversionHelper;
import com.miui.flow.verify.XFVerifyInfo;
import com.miui.mimobile.utils.MmConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MmAccountStatusInfo {
    /**
     * The -1 default holds only for instances not built by parse, because optLong there yields 0
     * for an absent key.
     */
    private long mmId = -1;
    private int status;
    private int testUser;
    private int internalUser;
    private int simStatus;
    private int clientRecoveryStatus;
    private int availability; // 0: can enable
    private String avlMsg;
    /**
     * parse overwrites this default, and optString also gives an empty string when the key is
     * absent.
     */
    private String lastImsi = "";
    private String avlDetail;
    /**
     * A value of 1, with lastImsi set, makes MmRecycleMgr.recoverSim re-enable the virtual slot
     * locally.
     */
    private int imsiIsError;
    private String productId;
    private int insideCompanyUser;
    private String chargeDesc;
    private String chargeId;
    private int showChargeRedDot;
    private int forceVerifyEnableSwitch;
    private XFVerifyInfo verifyInfo;
    private List<XFDiversionHelper.Diversion> tools;
    private int cloudCardSwitch;
    /**
     * These four package-private strings have no setters. Only parse assigns them, and only when
     * cloudCardSwitch is 1; otherwise they stay null.
     */
    String cloudCardSimAuthNotifiTitle;
    String cloudCardSimAuthNoSimCardNotifDesc;
    String cloudCardSimAuthMobileDataDesc;
    String cloudCardSimConnectNetworkToast;

    public static MmAccountStatusInfo parse(JSONObject json) {
        MmAccountStatusInfo detailInfo = new MmAccountStatusInfo();
        // An absent key gives 0 here, not the field's -1 default, and that 0 also reaches
        // verifyInfo as "0".
        detailInfo.mmId = json.optLong("mmId");
        detailInfo.availability = json.optInt("availability");
        detailInfo.avlDetail = json.optString("avlDetail");
        detailInfo.avlMsg = json.optString("avlMsg");
        detailInfo.productId = json.optString("productId");
        detailInfo.chargeId = json.optString("chargeId");
        detailInfo.chargeDesc = json.optString("chargeDesc");
        detailInfo.showChargeRedDot = json.optInt("showChargeRedDot");
        detailInfo.status = json.optInt("status");
        detailInfo.simStatus = json.optInt("simStatus");
        detailInfo.lastImsi = json.optString("lastImsi");
        detailInfo.imsiIsError = json.optInt("imsiIsError");
        detailInfo.clientRecoveryStatus = json.optInt("clientRecoveryStatus");
        detailInfo.internalUser = json.optInt("internalUser");
        detailInfo.testUser = json.optInt("testUser");
        detailInfo.insideCompanyUser = json.optInt("insideCompanyUser");

        detailInfo.cloudCardSwitch = json.optInt("cloudCardSwitch");
        // Only exactly 1 loads the texts; for example, 0 or 2 leaves all four null.
        if (1 == detailInfo.cloudCardSwitch) {
            detailInfo.cloudCardSimAuthNotifiTitle = json.optString("cloudCardAuthNotificationTitle");
            detailInfo.cloudCardSimAuthNoSimCardNotifDesc = json.optString("cloudCardAuthNoSimcardNotificationDesc");
            detailInfo.cloudCardSimAuthMobileDataDesc = json.optString("cloudCardSimAuthMobiledataNotificationDesc");
            detailInfo.cloudCardSimConnectNetworkToast = json.optString("cloudCardConnectNetworkToast");
        }

        // Initialize tool list
        JSONArray clickActionArr = json.optJSONArray("toolInfo");
        // A missing array gives size 0, so tools is an empty list, never null, after parse.
        int size = clickActionArr == null ? 0 : clickActionArr.length();
        detailInfo.tools = new ArrayList<>(size);
        XFDiversionHelper diversionHelper = new XFDiversionHelper();
        for (int i = 0; i < size; i++) {
            JSONObject clickAction = clickActionArr.optJSONObject(i);
            // Absent title or action become empty strings, and an absent type becomes 0.
            XFDiversionHelper.Diversion diversion = diversionHelper.createDiversion(
                    clickAction.optString("title"),
                    clickAction.optString("action"),
                    clickAction.optInt("type"));
            detailInfo.tools.add(diversion);
        }

        detailInfo.forceVerifyEnableSwitch = json.optInt("forceVerifyEnableSwitch");
        // The mmId is passed in decimal form, for example 12345 becomes "12345".
        detailInfo.verifyInfo = XFVerifyInfo.parse(json.optJSONObject("verifyInfo"), Long.toString(detailInfo.mmId));
        return detailInfo;
    }

    public long getMmId() {
        return mmId;
    }

    public void setMmId(long mmId) {
        this.mmId = mmId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSimStatus() {
        return simStatus;
    }

    public void setSimStatus(int simStatus) {
        this.simStatus = simStatus;
    }

    public int getInternalUser() {
        return this.internalUser;
    }

    public void setInternalUser(int internalUser) {
        this.internalUser = internalUser;
    }

    public void setTestUser(int testUser) {
        this.testUser = testUser;
    }

    public int getTestUser() {
        return this.testUser;
    }

    public int getAvailability() {
        return this.availability;
    }

    public void setAvailability(int availability) {
        this.availability = availability;
    }

    public String getAvlMsg() {
        return this.avlMsg;
    }

    public void setAvlMsg(String avlMsg) {
        this.avlMsg = avlMsg;
    }

    public String getAvlDetail() {
        return this.avlDetail;
    }

    public void setAvlDetail(String avlDetail) {
        this.avlDetail = avlDetail;
    }

    public void setClientRecoveryStatus(int clientRecoveryStatus) {
        this.clientRecoveryStatus = clientRecoveryStatus;
    }

    public int getClientRecoveryStatus() {
        return this.clientRecoveryStatus;
    }

    public void setLastImsi(String lastImsi) {
        this.lastImsi = lastImsi;
    }

    public String getLastImsi() {
        return this.lastImsi;
    }

    public void setImsiIsError(int imsiIsError) {
        this.imsiIsError = imsiIsError;
    }

    public int getImsiIsError() {
        return this.imsiIsError;
    }

    public boolean canEnable() {
        // Both checks must pass. For example, availability OK with any other account status
        // returns false.
        return availability == MmConstants.AvailableStatus.OK && status == MmConstants.AccountStatus.ACCOUNT_STATUS_VALID;
    }

    public int getInsideCompanyUser() {
        return this.insideCompanyUser;
    }

    public void setInsideCompanyUser(int insideCompanyUser) {
        this.insideCompanyUser = insideCompanyUser;
    }

    public void setChargeDesc(String chargeDesc) {
        this.chargeDesc = chargeDesc;
    }

    public String getChargeDesc() {
        return this.chargeDesc;
    }

    public void setShowChargeRedDot(int showChargeRedDot) {
        this.showChargeRedDot = showChargeRedDot;
    }

    public int getShowChargeRedDot() {
        return this.showChargeRedDot;
    }

    public void setChargeId(String chargeId) {
        this.chargeId = chargeId;
    }

    public String getChargeId() {
        return this.chargeId;
    }

    public void setCloudCardSwitch(int cloudCardSwitch) {
        this.cloudCardSwitch = cloudCardSwitch;
    }

    public int getCloudCardSwitch() {
        return this.cloudCardSwitch;
    }

    public int getForceVerifyEnableSwitch() {
        return forceVerifyEnableSwitch;
    }

    public void setForceVerifyEnableSwitch(int forceVerifyEnableSwitch) {
        this.forceVerifyEnableSwitch = forceVerifyEnableSwitch;
    }

    public XFVerifyInfo getVerifyInfo() {
        return verifyInfo;
    }

    public List<XFDiversionHelper.Diversion> getTools() {
        // Returns the list itself, so changes made by callers are seen by this object.
        return tools;
    }

    public String getProductId() {
        return productId;
    }

    public String getCloudCardSimAuthNotifiTitle() {
        // Null unless cloudCardSwitch was 1 when parsed, as with the three getters below.
        return this.cloudCardSimAuthNotifiTitle;
    }

    public String getCloudCardSimAuthNoSimCardNotifDesc() {
        return this.cloudCardSimAuthNoSimCardNotifDesc;
    }

    public String getCloudCardSimAuthMobileDataDesc() {
        return this.cloudCardSimAuthMobileDataDesc;
    }

    public String getCloudCardSimConnectNetworkToast() {
        return this.cloudCardSimConnectNetworkToast;
    }
}
