/*
 * Holds one virtual SIM profile parsed from server JSON and exposes its fields through plain
 * getters and setters. parse reads one JSON object, and parseMultiImsi splits a response into one
 * profile per IMSI by calling parse on each entry. The PLMN lists are kept as JSON array text, and
 * getMccMncArr and getFplmnArr turn that text back into lists through toList. Apart from
 * parseMultiImsi dropping profiles without an IMSI, nothing is checked while parsing.
 */
package com.miui.virtualsim.model;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One virtual SIM profile as the server sends it and the secure store keeps it. data1, data2 and
 * data3 hold the encrypted Ki, the OPc and the HRPD shared secret; mccMnc and fplmn are JSON
 * arrays of PLMN codes.
 */
public class SimInfo {
    private static final String TAG = "VS-SimInfo";

    public static final String SIM = "SIM";
    public static final String USIM = "USIM";
    public static final String CSIM = "CSIM";

    public static final String NETWORK_TYPE_4G = "4G";
    public static final String NETWORK_TYPE_2G_4G = "2G/4G";
    public static final String NETWORK_TYPE_3G_4G = "3G/4G";
    public static final String NETWORK_TYPE_2G_3G_4G = "2G/3G/4G";

    private long simInfoId;
    private String imsi;
    private String iccid;
    private String apn;
    private String spn;
    private String data1;
    private String data2;
    private String data3;
    private String mccMnc;
    private String fplmn;
    private String simType;
    private String networkType;
    private String imsi_evdo;
    private String r15;

    public SimInfo() {
    }

    /**
     * Reads one profile. The key names follow the server; the older key names (ki, opc,
     * hrpd_ss) are read when the data keys are absent.
     */
    public static SimInfo parse(JSONObject json) {
        SimInfo info = new SimInfo();
        // A missing id becomes -1, and parseMultiImsi tests for exactly that value to fill in the
        // order's id.
        info.simInfoId = json.optLong("simInfoId", -1);
        // Absent keys stay null rather than empty, so callers test them with TextUtils.isEmpty.
        info.imsi = json.optString("imsi", null);
        info.iccid = json.optString("iccid", null);
        info.apn = json.optString("apn", null);
        info.spn = json.optString("spn", null);
        // has() picks the key, so a present but empty "data1" wins over "ki":
        // {"data1":"","ki":"AB"} gives "". Only when "data1" is absent is "ki" read.
        info.data1 = json.has("data1") ? json.optString("data1", null) : json.optString("ki", null);
        info.data2 = json.has("data2") ? json.optString("data2", null) : json.optString("opc", null);
        info.data3 = json.has("data3") ? json.optString("data3", null) : json.optString("hrpd_ss", null);
        // opt keeps the raw value, so an array ["46001","46002"] is stored as its JSON text. A
        // bare string such as "46001" is stored as it is, but toList later fails to read it and
        // returns an empty list.
        Object mccMncValue = json.opt("mccMnc");
        info.mccMnc = mccMncValue == null ? null : mccMncValue.toString();
        Object fplmnValue = json.opt("fplmn");
        info.fplmn = fplmnValue == null ? null : fplmnValue.toString();
        // A profile without simType is treated as USIM.
        info.simType = json.optString("simType", USIM);
        info.networkType = json.optString("networkType", null);
        info.imsi_evdo = json.optString("imsi_evdo", null);
        info.r15 = json.optString("r15", null);
        return info;
    }

    /**
     * A response for one order may carry several IMSIs in "simInfo"; each takes the order's
     * simInfoId when it has none of its own. Without that array the response is one profile.
     */
    public static ArrayList<SimInfo> parseMultiImsi(JSONObject response) {
        ArrayList<SimInfo> list = new ArrayList<>();
        // The order-level id comes from the outer response and is shared by every entry of
        // "simInfo" that lacks its own id.
        long simInfoId = response.optLong("simInfoId", -1);
        JSONArray array = response.optJSONArray("simInfo");
        // With no "simInfo" array the whole response is one profile and keeps its own simInfoId.
        if (array == null) {
            SimInfo info = parse(response);
            // A profile without an IMSI is dropped, since the profiles are looked up by IMSI.
            if (!TextUtils.isEmpty(info.imsi)) {
                list.add(info);
            }
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            SimInfo info = parse(item);
            // Example: the outer simInfoId is 7 and an entry has no id, so parse sets -1 and it
            // becomes 7. An entry that sends -1 explicitly also gets 7.
            if (info.simInfoId == -1) {
                info.simInfoId = simInfoId;
            }
            if (!TextUtils.isEmpty(info.imsi)) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Returns an empty list for null, empty or non-array text, logging only the last case, and
     * skips empty elements.
     */
    private static List<String> toList(String jsonArray) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(jsonArray)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                // optString turns numbers into their text, so [46001] yields "46001".
                String value = array.optString(i);
                if (!TextUtils.isEmpty(value)) {
                    list.add(value);
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "not a json array: " + jsonArray);
        }
        return list;
    }

    public long getSimInfoId() {
        return simInfoId;
    }

    public void setSimInfoId(long simInfoId) {
        this.simInfoId = simInfoId;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public String getSpn() {
        return spn;
    }

    public void setSpn(String spn) {
        this.spn = spn;
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public String getData3() {
        return data3;
    }

    public void setData3(String data3) {
        this.data3 = data3;
    }

    /**
     * The PLMN codes as a JSON array string.
     */
    public String getMccMnc() {
        return mccMnc;
    }

    public void setMccMnc(String mccMnc) {
        this.mccMnc = mccMnc;
    }

    public void setMccMnc(List<String> mccMncList) {
        this.mccMnc = new JSONArray(mccMncList).toString();
    }

    /**
     * The text is parsed again on each call, so the returned list is new and editing it leaves the
     * field unchanged.
     */
    public List<String> getMccMncArr() {
        return toList(mccMnc);
    }

    /**
     * The forbidden PLMN codes as a JSON array string.
     */
    public String getFplmn() {
        return fplmn;
    }

    public void setFplmn(String fplmn) {
        this.fplmn = fplmn;
    }

    public void setFplmn(JSONArray fplmnArray) {
        // A null array leaves fplmn null, which getFplmnArr reads as an empty list.
        this.fplmn = fplmnArray == null ? null : fplmnArray.toString();
    }

    public void setFplmn(List<String> fplmnList) {
        this.fplmn = new JSONArray(fplmnList).toString();
    }

    public List<String> getFplmnArr() {
        return toList(fplmn);
    }

    public String getSimType() {
        return simType;
    }

    public void setSimType(String simType) {
        this.simType = simType;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getImsi_evdo() {
        return imsi_evdo;
    }

    public void setImsi_evdo(String imsi_evdo) {
        this.imsi_evdo = imsi_evdo;
    }

    /**
     * R15 as hex.
     */
    public String getR15() {
        return r15;
    }

    public void setR15(String r15) {
        this.r15 = r15;
    }
}
