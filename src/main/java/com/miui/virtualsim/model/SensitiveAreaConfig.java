package com.miui.virtualsim.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One area where the roaming SIM may not be used, as address parts (the keys SensitiveAreaManager
 * also writes). An empty part matches any address.
 */
public class SensitiveAreaConfig {
    private String country = "";
    private String admin = "";
    private String subAdmin = "";
    private String locality = "";
    private String thoroughfare = "";

    /**
     * The areas of the server's list ("data"); null when the response has no list.
     */
    public static ArrayList<SensitiveAreaConfig> parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONArray array = json.optJSONArray("data");
        if (array == null) {
            return null;
        }
        ArrayList<SensitiveAreaConfig> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            SensitiveAreaConfig config = new SensitiveAreaConfig();
            config.country = item.optString("Country");
            config.admin = item.optString("Admin");
            config.subAdmin = item.optString("SubAdmin");
            config.locality = item.optString("Locality");
            config.thoroughfare = item.optString("Thoroughfare");
            list.add(config);
        }
        return list;
    }

    public String getCountry() {
        return country;
    }

    public String getAdmin() {
        return admin;
    }

    public String getSubAdmin() {
        return subAdmin;
    }

    public String getLocality() {
        return locality;
    }

    public String getThoroughfare() {
        return thoroughfare;
    }
}
