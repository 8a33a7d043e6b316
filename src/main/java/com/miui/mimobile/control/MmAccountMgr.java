/*
 * Keeps the account state for the main process: the last fetched status and balance objects, the
 * subscription info combined from them, and a product id. Construction reloads both objects from
 * Gson JSON in ImsiPrefs and drops them when the balance's service day differs from the trusted
 * day. queryAccount checks phone-state permission, makes sure a transfer key is stored, then posts
 * the status query. A response with availability OK and a positive mmId replaces both objects,
 * persists them, triggers SIM recovery and mirrors fields into MmAccountUtils. The setters change
 * the cached status and sub info in memory and write the status JSON back.
 */
package com.miui.mimobile.control;

import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.google.gson.Gson;
import com.miui.common.request.Request;
import com.miui.flow.account.XFAccountSubInfo;
import com.miui.mimobile.model.MmAccountBalanceInfo;
import com.miui.mimobile.model.MmAccountStatusInfo;
import com.miui.mimobile.utils.ApiUrls;
import com.miui.mimobile.utils.DateUtils;
import com.miui.mimobile.utils.ImsiPrefs;
import com.miui.mimobile.utils.MmConstants;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.AESKeyUtil;
import com.miui.virtualsim.utils.PermissionUtils;
import com.miui.virtualsim.utils.TrustedTimeUtils;
import com.miui.virtualsim.utils.UserPreferenceManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton bound to the main process, because the constructor throws anywhere else; other
 * processes read account values through MmAccountUtils.
 */
public class MmAccountMgr {
    /**
     * Key for the status JSON; BALANCE_INFO_KEY holds the balance JSON. Stale-cache handling,
     * clearAccountInfo and logout remove both keys together.
     */
    public static final String STATUS_INFO_KEY = "com.miui.mimobile.pref.account.accountStatusInfoV1";
    public static final String BALANCE_INFO_KEY = "com.miui.mimobile.pref.account.accountBalanceInfoV1";

    private MmAccountStatusInfo statusInfo;
    private MmAccountBalanceInfo balanceInfo;
    /**
     * Product id of the last applied sub info, or the productId field of a response whose mmId was
     * not positive.
     */
    private String productId;
    /**
     * Built by XFAccountSubInfo.combine in applyAccountInfo; stays null until cached or fetched
     * data is applied, and logout sets it back to null.
     */
    private XFAccountSubInfo subInfo;

    public static MmAccountMgr getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created, and the process check and cache load run, only on the
     * first getInstance call.
     */
    private static class Holder {
        static final MmAccountMgr INSTANCE = new MmAccountMgr();
    }

    private MmAccountMgr() {
        if (!VirtualSimApp.getInstance().isMainProcess()) {
            throw new RuntimeException(
                    "MmAccountMgr instance can only be used in main process!!!" +
                            " Use MmAccountUtils instead."
            );
        }

        loadCachedInfo();
    }

    public boolean isAccountActive() {
        return VirtualSimAccountManager.getInstance().hasXiaomiAccount();
    }

    public void login(Activity activity, AccountManagerCallback<Bundle> callback) {
        VirtualSimAccountManager.getInstance().getMisimAccount().addAccountWithCallback(activity, callback);
    }

    /**
     * Each cached object is parsed on its own, but sub info is built only when both were present;
     * a status without a balance stays loaded while subInfo remains null.
     */
    private void loadCachedInfo() {
        String statusStr = ImsiPrefs.getString(STATUS_INFO_KEY, null);
        if (!TextUtils.isEmpty(statusStr)) {
            statusInfo = new Gson().fromJson(statusStr, MmAccountStatusInfo.class);

            // fix status when sim active
            if (MmSimManager.getInstance().isMiSimActive()) {
                statusInfo.setSimStatus(MmConstants.SimStatus.SIM_STATUS_ENABLED);
            }
        }

        String balanceStr = ImsiPrefs.getString(BALANCE_INFO_KEY, null);
        if (!TextUtils.isEmpty(balanceStr)) {
            balanceInfo = new Gson().fromJson(balanceStr, MmAccountBalanceInfo.class);
        }

        if (statusInfo != null && balanceInfo != null) {
            // validate balanceInfo date
            if (!TrustedTimeUtils.getInstance().isAutoTimeOff()
                    && !DateUtils.isSameDay(
                    balanceInfo.getServiceTime(), TrustedTimeUtils.getInstance().getTrustedTimeMillis()
            )) {
                // Data from another day is removed from prefs and memory, so callers see no
                // account data until the next query; with auto time off the date check is skipped
                // and the cache is applied.
                ImsiPrefs.remove(STATUS_INFO_KEY);
                ImsiPrefs.remove(BALANCE_INFO_KEY);
                statusInfo = null;
                balanceInfo = null;
            } else {
                // isCached true leaves the sub info marked unsynchronized and skips the
                // MmAccountUtils writes, which only fresh server data performs.
                applyAccountInfo(true);
            }
        }
    }

