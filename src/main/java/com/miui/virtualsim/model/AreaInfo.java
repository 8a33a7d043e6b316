/*
 * Plain data holder for one area entry. parse fills it from a JSON object using optString only, so
 * every missing key becomes "" and no JSON exception can arise. headerAreaName is never read by
 * parse and stays null unless a caller sets it.
 */
package com.miui.virtualsim.model;

import org.json.JSONObject;

public class AreaInfo {
    private String areaId;
    private String areaName;
    private String priceDesc;
    /**
     * Filled from the JSON key "areaSmallIcon", not "areaIcon".
     */
    private String areaIcon;
    /**
     * Filled from the JSON key "activityText".
     */
    private String activityName;
    private String activityColor;
    private String diversionUrl;
    private String headerAreaName;



    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public String getHeaderAreaName() {
        return headerAreaName;
    }

    public void setHeaderAreaName(String headerAreaName) {
        this.headerAreaName = headerAreaName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityColor() {
        return activityColor;
    }

    public void setActivityColor(String activityColor) {
        this.activityColor = activityColor;
    }

    public String getAreaIcon() {
        return areaIcon;
    }

    public void setAreaIcon(String areaIcon) {
        this.areaIcon = areaIcon;
    }

    public String getDiversionUrl() {
        return diversionUrl;
    }

    public void setDiversionUrl(String diversionUrl) {
        this.diversionUrl = diversionUrl;
    }



    /**
     * value must be non-null; for example {"areaId":"7"} gives areaId "7" and "" for every other
     * parsed field.
     */
    public static AreaInfo parse(JSONObject value) {
        AreaInfo areaInfo = new AreaInfo();
        areaInfo.setAreaId(value.optString("areaId"));
        areaInfo.setAreaName(value.optString("areaName"));
        areaInfo.setPriceDesc(value.optString("priceDesc"));
        areaInfo.setAreaIcon(value.optString("areaSmallIcon"));
        areaInfo.setActivityName(value.optString("activityText"));
        areaInfo.setActivityColor(value.optString("activityColor"));
        areaInfo.setDiversionUrl(value.optString("diversionUrl"));
        return areaInfo;
    }
}
