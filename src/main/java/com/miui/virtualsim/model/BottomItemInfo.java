package com.miui.virtualsim.model;

/**
 * One link at the bottom of the store page. Gson fills it from the "bottomList" entries.
 */
public class BottomItemInfo {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
