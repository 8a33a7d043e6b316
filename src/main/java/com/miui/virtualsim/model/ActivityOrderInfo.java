package com.miui.virtualsim.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An order given to the user by a campaign; the home page shows it once in a popup.
 */
public class ActivityOrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long simInfoId;
    private String desc;
    private String picUrl;

    /**
     * null when the entry names no order.
     */
    public static ActivityOrderInfo parse(JSONObject json) {
        if (json == null || !json.has("simInfoId")) {
            return null;
        }
        ActivityOrderInfo info = new ActivityOrderInfo();
        info.simInfoId = json.optLong("simInfoId");
        info.desc = json.optString("desc");
        info.picUrl = json.optString("picUrl");
        return info;
    }

    public long getSimInfoId() {
        return simInfoId;
    }

    public String getDesc() {
        return desc;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
