/*
 * Serializable holder for banner data, built by fromJSON from the "data" object of a response.
 * fromJSON always returns a new instance. If "data" is missing or not an object, the stack trace
 * is printed and an instance with unset fields (null strings, 0 ints) comes back.
 */
package com.miui.virtualsim.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerInfo implements Serializable {
    /**
     * Filled from the JSON key "bannerUrl".
     */
    private String bannnerUrl;
    private String actionDest;
    private int bannerType;
    private String areaName;
    private String areaDesc;
    private String useDesc;
    /**
     * Read with optInt and no default, so a missing or non-numeric value gives 0.
     */
    private int support;
    private String newActionDest;
    private String guideBackgroundUrl;

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public String getBannnerUrl() {
        return bannnerUrl;
    }

    public void setBannnerUrl(String bannnerUrl) {
        this.bannnerUrl = bannnerUrl;
    }

    public String getActionDest() {
        return actionDest;
    }

    public void setActionDest(String actionDest) {
        this.actionDest = actionDest;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaDesc() {
        return areaDesc;
    }

    public void setAreaDesc(String areaDesc) {
        this.areaDesc = areaDesc;
    }

    public String getUseDesc() {
        return useDesc;
    }

    public void setUseDesc(String useDesc) {
        this.useDesc = useDesc;
    }

    public String getNewActionDest() {
        return newActionDest;
    }

    public void setNewActionDest(String newActionDest) {
        this.newActionDest = newActionDest;
    }

    public String getGuideBackgroundUrl() {
        return guideBackgroundUrl;
    }

    public void setGuideBackgroundUrl(String guideBackgroundUrl) {
        this.guideBackgroundUrl = guideBackgroundUrl;
    }

    /**
     * json itself must be non-null; only the outer "data" lookup is guarded by the catch.
     */
    public static BannerInfo fromJSON(JSONObject json) {
        BannerInfo bannerInfo = new BannerInfo();
        try {
            JSONObject data = json.getJSONObject("data");
            // A missing "bannerUrl" becomes the literal "desc" rather than "".
            bannerInfo.setBannnerUrl(data.optString("bannerUrl","desc"));
            bannerInfo.setActionDest(data.optString("actionDest"));
            bannerInfo.setAreaName(data.optString("areaName"));
            bannerInfo.setAreaDesc(data.optString("areaDesc"));
            bannerInfo.setUseDesc(data.optString("useDesc"));
            // bannerType defaults to 1, unlike support and the JSON-int fields elsewhere, which
            // default to 0.
            bannerInfo.setBannerType(data.optInt("bannerType",1));
            bannerInfo.setSupport(data.optInt("support"));
            bannerInfo.setNewActionDest(data.optString("newActionDest"));
            bannerInfo.setGuideBackgroundUrl(data.optString("guideBackgroundUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bannerInfo;
    }

}
