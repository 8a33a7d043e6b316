/*
 * Holds one entry of a function-entrance list read from a server JSON object: its display name,
 * description, icon and jump URLs (plus alternate "new" ones), and its activity, token-URL,
 * frequency and service-id values. fromJSON builds an instance field by field.
 * PluginEntranceInfoList then filters these entries by jump URL and keeps them in its shared list.
 * Instances are Serializable, so every field, including the package-private ones, travels with the
 * object.
 */
package com.miui.virtualsim.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PluginEntranceInfo implements Serializable {
    private String functionName;
    private String functionDesc;
    private String functionIconUrl;
    /**
     * PluginEntranceInfoList.shouldShow compares this value against fixed target names to decide
     * whether the entry is shown, so its exact text matters and not only its use as a URL.
     */
    private String functionJumpUrl;

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getFunctionDesc() {
        return functionDesc;
    }

    public void setFunctionDesc(String functionDesc) {
        this.functionDesc = functionDesc;
    }

    public String getFunctionIconUrl() {
        return functionIconUrl;
    }

    public void setFunctionIconUrl(String functionIconUrl) {
        this.functionIconUrl = functionIconUrl;
    }

    public String getFunctionJumpUrl() {
        return functionJumpUrl;
    }

    public void setFunctionJumpUrl(String functionJumpUrl) {
        this.functionJumpUrl = functionJumpUrl;
    }

    public String getFunctionNewJumpUrl() {
        return functionNewJumpUrl;
    }

    public void setFunctionNewJumpUrl(String functionNewJumpUrl) {
        this.functionNewJumpUrl = functionNewJumpUrl;
    }

    public String getFunctionNewIconUrl() {
        return functionNewIconUrl;
    }

    public void setFunctionNewIconUrl(String functionNewIconUrl) {
        this.functionNewIconUrl = functionNewIconUrl;
    }

    private String functionNewJumpUrl;
    private String functionNewIconUrl;

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public String getServiceTokenUrl() {
        return serviceTokenUrl;
    }

    public void setServiceTokenUrl(String serviceTokenUrl) {
        this.serviceTokenUrl = serviceTokenUrl;
    }

    public String getActivityText() {
        return activityText;
    }

    public void setActivityText(String activityText) {
        this.activityText = activityText;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }
    /**
     * These fields are package-private rather than private, so classes in this package can read
     * and write them directly as well as through the accessors.
     */
    long activityId;
    String serviceTokenUrl;
    String activityText;
    int frequency;
    long serviceId;


    /**
     * Every key is read with an opt call, so nothing here throws on a missing or mistyped key.
     * Absent strings become empty strings and absent numbers become 0: an object with only
     * functionName set yields activityId 0, frequency 0 and serviceId 0. The caller still has to
     * pass a non-null jsonObject.
     */
    public static PluginEntranceInfo fromJSON(JSONObject jsonObject) {
        PluginEntranceInfo itemInfo = new PluginEntranceInfo();

        itemInfo.setFunctionName(jsonObject.optString("functionName"));
        itemInfo.setFunctionDesc(jsonObject.optString("functionDesc"));
        itemInfo.setFunctionIconUrl(jsonObject.optString("functionIconUrl"));
        itemInfo.setFunctionJumpUrl(jsonObject.optString("functionJumpUrl"));
        itemInfo.setFunctionNewJumpUrl(jsonObject.optString("functionNewJumpUrl"));
        itemInfo.setFunctionNewIconUrl(jsonObject.optString("functionNewIconUrl"));
        itemInfo.setActivityId(jsonObject.optLong("activityId"));
        itemInfo.setActivityText(jsonObject.optString("activityText"));
        itemInfo.setServiceTokenUrl(jsonObject.optString("serviceTokenUrl"));
        itemInfo.setFrequency(jsonObject.optInt("frequency"));
        itemInfo.setServiceId(jsonObject.optLong("serviceId"));

        return itemInfo;
    }
}
