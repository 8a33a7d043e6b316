/*
 * Holds one search result area, with its id, name, color and price description, parsed from a JSON
 * object.
 */
package com.miui.virtualsim.model;

import org.json.JSONObject;

public class SearchInfo {
    private String areaId;
    private String areaName;
    private String areaColor;
    private String priceDesc;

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

    public String getAreaColor() {
        return areaColor;
    }

    public void setAreaColor(String areaColor) {
        this.areaColor = areaColor;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    /**
     * Every key is read with optString, so a missing key gives an empty string rather than an
     * exception, but jsonObject must be non-null. The color comes from the JSON key areaColour,
     * not areaColor, so renaming that key to match the field would lose the value.
     */
    public static SearchInfo parse(JSONObject jsonObject) {
        SearchInfo searchInfo = new SearchInfo();
        searchInfo.setAreaId(jsonObject.optString("areaId"));
        searchInfo.setAreaName(jsonObject.optString("areaName"));
        searchInfo.setPriceDesc(jsonObject.optString("priceDesc"));
        searchInfo.setAreaColor(jsonObject.optString("areaColour"));
        return searchInfo;
    }
}
