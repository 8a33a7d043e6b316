/*
 * Singleton that downloads the cloud configuration, stores its JSON text in ImsiPrefs and serves
 * the riskapp array from it. A successful response records lastUpdateTime and drops the parsed
 * list, so the next getRiskApps call reparses the stored text.
 */
package com.miui.virtualsim.utils;

import android.text.TextUtils;
import android.util.Log;

import com.miui.mimobile.control.CustomRequestMgr;
import com.miui.mimobile.utils.ApiUrls;
import com.miui.mimobile.utils.ImsiPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudConfig {
    private static final String TAG = "VS-CloudConfig";
    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class loading makes that
     * thread-safe.
     */
    private static class Holder {
        static final CloudConfig INSTANCE = new CloudConfig();
    }
    /**
     * One hour: 3600 s × 1000 = 3,600,000 ms.
     */
    public static final long CACHE_EXPIRY_MS = 3600 * 1000;
    public static long lastUpdateTime = 0;
    private ArrayList<String> riskAppList = null;

    public static CloudConfig getInstance() {
        return Holder.INSTANCE;
    }

    private CloudConfig() {
    }

    public void requestCloudConfig() {
        CustomRequestMgr.send(1, ApiUrls.CLOUD_CONFIG_URL, false,
                this::onConfigResponse, CloudConfig::onConfigError, null);
    }

    private void onConfigResponse(JSONObject response) {
        Log.i(TAG, "response: " + response);
        if (response != null) {
            // Set only on a non-null response; errors leave it unchanged.
            lastUpdateTime = System.currentTimeMillis();
            ImsiPrefs.saveCloudConfig(response.toString());
            clearCache();
        }
    }

    private static void onConfigError(int errCode, String status, JSONObject response) {
        Log.i(TAG, "updateCloudConfig error: " + response);
    }

    public void clearCache() {
        riskAppList = null;
    }

    /**
     * Returns the cached list if present; otherwise parses the stored text, returning null when
     * nothing is stored or the JSON has no riskapp array. A built list is reused until clearCache.
     */
    public ArrayList<String> getRiskApps() {
        if (riskAppList != null) {
            return riskAppList;
        }

        String values = ImsiPrefs.getCloudConfig();
        if (!TextUtils.isEmpty(values)) {
            try {
                JSONObject jsonObject = new JSONObject(values);
                JSONArray rawArray = jsonObject.getJSONArray("riskapp");
                riskAppList = new ArrayList<>();
                for (int i = 0; i < rawArray.length(); i++) {
                    riskAppList.add(rawArray.getString(i));
                }
            } catch (JSONException e) {
                Log.i(TAG, "failed to load cloudconfig from preference");
            }
        }
        return riskAppList;
    }
}