    /**
     * Clears persisted data only; the in-memory fields keep their values until logout nulls them.
     */
    public void clearAccountInfo() {
        ImsiPrefs.remove(STATUS_INFO_KEY);
        ImsiPrefs.remove(BALANCE_INFO_KEY);
        MmAccountUtils.clear();
    }

    public MmAccountStatusInfo getStatusInfo() {
        return statusInfo;
    }

    public XFAccountSubInfo getSubInfo() {
        return subInfo;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * These accessors return fallbacks while no status is loaded: -1 for mmId and status, 0 for
     * availability.
     */
    public long getMmId() {
        return statusInfo != null ? statusInfo.getMmId() : -1L;
    }

    public int getStatus() {
        return statusInfo != null ? statusInfo.getStatus() : -1;
    }

    public int getAvailability() {
        return statusInfo != null ? statusInfo.getAvailability() : 0;
    }

    public boolean isVerified() {
        return statusInfo != null && statusInfo.getVerifyInfo() != null
                && statusInfo.getVerifyInfo().isVerified();
    }

    public MmAccountBalanceInfo getBalanceInfo() {
        return balanceInfo;
    }

    /**
     * No-op while statusInfo is null; otherwise the new status is mirrored into subInfo and
     * persisted so it survives a restart.
     */
    public void setStatus(int status) {
        if (statusInfo != null) {
            statusInfo.setStatus(status);
            if (subInfo != null) {
                subInfo.setStatus(status);
            }

            ImsiPrefs.putString(STATUS_INFO_KEY, new Gson().toJson(statusInfo));
        }
    }

    /**
     * enable == 1 turns the product's verify switch on; any other value turns it off.
     */
    public void setForceVerifyEnable(int enable) {
        if (statusInfo != null) {
            statusInfo.setForceVerifyEnableSwitch(enable);
            if (subInfo != null && subInfo.getProductInfo() != null) {
                subInfo.getProductInfo().setVerifySwitch(enable == 1);
            }
            ImsiPrefs.putString(STATUS_INFO_KEY, new Gson().toJson(statusInfo));
        }
    }

    /**
     * Writes prefs only when the value actually changes.
     */
    public void setClientRecoveryStatus(int clientRecoveryStatus) {
        if (statusInfo != null
                && statusInfo.getClientRecoveryStatus() != clientRecoveryStatus) {
            statusInfo.setClientRecoveryStatus(clientRecoveryStatus);
            ImsiPrefs.putString(STATUS_INFO_KEY, new Gson().toJson(statusInfo));
        }
    }

    /**
     * lastImsi is stored only together with a change of the error flag; repeating the same flag
     * with another imsi leaves lastImsi unchanged.
     */
    public void setImsiError(int imsiIsError, String imsi) {
        if (statusInfo != null
                && statusInfo.getImsiIsError() != imsiIsError) {
            statusInfo.setImsiIsError(imsiIsError);
            statusInfo.setLastImsi(imsi);
            ImsiPrefs.putString(STATUS_INFO_KEY, new Gson().toJson(statusInfo));
        }
    }

    /**
     * Queries the server only when no transfer key is saved. Both paths call the success listener
     * with null, so the next step never gets a response body from here.
     */
    private void requestTransferKey(
            Request.SuccessListener successListener,
            Request.ErrorListener errorListener) {
        String transferKey = UserPreferenceManager.getTransferKey(VirtualSimApp.getInstance());
        if (TextUtils.isEmpty(transferKey)) {
            CustomRequestMgr.sendRequest(
                    Method.POST,
                    ApiUrls.QUERY_TRANSFER_KEY,
                    true,
                    response -> onTransferKeyResult(successListener, response),
                    errorListener,
                    null);
        } else {
            successListener.onSuccess(null);
        }
    }

    /**
     * Saves result.transferKey into user preferences and then continues the chain to the account
     * query.
     */
    private static void onTransferKeyResult(
            Request.SuccessListener successListener,
            JSONObject response) {
        JSONObject result = response.optJSONObject("result");
        String transferKey = result.optString("transferKey");

        UserPreferenceManager.saveTransferKey(VirtualSimApp.getInstance(), transferKey);
        if (successListener != null) {
            successListener.onSuccess(null);
        }
    }

    /**
     * Repeats the query for the current product when sub info exists, otherwise without a product;
     * no listeners are notified.
     */
    public void refreshAccount() {
        if (subInfo != null && subInfo.getProductInfo() != null) {
            queryAccount(subInfo.getProductInfo().getProductId(), null, null);
        } else {
            queryAccount(null, null, null);
        }
    }

    /**
     * Chain: permission check, requestTransferKey, requestAccountInfo, handleAccountResponse.
     * Without READ_PHONE_STATE the error listener gets code 10006 and no request is sent.
     */
    public void queryAccount(
            String productId,
            Request.SuccessListener successListener,
            Request.ErrorListener errorListener) {
        if (!PermissionUtils.hasPhoneStatePermission()) {
            if (errorListener != null) {
                errorListener.onError(10006, "no READ_PHONE_STATE permission");
            }
            return;
        }

        requestTransferKey(transferKeyResponse -> requestAccountInfo(successListener, errorListener, productId, transferKeyResponse),
                (code, message) -> notifyError(errorListener, code, message));
    }

    /**
     * transferKeyResponse is not read; the request parameters come from the supplier passed last,
     * which builds them when called.
     */
    private void requestAccountInfo(
            Request.SuccessListener successListener,
            Request.ErrorListener errorListener,
            String productId,
            JSONObject transferKeyResponse) {
        CustomRequestMgr.sendRequest(
                Method.POST,
                ApiUrls.QUERY_ACCOUNT_STATUS,
                true,
                response -> handleAccountResponse(successListener, errorListener, response),
                (code, message) -> notifyError2(errorListener, code, message),
                () -> buildRequestParams(productId));
    }

    /**
     * availability defaults to 1 when missing. Any value other than AvailableStatus.OK is reported
     * as code 10006 with avlMsg, and the response is neither saved nor forwarded.
     */
    private void handleAccountResponse(
            Request.SuccessListener successListener,
            Request.ErrorListener errorListener,
            JSONObject response) {
        boolean success = false;
        JSONObject result = response.optJSONObject("result");
        int availability = result.optInt("availability", 1);

        if (availability == MmConstants.AvailableStatus.OK) {
            success = true;
        } else {
            String avlMsg = result.optString("avlMsg");
            if (errorListener != null) {
                errorListener.onError(10006, avlMsg);
            }
        }
        if (success) {
            // Saving before calling the listener means the listener already sees the updated
            // state.
            saveAccountInfo(response);
            if (successListener != null) {
                successListener.onSuccess(response);
            }
        }
    }

    private static void notifyError2(Request.ErrorListener errorListener, int code, String message) {
        if (errorListener != null) {
            errorListener.onError(code, message);
        }
    }

    /**
     * Example: no IMSI, SIM inactive, empty productId gives localImsi "", localImsiEnable "0",
     * publicKey, privacyVersion "1" and no productId entry.
     */
    private static Map buildRequestParams(String productId) {
        int privacyVersion = 1;
        Map params = new HashMap(1);
        String imsi = MmSimManager.getInstance().getImsi();
        params.put("localImsi", TextUtils.isEmpty(imsi) ? "" : imsi);
        params.put("localImsiEnable", MmSimManager.getInstance().isMiSimActive() ? "1" : "0");
        params.put("publicKey", AESKeyUtil.getEncryptAESKey());
        params.put("privacyVersion", Integer.toString(privacyVersion));
        if (!TextUtils.isEmpty(productId)) {
            params.put("productId", productId);
        }
        return params;
    }

    private static void notifyError(Request.ErrorListener errorListener, int code, String message) {
        if (errorListener != null) {
            errorListener.onError(code, message);
        }
    }

    /**
     * Integer flags equal to 1 become true in MmAccountUtils; the refresh time is stamped with
     * trusted time, not the device clock.
     */
    private void applyAccountInfo(boolean isCached) {
        subInfo = XFAccountSubInfo.combine(statusInfo, balanceInfo);
        if (subInfo != null) {
            subInfo.setSynchronized(!isCached);
            productId = subInfo.getProductInfo().getProductId();
        }

        if (!isCached) {
            if (subInfo != null && subInfo.getProductInfo() != null) {
                ImsiPrefs.saveProductKey(subInfo.getProductInfo().getProductKey());
            }

            MmAccountUtils.setMmId(statusInfo.getMmId());
            MmAccountUtils.setInternalUser(statusInfo.getInternalUser() == 1);
            MmAccountUtils.setTestUser(statusInfo.getTestUser() == 1);
            MmAccountUtils.setRefreshTime(TrustedTimeUtils.getInstance().getTrustedTimeMillis());
            MmAccountUtils.setInsideCompanyUser(statusInfo.getInsideCompanyUser() == 1);
            MmAccountUtils.setCloudCardSwitch(statusInfo.getCloudCardSwitch() == 1);
            MmAccountUtils.setCloudCardSimAuthNotifiTitle(statusInfo.getCloudCardSimAuthNotifiTitle());
            MmAccountUtils.setCloudCardSimAuthNoSimCardNotifDesc(statusInfo.getCloudCardSimAuthNoSimCardNotifDesc());
            MmAccountUtils.setCloudCardSimAuthMobileDataDesc(statusInfo.getCloudCardSimAuthMobileDataDesc());
            MmAccountUtils.setBalance(balanceInfo.getBalance());
            MmAccountUtils.setUseAmountForDay(balanceInfo.getUseAmountForDay());
            MmAccountUtils.setExtraUseFlowForDay(balanceInfo.getExtraUseFlowForDay());
            MmAccountUtils.setBalanceServiceTime(balanceInfo.getServiceTime());
        }
    }

    /**
     * Only a positive mmId replaces the cached objects. Otherwise only productId is taken and the
     * earlier status and balance stay. Both objects are persisted before SIM recovery and
     * applyAccountInfo run.
     */
    private void saveAccountInfo(JSONObject response) {
        JSONObject result = response.optJSONObject("result");
        long mmId = result.optLong("mmId");
        if (mmId > 0) {
            statusInfo = MmAccountStatusInfo.parse(result);
            balanceInfo = MmAccountBalanceInfo.parse(result.optJSONObject("balanceInfo"));
            balanceInfo.updateExtraUseFlowForDay();

            ImsiPrefs.putString(STATUS_INFO_KEY, new Gson().toJson(statusInfo));
            ImsiPrefs.putString(BALANCE_INFO_KEY, new Gson().toJson(balanceInfo));

            MmRecycleMgr.getInstance().recoverSim(true);

            applyAccountInfo(false);
        } else {
            productId = result.optString("productId");
        }
    }

    /**
     * refresh and refreshStatus both just call refreshAccount.
     */
    public void refresh() {
        refreshAccount();
    }

    public void refreshStatus() {
        refreshAccount();
    }

    /**
     * Disables an active SIM first and deletes stored SIM info when an IMSI exists; only then are
     * prefs and the three in-memory fields cleared.
     */
    public void logout() {
        if (MmSimManager.getInstance().isMiSimActive()) {
            MmSimManager.getInstance().startEnableChecked(null, false);
        }

        String imsi = MmSimManager.getInstance().getImsi();
        if (!TextUtils.isEmpty(imsi)) {
            MmSimManager.getInstance().deleteSimInfo();
        }

        clearAccountInfo();
        statusInfo = null;
        balanceInfo = null;
        subInfo = null;
    }
}
