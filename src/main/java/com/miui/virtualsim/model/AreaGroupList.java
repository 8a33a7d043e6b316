/*
 * Keeps a static, shared list of AreaGroupInfo built from server JSON or from a local ACache copy.
 * parse clears the list and, when asked, caches the JSON under "cache_area_group_list_v7" while
 * removing older stored forms. It then adds each group parsed from "data". loadLocalAreaGroups
 * feeds the cached copy back through parse without saving it again. parse, setAreaGroupList and
 * getAreaGroupList lock on the list, while add and clear do not.
 */
package com.miui.virtualsim.model;

import android.util.Log;

import com.miui.common.utils.ACache;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.UserPreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaGroupList {
    private static ArrayList<AreaGroupInfo> sAreaGroupList = new ArrayList<AreaGroupInfo>();

    /**
     * 添加地区列表
     *
     * @param group 地区组
     */
    public static void add(AreaGroupInfo group) {
        sAreaGroupList.add(group);
    }

    /**
     * 添加地区列表
     *
     * @param groups 地区组
     */
    public static void add(ArrayList<AreaGroupInfo> groups) {
        sAreaGroupList.addAll(groups);
    }

    /**
     * 获取地区列表
     *
     * @return 获得地区列表
     */
    public static ArrayList<AreaGroupInfo> getAreaGroupList() {
        // Hands out the shared list itself, so callers see later changes; the lock covers only
        // reading the reference.
        synchronized (sAreaGroupList) {
            return sAreaGroupList;
        }
    }

    /**
     * 设置地区列表
     *
     * @param areaGroup
     */
    public static void setAreaGroupList(ArrayList<AreaGroupInfo> areaGroup) {
        synchronized (sAreaGroupList) {
            // Contents are replaced in place, so references obtained from getAreaGroupList remain
            // current.
            sAreaGroupList.clear();
            sAreaGroupList.addAll(areaGroup);
        }
    }

    /**
     * 清除地区列表
     */
    public static void clear() {
        sAreaGroupList.clear();
    }

    public static void parse(JSONObject json, boolean needSave) {
        if(json == null){
            // A null input, such as an empty cache in loadLocalAreaGroups, leaves the current list
            // untouched.
            return;
        }
        synchronized (sAreaGroupList) {
            // The list is cleared before parsing, so after a JSONException it holds only the
            // groups added before the failure, possibly none.
            sAreaGroupList.clear();
            if (needSave) {
                // Writes the new cache key, then deletes the preference string and the legacy
                // cache entry.
                ACache.get(VirtualSimApp.getInstance()).put("cache_area_group_list_v7", json);
                UserPreferenceManager.clearAreaJsonStr();
                ACache.get(VirtualSimApp.getInstance()).remove("cache_area_group_list");
            }
            try {
                // A missing or non-array "data" makes getJSONArray throw, which the catch below
                // logs.
                JSONArray areaJson = json.getJSONArray("data");
                if (areaJson == null) {
                    return;
                }
                for (int i = 0; i < areaJson.length(); i++) {
                    // Each element is reparsed from its string form; null results are skipped, so
                    // the list can be shorter than the array.
                    AreaGroupInfo areaGroup = AreaGroupInfo.parse(new JSONObject(areaJson.getString(i)));
                    if (areaGroup != null) {
                        sAreaGroupList.add(areaGroup);
                    }
                }
            } catch (JSONException e) {
                Log.e("VS-AreaGroupList", "areaInfo is invalid json, " + json, e);
            }
        }
    }

    public static void loadLocalAreaGroups() {
        JSONObject json = ACache.get(VirtualSimApp.getInstance()).getAsJSONObject("cache_area_group_list_v7");
        // needSave is false so that reading the cache does not rewrite it and clear older entries
        // again.
        AreaGroupList.parse(json, false);
    }
}
