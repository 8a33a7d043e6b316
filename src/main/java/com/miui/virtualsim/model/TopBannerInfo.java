/*
 * Holds one top banner, filled from JSON by fromJSON: an image URL, an action intent string and a
 * name. It also carries an int localUrl that only its setter changes.
 */
package com.miui.virtualsim.model;

import java.io.Serializable;

import org.json.JSONObject;

public class TopBannerInfo implements Serializable {
    String bannerUrl;
    String actionIntent;
    String bannerName;

    /**
     * fromJSON does not read this field, so a parsed banner has 0 here until setLocalUrl is
     * called.
     */
    int localUrl;

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getActionIntent() {
        return actionIntent;
    }

    public void setActionIntent(String actionIntent) {
        this.actionIntent = actionIntent;
    }

    public int getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(int localUrl) {
        this.localUrl = localUrl;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }
    /**
     * Missing keys become empty strings through optString, but jsonObject must be non-null.
     */
    public static TopBannerInfo fromJSON(JSONObject jsonObject) {
        TopBannerInfo itemInfo = new TopBannerInfo();

        itemInfo.setBannerUrl(jsonObject.optString("bannerUrl"));
        itemInfo.setActionIntent(jsonObject.optString("actionIntent"));
        itemInfo.setBannerName(jsonObject.optString("bannerName"));

        return itemInfo;
    }
}
