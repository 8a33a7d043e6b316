/*
 * Holds one spead record read from JSON: its type, name and description, a url, an intent string,
 * a package name and a totalContent string. parseJson is the only builder, and it returns an
 * instance even when given null.
 */
package com.miui.virtualsim.model;

import org.json.JSONObject;

public class SpeadInfo {
    private String speadType;
    private String speadName;
    private String speadDesc;
    private String url;
    /**
     * Kept as the raw string from the JSON intent key; nothing here turns it into an Intent.
     */
    private String intent;
    private String packageName;



    private String totalContent;

    public String getTotalContent() {
        return totalContent;
    }

    public void setTotalContent(String totalContent) {
        this.totalContent = totalContent;
    }

    public String getSpeadType() {
        return speadType;
    }

    public void setSpeadType(String speadType) {
        this.speadType = speadType;
    }

    public String getSpeadName() {
        return speadName;
    }

    public void setSpeadName(String speadName) {
        this.speadName = speadName;
    }

    public String getSpeadDesc() {
        return speadDesc;
    }

    public void setSpeadDesc(String speadDesc) {
        this.speadDesc = speadDesc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    /**
     * A null argument returns a fresh instance whose fields are all null. A non-null object gets
     * optString values, so any missing key becomes an empty string. For example,
     * parseJson(null).getUrl() is null, but parseJson(new JSONObject()).getUrl() is an empty
     * string.
     */
    public static SpeadInfo parseJson(JSONObject jsonObject) {
        SpeadInfo speadInfo = new SpeadInfo();

        if (jsonObject == null)
            return speadInfo;

        speadInfo.setSpeadType(jsonObject.optString("speadType"));
        speadInfo.setIntent(jsonObject.optString("intent"));
        speadInfo.setPackageName(jsonObject.optString("packageName"));
        speadInfo.setSpeadDesc(jsonObject.optString("speadDesc"));
        speadInfo.setUrl(jsonObject.optString("url"));
        speadInfo.setSpeadName(jsonObject.optString("speadName"));
        speadInfo.setTotalContent(jsonObject.optString("totalContent"));


        return speadInfo;
    }
}
