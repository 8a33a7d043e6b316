package com.miui.virtualsim.model;

import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.NetworkUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide holder of the entries shown in the function list, filled by parse.
 */
public class PluginEntranceInfoList {

    private static ArrayList<PluginEntranceInfo> sBottomItemList;

    static {
        sBottomItemList = new ArrayList<PluginEntranceInfo>();
    }

    public static void add(PluginEntranceInfo item) {
        sBottomItemList.add(item);
    }

    public static void add(ArrayList<PluginEntranceInfo> itemList) {
        sBottomItemList.addAll(itemList);
    }

    /**
     * Returns the shared list itself, not a copy, so a later parse or set call changes what the
     * caller holds.
     */
    public static ArrayList<PluginEntranceInfo> getPluginList() {
        synchronized (sBottomItemList) {
            return sBottomItemList;
        }
    }

    public static void setAreaGroupList(ArrayList<PluginEntranceInfo> bottomItemList) {
        synchronized (sBottomItemList) {
            sBottomItemList.clear();
            sBottomItemList.addAll(bottomItemList);
        }
    }

    public static void clear() {
        sBottomItemList.clear();
    }


    /**
     * Replaces the list with the entries of "functionDiversionList". A null object leaves the
     * current list untouched. A missing or empty array leaves the list empty. An element that
     * fails to parse is logged and skipped, and the rest still load.
     */
    public static void parse(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        synchronized (sBottomItemList) {
            sBottomItemList.clear();
            if (jsonObject.has("functionDiversionList")) {
                JSONArray bottomJsonArray = jsonObject.optJSONArray("functionDiversionList");
                ArrayList<PluginEntranceInfo> bottomInfoList = new ArrayList<PluginEntranceInfo>();
                if (bottomJsonArray != null && bottomJsonArray.length() > 0) {
                    for (int i = 0; i < bottomJsonArray.length(); i++) {
                        try {
                            PluginEntranceInfo bottomItemInfo = PluginEntranceInfo.fromJSON(bottomJsonArray.getJSONObject(i));

                            if (bottomItemInfo != null && shouldShow(bottomItemInfo))
                                sBottomItemList.add(bottomItemInfo);
                        } catch (Exception e) {
                            Log.i("VS-BottomItemInfoList", "exception:" + e);
                        }
                    }
                }
            }
        }

    }

    public static boolean mHasPhoneMsgPlugin = false;
    public static boolean mHasWifiPlugin = false;
    public static final String TARGET_FREE_WIFI = "FreeWifi";
    public static final String TARGET_PHONE_MSG = "PhoneMsg";

    /**
     * FreeWifi and PhoneMsg entries are always hidden. An installed CloudSim package shows its
     * entry only if it answers the CLOUD_SIM action; when it is not installed, the check falls
     * through and the entry is shown.
     */
    static boolean shouldShow(PluginEntranceInfo item){
        if (TARGET_FREE_WIFI.equals(item.getFunctionJumpUrl())) {
            return false;
        }

        if (TARGET_PHONE_MSG.equals(item.getFunctionJumpUrl())) {
            return false;
        }

        if ("CloudSim".equals(item.getFunctionJumpUrl())) {
            boolean isInstalled = NetworkUtils2.isPackageInstalled(VirtualSimApp.getInstance(), "com.xiaomi.mimobile.cloudsim");
            if(isInstalled){
                return NetworkUtils2.isActionSupported(VirtualSimApp.getInstance(), "com.xiaomi.mimobile.cloudsim.CLOUD_SIM");
            }
        }
        return true;
    }
}
