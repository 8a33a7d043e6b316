package com.miui.virtualsim.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A link the server adds to the user centre: its title, page, and the section (x, 1 to 5) it goes
 * in.
 */
public class SettingConfigInfo {
    private String name;
    private String url;
    private int x;

    /**
     * null when the entry has no title or page.
     */
    public static SettingConfigInfo parse(JSONObject json) {
        SettingConfigInfo info = new SettingConfigInfo();
        info.name = json.optString("name");
        info.url = json.optString("url");
        info.x = json.optInt("x");
        if (TextUtils.isEmpty(info.name) || TextUtils.isEmpty(info.url)) {
            return null;
        }
        return info;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getX() {
        return x;
    }
}
