/*
 * Turns one store-page group object from a JSON response into a label, a display style and a list
 * of AreaInfo tiles. parse does all the work in one pass and returns a finished group or null; the
 * getters then only hand out the stored values. getAreaInfos returns the group's own list rather
 * than a copy, so a caller that edits it changes the group.
 */
package com.miui.virtualsim.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One group of destinations on the store page: a label, how it is shown ("picture" for image
 * tiles, otherwise text) and its areas.
 */
public class AreaGroupInfo {
    private String labelName;
    private String viewType;
    private ArrayList<AreaInfo> areaInfos = new ArrayList<>();

    /**
     * null when the group has no areas array.
     */
    public static AreaGroupInfo parse(JSONObject json) {
        // optJSONArray gives null both when "areaList" is missing and when its value is not an
        // array, so either case yields no group at all. The json argument itself must not be null.
        JSONArray areas = json.optJSONArray("areaList");
        if (areas == null) {
            return null;
        }
        AreaGroupInfo group = new AreaGroupInfo();
        group.labelName = json.optString("labelName");
        group.viewType = json.optString("viewType");
        // Entries that are not objects are skipped, so the list can be shorter than the array, or
        // empty; an empty list still returns a group.
        for (int i = 0; i < areas.length(); i++) {
            JSONObject area = areas.optJSONObject(i);
            if (area == null) {
                continue;
            }
            AreaInfo info = new AreaInfo();
            info.setAreaId(area.optString("areaId"));
            info.setAreaName(area.optString("areaName"));
            info.setPriceDesc(area.optString("priceDesc"));
            info.setAreaIcon(area.optString("areaIcon"));
            // The JSON key here is "activityText", not "activityName", so a rename on either side
            // must keep this mapping.
            info.setActivityName(area.optString("activityText"));
            info.setActivityColor(area.optString("activityColor"));
            info.setDiversionUrl(area.optString("diversionUrl"));
            info.setHeaderAreaName(area.optString("headerAreaName"));
            group.areaInfos.add(info);
        }
        return group;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getViewType() {
        return viewType;
    }

    public ArrayList<AreaInfo> getAreaInfos() {
        return areaInfos;
    }
}
