/*
 * Gathers phone SIM state for the virtual-SIM feature and turns it into display labels, a JSON
 * report and yes/no decisions about switching mobile data. Each method queries the system
 * singletons (SubscriptionManager, TelephonyManager, WifiManager, the virtual-SIM settings) afresh
 * on each call and keeps no state of its own. getCardDisplayName relies on
 * getDefaultSelectedSlotId to pick which card to recommend, and shouldWitchMiSimData relies on
 * isNotDefaultSlotId. The data-switch checks also read the shared static
 * VirtualSimConstants.sOperatorStatus, so their answers change whenever that value does.
 */
package com.miui.mimobile.utils;

import android.util.Log;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import android.provider.MiuiSettings;
import com.miui.mimobile.control.MmSimManager;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.RuntimePermissionsUtil;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.miui.virtualsim.utils.reflection.TelephonyManagerCompat;

import java.util.List;

import miui.telephony.SubscriptionInfo;
import miui.telephony.SubscriptionManager;
import miui.telephony.TelephonyManager;
import miui.telephony.TelephonyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiMobileUtil {

    static String TAG = LogUtils.debugTag(MiMobileUtil.class);

    /**
     * Builds the label for a slot: the slot-1 or slot-2 resource text for slots 0 and 1, and an
     * empty prefix for any other slot. If the slot's subscription has a non-empty display name, it
     * is appended between spaces. The slot chosen by getDefaultSelectedSlotId then gets a
     * recommended-choice suffix, which also marks it as the data card when it is the default data
     * slot.
     */
    public static String getCardDisplayName(int slotId) {
        String card = "";
        if (slotId == 0) {
            card = VirtualSimApp.getInstance().getResources().getString(R.string.mm_card_slot_1);
        } else if (slotId == 1) {
            card = VirtualSimApp.getInstance().getResources().getString(R.string.mm_card_slot_2);
        }
        SubscriptionInfo info = SubscriptionManager.getDefault().getSubscriptionInfoForSlot(slotId);
        if (info != null && !TextUtils.isEmpty(info.getDisplayName())) {
            card = card + " " + info.getDisplayName().toString() + " ";
        }
        if (slotId == getDefaultSelectedSlotId()) {
            if (slotId == SubscriptionManager.getDefault().getDefaultDataSlotId()) {
                card = card + "(上网卡 建议选择)";
            } else {
                card = card + "(建议选择)";
            }
        }
        return card;
    }

    /**
     * Starts from the default data slot and overrides it only on a device with multi-SIM enabled
     * and more than one card. Slots 0 and 1 are scanned in order and each non-activated card
     * replaces the choice, so a later one wins. Example: default data slot 0, both cards not
     * activated → 1. Only slot 0 not activated → 0.
     */
    public static int getDefaultSelectedSlotId() {
        int slotId = SubscriptionManager.getDefault().getDefaultDataSlotId();
        if (TelephonyManager.getDefault().isMultiSimEnabled() && TelephonyManager.getDefault().getIccCardCount() > 1) { //双卡
            for (int i = 0; i <= 1; i++) {
                SubscriptionInfo info = SubscriptionManager.getDefault().getSubscriptionInfoForSlot(i);
                if (info != null) {
                    if (!info.isActivated()) {//优先选择未激活的卡
                        slotId = i;
                    }
                }
            }
        }
        return slotId;
    }

    public static boolean isMultiCard() {
        return TelephonyManager.getDefault().isMultiSimEnabled() && TelephonyManager.getDefault().getIccCardCount() > 1;
    }

    /**
     * Treats the virtual SIM as enabled exactly when its stored IMSI is neither null nor empty.
     */
    public static boolean isVirtualSimEnabled() {
        String imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        if (TextUtils.isEmpty(imsi)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isEmptyCard() {
        return TelephonyManager.getDefault().getIccCardCount() == 0;
    }


    /**
     * Produces a log-friendly description of a subscription in which all but the last five ICCID
     * characters become 'x'. Example: a 20-character ICCID becomes 15 'x' plus its last 5
     * characters. An ICCID of five characters or fewer is kept as is. The display number is passed
     * through TelephonyUtils.pii before it is appended.
     */
    private static String getSecureSubInfo(SubscriptionInfo subInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("{").append("id=").append(subInfo.getSubscriptionId());
        String iccId = subInfo.getIccId();
        if (iccId.length() > 5) {
            StringBuilder tmp = new StringBuilder();
            for (int i = 0; i < iccId.length() - 5; i++) {
                tmp.append("x");
            }
            iccId = tmp.toString() + iccId.substring(iccId.length() - 5);
        }
        sb.append(", iccId=").append(iccId).append(", slotId=").append(subInfo.getSlotId())
                .append(", displayName=").append(subInfo.getDisplayName()).append(", displayNumber=")
                .append(TelephonyUtils.pii(subInfo.getDisplayNumber())).append(", isActivated=")
                .append(subInfo.isActivated()).append('}');

        return sb.toString();
    }

    /**
     * Returns an empty string without READ_PHONE_STATE. Otherwise it returns JSON with dataSlot,
     * voiceSlot and detail, where detail holds the array as a string, not as a nested array. If
     * anything throws, the exception is logged and whatever keys were already put are still
     * returned, possibly just "{}".
     */
    public static String getLocalSimInfo() {
        if (!RuntimePermissionsUtil.hasReadPhoneStatePermission()) {
            Log.w(TAG, "Don't have android.permission.READ_PHONE_STATE");
            return "";
        }
        JSONObject obj = new JSONObject();
        JSONArray infos = new JSONArray();
        try {
            List<SubscriptionInfo> subscriptionInfos = SubscriptionManager.getDefault().getSubscriptionInfoList();
            if (subscriptionInfos != null) {
                for (SubscriptionInfo subInfo : subscriptionInfos) {
                    JSONObject sub_info = new JSONObject();
                    sub_info.put("slotId", subInfo.getSlotId());
                    sub_info.put("subInfo", getSecureSubInfo(subInfo));
                    // simType is added only to the entry whose slot matches the virtual SIM's
                    // slot, and only while the Mi SIM is active.
                    if (MmSimManager.getInstance().isMiSimActive()) {
                        int virtualSlotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
                        if (subInfo.getSlotId() == virtualSlotId) {
                            sub_info.put("simType", VirtualSimApp.getInstance().getString(R.string.mm_app_name));
                        }
                    }
                    infos.put(sub_info);

                }
            }
            obj.put("dataSlot", SubscriptionManager.getDefault().getDefaultDataSlotId());
            obj.put("voiceSlot", SubscriptionManager.getDefault().getDefaultVoiceSlotId());
            obj.put("detail", infos.toString());
        } catch (Exception e) {
            Log.i(TAG, "failed to getLocalSimInfo", e);
        }
        return obj.toString();

    }


    /**
     * True only when CommonUtil.isMiSim() holds, the device has two usable cards, and the default
     * data slot is not the virtual SIM's slot. In every other case it returns false.
     */
    public static boolean isNotDefaultSlotId() {
        if (CommonUtil.isMiSim()) {
            if (isMultiCard()) {
                int virtualSlotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
                int defaultDataId = SubscriptionManager.getDefault().getDefaultDataSlotId();
                if (TelephonyManager.getDefault().isMultiSimEnabled()) {  //双卡
                    if (defaultDataId != virtualSlotId) {
                        return true;
                    }
                }
            }
        }
        return false;

    }

    /**
     * Suggests turning on Mi SIM data when the operator status is normal, mobile data is off, and
     * Wi-Fi is disabled or being disabled.
     */
    public static boolean shouldEnableMiSimData() {
        WifiManager wifiManager = (WifiManager) VirtualSimApp.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_NORMAL &&
                !TelephonyManagerCompat.getDataEnabled() && (WifiManager.WIFI_STATE_DISABLED == wifiManager.getWifiState() || wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like shouldEnableMiSimData, but it needs mobile data already on and the default data slot to
     * differ from the virtual SIM slot. In that case data is flowing through the other card.
     */
    public static boolean shouldWitchMiSimData() {
        WifiManager wifiManager = (WifiManager) VirtualSimApp.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (MiMobileUtil.isNotDefaultSlotId() && VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_NORMAL &&
                TelephonyManagerCompat.getDataEnabled() && (WifiManager.WIFI_STATE_DISABLED == wifiManager.getWifiState() || wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否被拦截
     */
    public static boolean isMimobileblocked() {
        WifiManager wifiManager = (WifiManager) VirtualSimApp.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager mConnectivityManager = (ConnectivityManager) VirtualSimApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads the NetworkState value from secure settings through MmSettings, with null as the
        // default when it is unset.
        String mBlockState = MmSettings.getSecureString("NetworkState",null);

        // Unlike the two methods above, the disabling state does not count. A missing NetworkState
        // value never matches BLOCKED.
        if (CommonUtil.isMiSim() && VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_NORMAL &&
                TelephonyManagerCompat.getDataEnabled() && (WifiManager.WIFI_STATE_DISABLED == wifiManager.getWifiState()) && NetworkDiagnoticsUtils.NetworkState.BLOCKED.toString().equals(mBlockState)) {
            return true;
        } else {
            return false;
        }

    }
}
