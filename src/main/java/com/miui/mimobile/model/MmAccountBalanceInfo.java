/*
 * Holds the account's daily usage and balance figures parsed from JSON, plus a locally tracked
 * extra daily flow. parse reads each figure with optLong, so an absent key becomes 0.
 * updateExtraUseFlowForDay compares the server's useFlowForDay with the usage MmFlowManager
 * computes and keeps the largest gap seen during the current trusted-time day.
 * getExtraUseFlowForDay returns that gap only while the stored time falls on the same day.
 */
package com.miui.mimobile.model;

import android.text.TextUtils;

import com.miui.mimobile.control.MmFlowManager;
import com.miui.mimobile.control.MmSimManager;
import com.miui.mimobile.utils.DateUtils;
import com.miui.virtualsim.utils.TrustedTimeUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class MmAccountBalanceInfo implements Serializable {
    private static final long serialVersionUID = 7291024638059244363L;

    private long useFlowForDay;
    private long useAmountForDay;
    private long balance;
    private long serviceTime;

    public static MmAccountBalanceInfo parse(JSONObject jsonObject) {
        MmAccountBalanceInfo accountBalanceInfo = new MmAccountBalanceInfo();
        accountBalanceInfo.useFlowForDay = jsonObject.optLong("useFlowForDay");
        accountBalanceInfo.balance = jsonObject.optLong("balance");
        accountBalanceInfo.serviceTime = jsonObject.optLong("serviceTime");
        accountBalanceInfo.useAmountForDay = jsonObject.optLong("useAmountForDay");
        return accountBalanceInfo;
    }

    public long getUseFlowForDay() {
        return useFlowForDay;
    }

    public void setUseFlowForDay(long useFlowForDay) {
        this.useFlowForDay = useFlowForDay;
    }

    public long getUseAmountForDay() {
        return useAmountForDay;
    }

    public void setUseAmountForDay(long useAmountForDay) {
        this.useAmountForDay = useAmountForDay;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public long getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(long serviceTime) {
        this.serviceTime = serviceTime;
    }

    /**
     * After midnight this returns 0 even if updateExtraUseFlowForDay has not run yet that day.
     */
    public long getExtraUseFlowForDay() {
        long currentTimeMillis = TrustedTimeUtils.getInstance().getTrustedTimeMillis();
        return DateUtils.isSameDay(this.mExtraTime, currentTimeMillis) ? this.mExtraUseFlowForDay : 0;
    }

    public void updateExtraUseFlowForDay() {
        // With no IMSI stored, both extra values are cleared and nothing is computed.
        if (TextUtils.isEmpty(MmSimManager.getInstance().getImsi())) {
            this.mExtraUseFlowForDay = 0;
            this.mExtraTime = 0;
            return;
        }
        long currentTimeMillis = TrustedTimeUtils.getInstance().getTrustedTimeMillis();
        if (!DateUtils.isSameDay(this.mExtraTime, currentTimeMillis)) { //Whether it is the same day
            this.mExtraUseFlowForDay = 0;
        }
        // Example: server reports 500 and local usage is 300, so 200 is stored. A later call with
        // local usage 450 gives 50, and max keeps 200. On a new day the reset leaves max(50, 0),
        // which is 50.
        this.mExtraUseFlowForDay = Math.max(this.useFlowForDay - MmFlowManager.getInstance().computeDataUsage(false), this.mExtraUseFlowForDay);
        // The time is updated on every call, so the next call compares against today.
        this.mExtraTime = currentTimeMillis;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Not transient, so it is serialized along with the parsed figures.
     */
    private long mExtraUseFlowForDay;

    private long mExtraTime;
}
