/*
 * Holds process-wide location state used to decide whether the device is inside a configured
 * sensitive area: the last known Address, the parsed area list, and the last match as JSON.
 * setAddress and parse stamp their own timestamps. hasLocationValid and hasSensitiveListCfgValid
 * compare those timestamps against six-hour and 24-hour windows, so callers can tell when to
 * refresh either input. isInSensitiveArea matches the address against the list and either records
 * the match through setMatchedSensitiveArea or clears it. The job-service methods only hand
 * scheduling to CheckSensitiveAreaJobService.
 */
package com.miui.virtualsim.service;

import android.location.Address;

import android.util.Log;
import com.miui.virtualsim.model.SensitiveAreaConfig;
import com.miui.virtualsim.utils.VirtualSimConstants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SensitiveAreaManager {
    public static final String SENSITIVE_AREA_NOTIFI = "sensitive_area_notifi";
    public static final String CHINA = "中国";
    public static final String SENSITIVE_AREA_MATCH = "sensitive_area_match";

    private static final String TAG = "VS-SensitiveAreaManager";
    /**
     * volatile is required for the double-checked locking in getInstance, so that no thread can
     * observe a partly constructed instance.
     */
    private static volatile SensitiveAreaManager manager;
    private Address address;
    private String matchedSensitiveArea;
    private ArrayList<SensitiveAreaConfig> sensitiveAreaCfgList;
    /**
     * Stays zero until setAddress is first called, so before any location is set the elapsed time
     * far exceeds the window and hasLocationValid returns false.
     */
    private long lastGetLocationTime = 0;
    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms; the config window below works the same way, at
     * 86,400,000 ms.
     */
    private final static long GET_CUR_LOCATION_PERIODIC = 6 * 60 * 60 * 1000;
    private long lastGetSensitiveAreaCfgTime = 0;
    private final static long PULL_SENSITIVE_AREA_CFG_PERIODIC = 24 * 60 * 60 * 1000;

    private SensitiveAreaManager() {
    }

    public static SensitiveAreaManager getInstance() {
        if (manager == null) {
            synchronized (SensitiveAreaManager.class) {
                if (manager == null) {
                    manager = new SensitiveAreaManager();
                }
            }
        }
        return manager;
    }

    public void setAddress(Address address) {
        this.address = address;
        this.lastGetLocationTime = System.currentTimeMillis();
    }

    public Address getAddress() {
        return this.address;
    }

    /**
     * If SensitiveAreaConfig.parse returns null, the old list and its timestamp are kept, so a bad
     * payload neither clears the configuration nor extends its validity; the return value tells
     * whether the list was replaced.
     */
    public boolean parse(JSONObject jsonObject) {
        ArrayList<SensitiveAreaConfig> list = SensitiveAreaConfig.parse(jsonObject);
        if (list != null) {
            sensitiveAreaCfgList = list;
            lastGetSensitiveAreaCfgTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    public ArrayList<SensitiveAreaConfig> getCfgSensitiveAreaList() {
        return sensitiveAreaCfgList;
    }

    public boolean hasLocationValid() {
        // The bound is inclusive: a location set exactly 21,600,000 ms ago still counts as valid.
        return System.currentTimeMillis() - lastGetLocationTime <= GET_CUR_LOCATION_PERIODIC;
    }

    public boolean hasSensitiveListCfgValid() {
        return System.currentTimeMillis() - lastGetSensitiveAreaCfgTime <= PULL_SENSITIVE_AREA_CFG_PERIODIC;
    }

    /**
     * 判断当前地理位置是否在敏感区域
     * @param tAddress Address
     * @return boolean
     *
     * 判断原则：当前地区处于配置的任意敏感区域
     */
    public boolean isInSensitiveArea(Address tAddress) {
        if (tAddress == null) {
            Log.w(TAG, "input address is null, so make it not in sensitive area!!");
            return false;
        }
        if (sensitiveAreaCfgList == null) {
            Log.w(TAG, "configured area list is null, so make it not in sensitive area!!");
            return false;
        }

        //需要对当前地址做非空判断
        if (-1 == tAddress.getMaxAddressLineIndex()) {
            Log.w(TAG, "no address lines are specified -1!!");
            return false;
        }

        String address = tAddress.getAddressLine(0);
        if (address == null) {
            Log.w(TAG, "specified address of index 0  is empty!!");
            return false;
        }

        String curAddress = tAddress.getCountryName() + address;
        if (VirtualSimConstants.IS_DEBUG) {
            Log.i(TAG, "user current location is:" + curAddress);
        }

        int idx = 0;
        for (SensitiveAreaConfig searea : sensitiveAreaCfgList) {
            // An empty config field acts as a wildcard. Example: an entry with only Admin set
            // matches any address whose combined string contains that Admin text.
            boolean cCountry = searea.getCountry().isEmpty() ? true: curAddress.contains(searea.getCountry());
            boolean cAdmin = searea.getAdmin().isEmpty() ? true: curAddress.contains(searea.getAdmin());
            boolean cSubAdmin = searea.getSubAdmin().isEmpty()? true: curAddress.contains(searea.getSubAdmin());
            boolean cLocality = searea.getLocality().isEmpty() ? true : curAddress.contains(searea.getLocality());
            boolean cThoroughfare = searea.getThoroughfare().isEmpty() ? true : curAddress.contains(searea.getThoroughfare());
            if (VirtualSimConstants.IS_DEBUG) {
                Log.i(TAG, "configured sensitive area list:node-" + idx + " Country:" + searea.getCountry() + ", Admin:" + searea.getAdmin() + ", SubAdmin:" + searea.getSubAdmin()
                + ", Locality:" + searea.getLocality() + ", Thoroughfare:" + searea.getThoroughfare() + ".");
                idx++;
            }
            // The first matching entry wins, so list order decides which area is recorded.
            if (cCountry && cAdmin && cSubAdmin && cLocality && cThoroughfare) {
                Log.i(TAG, "user current location is the sensitive area, so close the virtualsim!!");
                setMatchedSensitiveArea(searea);
                return true;
            }
        }
        // The match is cleared only on a full miss; the early returns above leave the previous
        // match untouched.
        matchedSensitiveArea = "";
        Log.i(TAG, "user current location is not in sensitive area, so keep virtualsim open!!");
        return false;
    }

    public boolean isInSensitiveArea() {
        return isInSensitiveArea(this.address);
    }

    public void startSensitiveAreaCheckJobService() {
        Log.i(TAG, "start SensitiveAreaCheckJobService");
        CheckSensitiveAreaJobService.schedule();
    }

    public void cancelSensitiveAreaCheckJobService() {
        Log.i(TAG, "cancel SensitiveAreaCheckJobService");
        CheckSensitiveAreaJobService.cancel();
    }

    /**
     * Stores the area as a JSON string with one "data" object holding Country, Admin, SubAdmin,
     * Locality and Thoroughfare; on JSONException the previous value is kept.
     */
    public void setMatchedSensitiveArea(SensitiveAreaConfig areaConfig) {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("Country", areaConfig.getCountry());
            jsonData.put("Admin", areaConfig.getAdmin());
            jsonData.put("SubAdmin", areaConfig.getSubAdmin());
            jsonData.put("Locality", areaConfig.getLocality());
            jsonData.put("Thoroughfare", areaConfig.getThoroughfare());

            JSONObject sensitiveData = new JSONObject();
            sensitiveData.put("data", jsonData);

            matchedSensitiveArea = sensitiveData.toString();
            Log.i(TAG, "matchedSensitiveArea is: " + this.matchedSensitiveArea);
        } catch (JSONException jsonException) {
            Log.w(TAG, "exception occurs in build sensitive area!!");
        }
    }

    /**
     * Null until a check has run to completion, then either the JSON from setMatchedSensitiveArea
     * or an empty string after a miss.
     */
    public String getMatchedSensitiveArea() {
        return matchedSensitiveArea;
    }
}
