/*
 * Lazily created, process-wide singleton holding four server config values: csType, isShow,
 * hotWire and cusUrl. parse reads a response with errCode 0, applies its "data" string, and
 * persists that string through UserPreferenceManager only if it parsed. Any other errCode, or a
 * null response, reloads the last saved copy instead. Fields keep their defaults (1, false, "",
 * "") until some actualParse succeeds.
 */
package com.miui.virtualsim.model;

import android.text.TextUtils;
import android.util.Log;

import com.miui.virtualsim.utils.UserPreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    public static final String TAG = "VS-AppConfig";
    /**
     * Volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile AppConfig instance = null;
    private int csType = 1;
    private boolean isShow = false;
    private String hotWire = "";
    private String cusUrl = "";

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    public void parse(JSONObject json) {
        if (json != null) {
            // A missing errCode reads as -1 and is treated as a failed response, so the saved
            // config is used.
            int errCode = json.optInt("errCode", -1);
            if (0 == errCode) {
                String data = json.optString("data", null);
                if (actualParse(data)) {
                    // Saving only after a successful parse keeps an unreadable payload from
                    // overwriting the stored copy.
                    UserPreferenceManager.saveConfigInfo(data);
                }
            } else {
                actualParse(UserPreferenceManager.getConfigInfo());
            }
        } else {
            actualParse(UserPreferenceManager.getConfigInfo());
        }
    }

    private boolean actualParse(String data) {
        // Returns false for null, empty or malformed data and leaves the previous field values
        // unchanged; only the JSONObject constructor can throw here, so fields are never
        // half-updated.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                csType = json.optInt("csType", 1);
                isShow = json.optBoolean("isShow", false);
                hotWire = json.optString("hotWire", "");
                // No default is given, so a missing "onlineService" yields "".
                cusUrl = json.optString("onlineService");
                return true;
            } catch (JSONException e) {
                Log.w(TAG, e);
            }
        }
        return false;
    }

    public int getCsType() {
        return csType;
    }

    public boolean getIsShow() {
        return isShow;
    }

    public String getHotWire() {
        return hotWire;
    }

    public String getCusUrl() {
        return cusUrl;
    }
}
