package com.miui.virtualsim.model;

import org.json.JSONObject;

/**
 * The user reviews of a package: how many there are, the one shown, and the page with all of
 * them.
 */
public class EvaluateInfo {
    private int size;
    private String value;
    private String url;

    public static EvaluateInfo parse(JSONObject json) {
        EvaluateInfo info = new EvaluateInfo();
        info.size = json.optInt("size");
        info.value = json.optString("value");
        info.url = json.optString("url");
        return info;
    }

    public int getSize() {
        return size;
    }

    public String getValue() {
        return value;
    }

    public String getUrl() {
        return url;
    }
}
