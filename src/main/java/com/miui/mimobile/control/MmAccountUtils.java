/*
 * Stores the account's state (id, daily use amount, balance, user flags, cloud card texts and
 * timestamps) in secure settings through MmSettings, each value under its own key with a default
 * for when nothing is stored. init runs a one-time copy of the id and balance figures from
 * MmAccountMgr into these keys, guarded by the compat flag. The extra daily flow is saved with a
 * trusted-time stamp, so that reads on a later day return zero. clear resets most values on
 * logout, and notAllowToUse combines the root and risk-app checks with the internal-user flags.
 */
package com.miui.mimobile.control;

import android.util.Log;

import com.miui.mimobile.model.MmAccountBalanceInfo;
import com.miui.mimobile.utils.DateUtils;
import com.miui.mimobile.utils.LogUtils;
import com.miui.mimobile.utils.MmSettings;
import com.miui.mimobile.utils.RootUtil;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.utils.TrustedTimeUtils;

public class MmAccountUtils {
    private static final String TAG = LogUtils.debugTag(MmAccountUtils.class);
    /**
     * Keys under which each value lives in secure settings; renaming a string leaves anything
     * already stored under the old key unread.
     */
    public static final String SettingsAccountMmid = "com.miui.mimobile.settings.account.mmId";
    public static final String SettingsAccountCompat = "com.miui.mimobile.settings.account.compat";
    public static final String SettingsAccountUseAmountForDay = "com.miui.mimobile.settings.account.useAmountForDay";
    public static final String SettingsAccountExtraUseFlowForDay = "com.miui.mimobile.settings.account.extraUseFlowForDay";
    public static final String SettingsAccountBalance = "com.miui.mimobile.settings.account.balance";
    public static final String SettingsAccountInternalUser = "com.miui.mimobile.settings.accout.internalUser";
    public static final String SettingsAccountTestUser = "com.miui.mimobile.settings.accout.testUser";
    public static final String SettingsAccountRefreshTime = "com.miui.mimobile.settings.account.refreshTime";
    public static final String SettingsAccountInsideCompanyUser =
            "com.miui.mimobile.settings.accout.insideCompanyUser";
    public static final String SettingsAccountCloudCardSwitch =
            "com.miui.mimobile.settings.account.cloudCardSwitch";
    public static final String SettingsAccountCloudCardSimAuthNotifiTitle =
            "com.miui.mimobile.settings.account.cloudCardSimAuthNotifiTitle";
    public static final String SettingsAccountCloudCardSimAuthNoSimCardNotifDesc =
            "com.miui.mimobile.settings.account.cloudCardSimAuthNoSimCardNotifDesc";
    public static final String SettingsAccountCloudCardSimAuthMobileDataDesc =
            "com.miui.mimobile.settings.account.cloudCardSimAuthMobileDataDesc";
    public static final String SettingsAccountExtraTime = "com.miui.mimobile.settings.account.extraTime";
    public static final String SettingsAccountBalanceServiceTime =
            "com.miui.mimobile.settings.account.balanceServiceTime";

    public MmAccountUtils() {
    }

    public static void init() {
        // The copy only runs while the compat flag is false, and the flag is set afterwards even
        // when no account is active, so the copy is attempted once per install.
        if(!MmSettings.getSecureBoolean(SettingsAccountCompat, false)) {
            Log.d(TAG, "init: compat");
            if(MmAccountMgr.getInstance().isAccountActive()) {
                setMmId(MmAccountMgr.getInstance().getMmId());
                MmAccountBalanceInfo info = MmAccountMgr.getInstance().getBalanceInfo();
                // With no balance info only the id is copied; the use amount and balance keep
                // their defaults of 0.
                if(info != null) {
                    setUseAmountForDay(info.getUseAmountForDay());
                    setBalance(info.getBalance());
                }
            }

            MmSettings.putSecureBoolean(SettingsAccountCompat, true);
        }

    }

    public static long getMmId() {
        // -1 means no id is stored, and clear writes -1 back.
        return MmSettings.getSecureLong(SettingsAccountMmid, -1L);
    }

    public static void setMmId(long mmId) {
        MmSettings.putSecureLong(SettingsAccountMmid, mmId);
    }

    public static long getUseAmountForDay() {
        return MmSettings.getSecureLong(SettingsAccountUseAmountForDay, 0L);
    }

    public static void setUseAmountForDay(long useAmountForDay) {
        MmSettings.putSecureLong(SettingsAccountUseAmountForDay, useAmountForDay);
    }

    public static void setExtraUseFlowForDay(long extraUseFlowForDay) {
        // The value and its trusted-time stamp are written together so that getExtraUseFlowForDay
        // can tell which day the value belongs to.
        MmSettings.putSecureLong(SettingsAccountExtraUseFlowForDay, extraUseFlowForDay);
        MmSettings.putSecureLong(SettingsAccountExtraTime,
                TrustedTimeUtils.getInstance().getTrustedTimeMillis());
    }

