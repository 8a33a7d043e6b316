/*
 * Keeps one process-wide list of plugin entrances, built from the server's functionDiversionList
 * array and filtered by shouldShow. parse and setPluginList replace the whole content while
 * holding the list's own monitor. getPluginList hands out that same list object, so readers see
 * later replacements without calling again.
 */
package com.miui.virtualsim.model;

import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.NetworkUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginEntranceInfoList {

    /**
     * Created once in the static block and never reassigned, which is what lets the synchronized
     * blocks below use it as their lock object.
     */
    private static ArrayList<PluginEntranceInfo> sPluginList;

    static {
        sPluginList = new ArrayList<PluginEntranceInfo>();
    }

    public static void add(PluginEntranceInfo item) {
        sPluginList.add(item);
    }

    public static void add(ArrayList<PluginEntranceInfo> itemList) {
        sPluginList.addAll(itemList);
    }

    /**
     * The lock is held only for the return itself, and the caller gets the live list, not a copy.
     */
    public static ArrayList<PluginEntranceInfo> getPluginList() {
        synchronized (sPluginList) {
            return sPluginList;
        }
    }

    public static void setPluginList(ArrayList<PluginEntranceInfo> pluginList) {
        synchronized (sPluginList) {
            sPluginList.clear();
            sPluginList.addAll(pluginList);
        }
    }

    public static void clear() {
        sPluginList.clear();
    }


    /**
     * The list is cleared before anything else, so a response without the key, or with an empty
     * array, leaves it empty. Each element is parsed on its own: one that fails to read is logged
     * and skipped, and the rest are still added.
     */
    public static void parse(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        synchronized (sPluginList) {
            sPluginList.clear();
            if (jsonObject.has("functionDiversionList")) {
                JSONArray pluginJsonArray = jsonObject.optJSONArray("functionDiversionList");
                ArrayList<PluginEntranceInfo> pluginInfoList = new ArrayList<PluginEntranceInfo>();
                if (pluginJsonArray != null && pluginJsonArray.length() > 0) {
                    for (int i = 0; i < pluginJsonArray.length(); i++) {
                        try {
                            PluginEntranceInfo pluginInfo = PluginEntranceInfo.fromJSON(pluginJsonArray.getJSONObject(i));

                            if (pluginInfo != null && shouldShow(pluginInfo))
                                sPluginList.add(pluginInfo);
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
     * Hides entries whose jump URL is FreeWifi or PhoneMsg. For CloudSim, when the cloudsim
     * package is installed the result is whether its CLOUD_SIM action is supported. Every other
     * case reaches return true, including CloudSim with the package absent.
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
