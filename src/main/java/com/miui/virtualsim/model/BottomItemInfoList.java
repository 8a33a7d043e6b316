/*
 * Holds a static, shared list of BottomItemInfo filled by parse from a "bottomList" JSON array.
 * Gson deserializes the whole array in one step. parse clears the list before reading, so a
 * missing or non-array "bottomList" leaves it empty. add and clear change the list without
 * locking.
 */
package com.miui.virtualsim.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared static list of bottom items. parse, setBottomItemList and getBottomItemList lock on the
 * list itself.
 */
public class BottomItemInfoList {
    private static ArrayList<BottomItemInfo> sBottomItemList = new ArrayList<BottomItemInfo>();

    /**
     * 添加底部列表
     *
     * @param item 底部项
     */
    public static void add(BottomItemInfo item) {
        sBottomItemList.add(item);
    }

    /**
     * 添加底部列表
     *
     * @param items 底部组
     */
    public static void add(ArrayList<BottomItemInfo> items) {
        sBottomItemList.addAll(items);
    }

    /**
     * 获取底部列表
     *
     * @return 获得底部列表
     */
    public static ArrayList<BottomItemInfo> getBottomItemList() {
        synchronized (sBottomItemList) {
            // Returns the shared list itself, not a copy; the lock covers only reading the
            // reference.
            return sBottomItemList;
        }
    }

    /**
     * 设置底部列表
     *
     * @param bottomList
     */
    public static void setBottomItemList(ArrayList<BottomItemInfo> bottomList) {
        synchronized (sBottomItemList) {
            // Contents are replaced in place, so references returned by getBottomItemList stay
            // current.
            sBottomItemList.clear();
            sBottomItemList.addAll(bottomList);
        }
    }

    /**
     * 清除底部列表
     */
    public static void clear() {
        sBottomItemList.clear();
    }

    public static void parse(JSONObject json) {
        if(json == null){
            // A null input leaves the current list as it was.
            return;
        }
        synchronized (sBottomItemList) {
            sBottomItemList.clear();
            try {
                // throws when "bottomList" is missing or not an array
                json.getJSONArray("bottomList");
                if (json.has("bottomList")) {
                    ArrayList<BottomItemInfo> infos = new ArrayList<>();
                    JSONArray jsonArray = json.optJSONArray("bottomList");
                    if (jsonArray != null) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<BottomItemInfo>>(){}.getType();
                        // Gson maps each array element onto BottomItemInfo by matching field
                        // names, using the TypeToken to keep the generic list type.
                        infos = gson.fromJson(jsonArray.toString(), type);
                    }
                    // infos is still the empty list if the array was null, so this adds nothing in
                    // that case.
                    sBottomItemList.addAll(infos);
                }
            } catch (JSONException e) {
                Log.e("VS-BottomItemInfoList", "areaInfo is invalid json, " + json, e);
            }
        }
    }
}