    public static long getExtraUseFlowForDay() {
        long now = TrustedTimeUtils.getInstance().getTrustedTimeMillis();
        long time = MmSettings.getSecureLong(SettingsAccountExtraTime, 0L);
        // For example, a value stored yesterday reads as 0 today even though it is still in
        // settings.
        return DateUtils.isSameDay(time, now)
                ? MmSettings.getSecureLong(SettingsAccountExtraUseFlowForDay, 0L) : 0L;
    }

    public static long getBalance() {
        return MmSettings.getSecureLong(SettingsAccountBalance, 0L);
    }

    public static void setBalance(long balance) {
        MmSettings.putSecureLong(SettingsAccountBalance, balance);
    }

    public static boolean isLogin() {
        // Login state comes from the account manager, not from these settings.
        return VirtualSimAccountManager.getInstance().hasXiaomiAccount();
    }

    public static void setInternalUser(boolean isInternal) {
        MmSettings.putSecureBoolean(SettingsAccountInternalUser, isInternal);
    }

    public static boolean isInternalUser() {
        return MmSettings.getSecureBoolean(SettingsAccountInternalUser, false);
    }

    public static void setTestUser(boolean isTest) {
        MmSettings.putSecureBoolean(SettingsAccountTestUser, isTest);
    }

    public static boolean isTestUser() {
        return MmSettings.getSecureBoolean(SettingsAccountTestUser, false);
    }

    public static void setRefreshTime(long time) {
        MmSettings.putSecureLong(SettingsAccountRefreshTime, time);
    }

    public static long getRefreshTime() {
        // -1 when no refresh time was ever stored; clear does not reset this key.
        return MmSettings.getSecureLong(SettingsAccountRefreshTime, -1L);
    }

    public static void setInsideCompanyUser(boolean isInsideCompanyUser) {
        MmSettings.putSecureBoolean(SettingsAccountInsideCompanyUser, isInsideCompanyUser);
    }

    public static boolean isInsideCompanyUser() {
        return MmSettings.getSecureBoolean(SettingsAccountInsideCompanyUser, false);
    }

    public static void setCloudCardSwitch(boolean isOpen) {
        MmSettings.putSecureBoolean(SettingsAccountCloudCardSwitch, isOpen);
    }

    public static void setCloudCardSimAuthNotifiTitle(String cloudCardSimAuthNotifiTitle) {
        MmSettings.putSecureString(SettingsAccountCloudCardSimAuthNotifiTitle, cloudCardSimAuthNotifiTitle);
    }

    public static String getCloudCardSimAuthNotifiTitle() {
        // Returns an empty string when no title has been stored; clear leaves the three
        // notification texts untouched.
        return MmSettings.getSecureString(SettingsAccountCloudCardSimAuthNotifiTitle, "");
    }

    public static void setCloudCardSimAuthNoSimCardNotifDesc(
            String cloudCardSimAuthNoSimCardNotifDesc) {
        MmSettings.putSecureString(SettingsAccountCloudCardSimAuthNoSimCardNotifDesc, cloudCardSimAuthNoSimCardNotifDesc);
    }

    public static String getCloudCardSimAuthNoSimCardNotifDesc() {
        return MmSettings.getSecureString(SettingsAccountCloudCardSimAuthNoSimCardNotifDesc, "");
    }

    public static void setCloudCardSimAuthMobileDataDesc(String cloudCardSimAuthMobileDataDesc) {
        MmSettings.putSecureString(SettingsAccountCloudCardSimAuthMobileDataDesc, cloudCardSimAuthMobileDataDesc);
    }

    public static String getCloudCardSimAuthMobileDataDesc() {
        return MmSettings.getSecureString(SettingsAccountCloudCardSimAuthMobileDataDesc, "");
    }

    public static boolean isCloudCardSwitch() {
        return MmSettings.getSecureBoolean(SettingsAccountCloudCardSwitch, false);
    }

    public static void setBalanceServiceTime(long balanceServiceTime) {
        MmSettings.putSecureLong(SettingsAccountBalanceServiceTime, balanceServiceTime);
    }

    public static long getBalanceServiceTime() {
        return MmSettings.getSecureLong(SettingsAccountBalanceServiceTime, 0L);
    }

    /**
     * The compat flag is left set, so a later init does not copy again. The reset of extra flow
     * also stamps the current time.
     */
    public static void clear() {
        setMmId(-1L);
        setUseAmountForDay(0L);
        setBalance(0L);
        setInternalUser(false);
        setTestUser(false);
        setExtraUseFlowForDay(0L);
        setInsideCompanyUser(false);
        setCloudCardSwitch(false);
        setBalanceServiceTime(0L);
    }

    public static boolean notAllowToUse() {
        // Blocks use only when the device is rooted or has a risky app and the user is neither
        // internal nor inside-company; the test-user flag plays no part.
        return (RootUtil.isDeviceRooted() || RootUtil.hasRiskApp())
                && !isInternalUser() && !isInsideCompanyUser();
    }
}
