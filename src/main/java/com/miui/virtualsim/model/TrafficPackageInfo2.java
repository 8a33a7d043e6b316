/*
 * Holds the display and product data of one virtual SIM area and builds it from a JSON object. The
 * static parse method creates an instance, fills it through the setters, reads nested product
 * groups through ProductGroupInfo.parse, and returns null when the JSON is invalid. After that the
 * accessors only hand back what parse or a caller stored. No other shown code changes the state.
 */
package com.miui.virtualsim.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficPackageInfo2 implements Serializable {
    private static final long serialVersionUID = 1L;
    private String areaName;
    private String areaDescription;
    private String summaryDayDes;
    private String bannerUrl;
    private String miniBannerUrl;
    private String miniBannerAction;
    private String activityDesc;
    private String activityAction;

    /**
     * Colors read from the activityColor array, in array order. It stays null when the key is
     * absent. It is public, so callers can also reach it without the accessors.
     */
    public ArrayList<String> activityColor;
    public String activityTextColor;
    private String instructionUrl;
    private String onlineService;

    private ArrayList<ProductGroupInfo> productGroup;
    private String newMiniBannerAction;
    private String newActivityAction;

    private String bottomBannerUrl;
    private String bottomActionIntent;

    /**
     * Raw isVerify value. It stays 0 unless parse or setVerified writes it.
     */
    private int verified;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaDescription() {
        return areaDescription;
    }

    public void setAreaDescription(String areaDescription) {
        this.areaDescription = areaDescription;
    }

    public String getSummaryDayDes() {
        return summaryDayDes;
    }

    public void setSummaryDayDes(String summaryDayDes) {
        this.summaryDayDes = summaryDayDes;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getMiniBannerUrl() {
        return miniBannerUrl;
    }

    public void setMiniBannerUrl(String miniBannerUrl) {
        this.miniBannerUrl = miniBannerUrl;
    }

    public String getMiniBannerAction() {
        return miniBannerAction;
    }

    public void setMiniBannerAction(String miniBannerAction) {
        this.miniBannerAction = miniBannerAction;
    }

    public String getActivityDesc() {
        return activityDesc;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public String getActivityAction() {
        return activityAction;
    }

    public void setActivityAction(String activityAction) {
        this.activityAction = activityAction;
    }

    public ArrayList<String> getActivityColor() {
        return activityColor;
    }

    public void setActivityColor(ArrayList<String> activityColor) {
        this.activityColor = activityColor;
    }

    public String getActivityTextColor() {
        return activityTextColor;
    }

    public void setActivityTextColor(String activityTextColor) {
        this.activityTextColor = activityTextColor;
    }

    public String getInstructionUrl() {
        return instructionUrl;
    }

    public void setInstructionUrl(String instructionUrl) {
        this.instructionUrl = instructionUrl;
    }

    public String getOnlineService() {
        return onlineService;
    }

    public void setOnlineService(String onlineService) {
        this.onlineService = onlineService;
    }

    public ArrayList<ProductGroupInfo> getProductGroup() {
        return productGroup;
    }

    public void setProductGroup(ArrayList<ProductGroupInfo> productGroup) {
        this.productGroup = productGroup;
    }
    public String getNewMiniBannerAction() {
        return newMiniBannerAction;
    }

    public void setNewMiniBannerAction(String newMiniBannerAction) {
        this.newMiniBannerAction = newMiniBannerAction;
    }

    public String getNewActivityAction() {
        return newActivityAction;
    }

    public void setNewActivityAction(String newActivityAction) {
        this.newActivityAction = newActivityAction;
    }

    public String getBottomBannerUrl() {
        return bottomBannerUrl;
    }

    public void setBottomBannerUrl(String bottomBannerUrl) {
        this.bottomBannerUrl = bottomBannerUrl;
    }

    public String getBottomActionIntent() {
        return bottomActionIntent;
    }

    public void setBottomActionIntent(String bottomActionIntent) {
        this.bottomActionIntent = bottomActionIntent;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }
    /**
     * True only for the exact value 1. For example, isVerify 2 gives false, and so does an absent
     * key, which leaves the field at 0.
     */
    public boolean needVerified() {
        return verified == 1;
    }

    /**
     * Parses the product info of one area; returns null on invalid json.
     */
    public static TrafficPackageInfo2 parse(JSONObject jobj) {
        try {
            TrafficPackageInfo2 tpi = new TrafficPackageInfo2();

            // optString yields an empty string when the key is missing, so areaName and
            // areaDescription are never null after parse. The has-guarded fields below differ:
            // they stay null when their key is absent.
            tpi.setAreaName(jobj.optString("areaName"));
            tpi.setAreaDescription(jobj.optString("areaDescription"));
            if (jobj.has("summaryDayDesc")) {
                tpi.setSummaryDayDes(jobj.optString("summaryDayDesc"));
            }
            // bannerUrl is the one required key. getString throws JSONException when it is missing
            // or null, which makes the whole parse return null.
            tpi.setBannerUrl(jobj.getString("bannerUrl"));
            if (jobj.has("miniBannerUrl")) {
                tpi.setMiniBannerUrl(jobj.optString("miniBannerUrl"));
            }
            if (jobj.has("miniBannerAction")) {
                tpi.setMiniBannerAction(jobj.optString("miniBannerAction"));
            }
            if (jobj.has("newMiniBannerAction")) {
                tpi.setNewMiniBannerAction(jobj.optString("newMiniBannerAction"));
            }
            if (jobj.has("activityDesc")) {
                tpi.setActivityDesc(jobj.optString("activityDesc"));
            }
            if (jobj.has("activityAction")) {
                tpi.setActivityAction(jobj.optString("activityAction"));
            }
            if (jobj.has("newActivityAction")) {
                tpi.setNewActivityAction(jobj.optString("newActivityAction"));
            }

            // Each array element is cast to String, so the elements are expected to be JSON
            // strings. A present key whose value is not an array throws JSONException from
            // getJSONArray, and parse then returns null.
            if (jobj.has("activityColor")) {
                JSONArray colors = jobj.getJSONArray("activityColor");
                ArrayList<String> cs = new ArrayList();
                for (int j = 0; j < colors.length(); j++) {
                    cs.add((String) colors.get(j));
                }
                tpi.setActivityColor(cs);
            }

            if (jobj.has("activityTextColor")) {
                tpi.setActivityTextColor(jobj.optString("activityTextColor"));
            }
            if (jobj.has("instructionUrl")) {
                tpi.setInstructionUrl(jobj.optString("instructionUrl"));
            }
            // Read without a has check, so a missing onlineService becomes an empty string rather
            // than null.
            tpi.setOnlineService(jobj.optString("onlineService"));

            // A present key always yields a list. If the value is not an array, optJSONArray gives
            // null and an empty list is stored. Groups for which ProductGroupInfo.parse returns
            // null are skipped, so three entries with one rejected give a list of two.
            if (jobj.has("productGroup")) {
                ArrayList<ProductGroupInfo> pgi = new ArrayList();
                JSONArray groups =  jobj.optJSONArray("productGroup");
                if (groups != null) {
                    for (int j = 0; j < groups.length(); j++) {
                        // Each element is cast to JSONObject before parsing, so the array is
                        // expected to hold JSON objects.
                        ProductGroupInfo pi = ProductGroupInfo.parse((JSONObject) groups.get(j));
                        if (pi != null) {
                            pgi.add(pi);
                        }
                    }
                }
                tpi.setProductGroup(pgi);
            }

            if (jobj.has("bottomBannerUrl")) {
                tpi.setBottomBannerUrl(jobj.optString("bottomBannerUrl"));
            }
            if (jobj.has("bottomActionIntent")) {
                tpi.setBottomActionIntent(jobj.optString("bottomActionIntent"));
            }
            // optInt gives 0 for a value that cannot be read as a number, so needVerified reports
            // false in that case.
            if (jobj.has("isVerify")) {
                tpi.setVerified(jobj.optInt("isVerify"));
            }

            return tpi;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any JSONException from getString, getJSONArray or array access discards the partly built
        // object, and the caller gets null.
        return null;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
