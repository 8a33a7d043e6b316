package com.miui.virtualsim.model;

import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.dao.PurchasedTrafficPackageDao;
import com.miui.virtualsim.network.CustomRequestMgr;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The orders of the signed-in user: the current (active and not yet used) orders, kept in memory
 * and in the bills table, and the history orders of the last history page.
 */
public class PurchasedTrafficPackageList {
    private static final String TAG = "VS-PurchasedTrafficPackageList";

    private static final ArrayList<PurchasedTrafficPackageInfo> sCurrentOrderList = new ArrayList<>();
    private static final ArrayList<PurchasedTrafficPackageInfo> sHistoryOrderList = new ArrayList<>();
    private static boolean sLoaded = false;

    /**
     * Told when a refresh of the current orders ends: status 0 on success, otherwise the error
     * code, with the parameters a retry should send.
     */
    public interface OnRefreshOrderListCallBack {
        void callBackStatus(int status, CustomRequestMgr.ParamsListener params);
    }

    /**
     * The orders in the bills array of a bills response ("data"), or an empty list.
     */
    public static ArrayList<PurchasedTrafficPackageInfo> parse(JSONObject response) {
        ArrayList<PurchasedTrafficPackageInfo> list = new ArrayList<>();
        if (response == null) {
            return list;
        }
        JSONArray array = response.optJSONArray("data");
        if (array == null) {
            array = response.optJSONArray("bills");
        }
        if (array == null) {
            return list;
        }
        String userId = getUserId(response);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                PurchasedTrafficPackageInfo info = PurchasedTrafficPackageInfo.parse(item);
                if (TextUtils.isEmpty(info.getUserId())) {
                    info.setUserId(userId);
                }
                list.add(info);
            }
        }
        return list;
    }

    /**
     * One order from a bill detail response, whose "data" is the order itself.
     */
    public static PurchasedTrafficPackageInfo parePurchaseDetail(JSONObject response) {
        if (response == null) {
            return null;
        }
        JSONObject data = response.optJSONObject("data");
        return PurchasedTrafficPackageInfo.parse(data != null ? data : response);
    }

    public static String getUserId(JSONObject response) {
        return response == null ? "" : response.optString("userId");
    }

    public static synchronized void loadBillsInfo() {
        List<PurchasedTrafficPackageInfo> saved = PurchasedTrafficPackageDao.queryAllPackages();
        sCurrentOrderList.clear();
        if (saved != null) {
            sCurrentOrderList.addAll(saved);
        }
        sLoaded = true;
    }

    /**
     * The current orders; on first use they are read from the bills table.
     */
    public static synchronized ArrayList<PurchasedTrafficPackageInfo> getCurrentOrderList() {
        if (!sLoaded) {
            loadBillsInfo();
        }
        return sCurrentOrderList;
    }

    public static synchronized void setCurrentOrderList(ArrayList<PurchasedTrafficPackageInfo> orders) {
        sCurrentOrderList.clear();
        sCurrentOrderList.addAll(orders);
        sLoaded = true;
    }

    public static synchronized void clearCurrentOrderList() {
        sCurrentOrderList.clear();
        sLoaded = true;
    }

    public static synchronized void removeTrafficPackageInfo(long simInfoId) {
        getCurrentOrderList().removeIf(info -> info.getSimInfoId() == simInfoId);
    }

    public static synchronized void setHistoryOrderList(List<PurchasedTrafficPackageInfo> orders) {
        sHistoryOrderList.clear();
        sHistoryOrderList.addAll(orders);
    }

    public static synchronized PurchasedTrafficPackageInfo getHistoryOrderBySimInfoId(long simInfoId) {
        for (PurchasedTrafficPackageInfo info : sHistoryOrderList) {
            if (info.getSimInfoId() == simInfoId) {
                return info;
            }
        }
        return null;
    }

    public static synchronized PurchasedTrafficPackageInfo getCurrentOrderBySimInfoId(long simInfoId) {
        for (PurchasedTrafficPackageInfo info : getCurrentOrderList()) {
            if (info.getSimInfoId() == simInfoId) {
                return info;
            }
        }
        return null;
    }

    public static synchronized PurchasedTrafficPackageInfo getCurrentOrderByImsi(String imsi) {
        if (TextUtils.isEmpty(imsi)) {
            return null;
        }
        for (PurchasedTrafficPackageInfo info : getCurrentOrderList()) {
            if (info.contains(imsi)) {
                return info;
            }
        }
        return null;
    }

    /**
     * -1 when no current order holds the IMSI.
     */
    public static long getSimInfoIdByImsi(String imsi) {
        PurchasedTrafficPackageInfo info = getCurrentOrderByImsi(imsi);
        return info == null ? -1 : info.getSimInfoId();
    }

    /**
     * Paid orders bought for this phone model.
     */
    public static synchronized ArrayList<PurchasedTrafficPackageInfo> getThisPhoneValidPurchasedInfos() {
        ArrayList<PurchasedTrafficPackageInfo> list = new ArrayList<>();
        for (PurchasedTrafficPackageInfo info : getCurrentOrderList()) {
            if (info.isThisModel() && info.isValidPackageInfo()) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * The order whose IMSI is the enabled virtual SIM, or null.
     */
    public static PurchasedTrafficPackageInfo getUsingPackageInfo() {
        String imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        return getCurrentOrderByImsi(imsi);
    }

    /**
     * The order the store shows first: the one in use, else the first valid one; -1 when none.
     */
    public static long getDefaultOpenPackageInfoId() {
        PurchasedTrafficPackageInfo using = getUsingPackageInfo();
        if (using != null) {
            return using.getSimInfoId();
        }
        ArrayList<PurchasedTrafficPackageInfo> valid = getThisPhoneValidPurchasedInfos();
        return valid.isEmpty() ? -1 : valid.get(0).getSimInfoId();
    }

    /**
     * Bytes the order has used on this phone; 0 for an unknown order.
     */
    public static long getDataUsage(long simInfoId) {
        PurchasedTrafficPackageInfo info = getCurrentOrderBySimInfoId(simInfoId);
        return info == null ? 0 : info.getDataUsage();
    }

    public static String getAPNByImsi(String imsi) {
        PurchasedTrafficPackageInfo info = getCurrentOrderByImsi(imsi);
        return info == null ? "" : info.getApn();
    }

    public static int getIsCall(String imsi) {
        PurchasedTrafficPackageInfo info = getCurrentOrderByImsi(imsi);
        return info == null ? 0 : info.getIsCall();
    }

    public static String getNetworkType(String imsi) {
        PurchasedTrafficPackageInfo info = getCurrentOrderByImsi(imsi);
        return info == null ? "" : info.getNetworkType();
    }

    /**
     * Fetches the current orders from the server again; the callback is told how it ended.
     */
    public static void refreshCurrentOrderList(OnRefreshOrderListCallBack callBack) {
        Log.i(TAG, "refreshCurrentOrderList");
        NetworkRequestMgr.getInstance().refreshOrderList(callBack);
    }
}
