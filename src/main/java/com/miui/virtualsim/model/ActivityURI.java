/*
 * Holds a navigation description parsed from a JSON string. It has an optional intent, a target
 * that defaults to "internal", and an optional callback block carrying a package name, three
 * download/finish flags and a ref. parse builds and fills an instance and returns null on any
 * failure, so callers must null-check.
 */
package com.miui.virtualsim.model;

import android.text.TextUtils;

import android.util.Log;

import org.json.JSONObject;

public class ActivityURI {
    /**
     * Package-private fields, filled by parse through the setters below.
     */
    String intent;
    String target;
    String ref;
    boolean hasCallback;
    String packageName;
    String startDownLoad;
    String finishWhenOpen;
    String finishWhenDownload;

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getRef() {
        // Returns "VirtualSim" whenever ref is null or empty, which covers instances parsed
        // without a callback block, where ref is never set.
        return TextUtils.isEmpty(ref) ? "VirtualSim" : ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public boolean isHasCallback() {
        return hasCallback;
    }

    public void setHasCallback(boolean hasCallback) {
        this.hasCallback = hasCallback;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getStartDownLoad() {
        return startDownLoad;
    }

    public void setStartDownLoad(String startDownLoad) {
        this.startDownLoad = startDownLoad;
    }

    public String getFinishWhenOpen() {
        return finishWhenOpen;
    }

    public void setFinishWhenOpen(String finishWhenOpen) {
        this.finishWhenOpen = finishWhenOpen;
    }

    public String getFinishWhenDownload() {
        return finishWhenDownload;
    }

    public void setFinishWhenDownload(String finishWhenDownload) {
        this.finishWhenDownload = finishWhenDownload;
    }

    public static ActivityURI parse(String uriString) {
        try {
            JSONObject json = new JSONObject(uriString);
            ActivityURI info = new ActivityURI();
            // Without the has check, optString would store "" instead of leaving intent null, so
            // callers can tell an absent intent apart.
            if (json.has("intent")) {
                info.setIntent(json.optString("intent"));
            }
            info.setTarget(json.optString("target", "internal"));
            // hasCallback becomes true as soon as the key exists; if "callback" is not an object,
            // getJSONObject throws and the method returns null.
            if (json.has("callback")) {
                info.setHasCallback(true);
                JSONObject callback = json.getJSONObject("callback");
                info.setPackageName(callback.optString("package"));
                // These flags stay strings; a missing key inside callback becomes "".
                info.setStartDownLoad(callback.optString("startDownload"));
                info.setFinishWhenOpen(callback.optString("finishWhenOpen"));
                info.setFinishWhenDownload(callback.optString("finishWhenDownload"));
                info.setRef(callback.optString("ref", "VirtualSim"));
            }
            return info;
        } catch (Exception e) {
            Log.w("VS-ActivityURI", "Exception" + e);
            return null;
        }
    }
}
