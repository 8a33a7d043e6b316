/*
 * Describes one promotional entrance item: type, texts, color, picture, action destinations,
 * frequency and id. It also turns JSON into lists of such items. parseEntranceList walks the
 * "data" array and calls parse on each element. getValidEntranceList then keeps only items whose
 * actionDest becomes an Intent that some installed activity can handle, as checked by
 * isIntentAvailable through PackageManager. Missing JSON keys become "" or 0.
 */
package com.miui.virtualsim.model;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntrancePromoteInfo {
    private static final String TAG = "VS-EntrancePromoteInfo";
    private int type;
    private String operate;
    private String actionPic;
    private String heading;
    private String subheading;
    private String activityText;
    private String activityColor;
    private String actionDest;
    /**
     * Read with optInt, so an absent "frequency" gives 0.
     */
    private int frequency;
    private String newActionDest;
    private int id;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getActionPic() {
        return actionPic;
    }

    public void setActionPic(String actionPic) {
        this.actionPic = actionPic;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getSubheading() {
        return subheading;
    }

    public void setSubheading(String subheading) {
        this.subheading = subheading;
    }

    public String getActivityText() {
        return activityText;
    }

    public void setActivityText(String activityText) {
        this.activityText = activityText;
    }

    public String getActivityColor() {
        return activityColor;
    }

    public void setActivityColor(String activityColor) {
        this.activityColor = activityColor;
    }

    public String getActionDest() {
        return actionDest;
    }

    public void setActionDest(String actionDest) {
        this.actionDest = actionDest;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getNewActionDest() {
        return newActionDest;
    }

    public void setNewActionDest(String newActionDest) {
        this.newActionDest = newActionDest;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Every field uses optString or optInt, so missing or mistyped keys yield "" or 0 instead of
     * throwing; the catch logs the source JSON and returns null.
     */
    public static EntrancePromoteInfo parse(JSONObject json) {
        try {
            EntrancePromoteInfo entranceInfo = new EntrancePromoteInfo();
            entranceInfo.setType(json.optInt("type"));
            entranceInfo.setActionDest(json.optString("actionDest"));
            entranceInfo.setActivityColor(json.optString("activityColor"));
            entranceInfo.setActivityText(json.optString("activityText"));
            entranceInfo.setHeading(json.optString("heading"));
            entranceInfo.setSubheading(json.optString("subheading"));
            entranceInfo.setActionPic(json.optString("actionPic"));
            entranceInfo.setOperate(json.optString("operate"));
            entranceInfo.setFrequency(json.optInt("frequency"));
            entranceInfo.setNewActionDest(json.optString("newActionDest"));
            entranceInfo.setId(json.optInt("id"));
            return entranceInfo;
        } catch (Exception e) {
            Log.e(TAG, "failed to parse siminfo from json" +  json.toString(), e);
        }
        return null;
    }

    public static ArrayList<EntrancePromoteInfo> parseEntranceList(JSONObject json) {
        ArrayList<EntrancePromoteInfo> entranceLists = new ArrayList<EntrancePromoteInfo>();
        try {
            JSONArray dataJson = json.optJSONArray("data");
            // Returns null, not an empty list, when "data" is absent or not an array, while an
            // empty array gives an empty list; callers must handle both.
            if (dataJson == null) {
                return null;
            }
            for (int i = 0; i < dataJson.length(); i++) {
                // Each element is reparsed from its string form. A non-object element throws
                // JSONException, ending the loop with the items parsed so far; for example, data
                // [obj, 5, obj] yields a list with only the first item.
                EntrancePromoteInfo info = EntrancePromoteInfo.parse(new JSONObject(dataJson.getString(i)));
                if (info != null) {
                    entranceLists.add(info);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "areaInfo is invalid json, " + json, e);
        }
        return entranceLists;
    }

    public static ArrayList<EntrancePromoteInfo> getValidEntranceList(ArrayList<EntrancePromoteInfo> infoArrayList) {
        // A null or empty input is returned as the same reference, not a new list.
        if (infoArrayList == null || infoArrayList.size() == 0) {
            return infoArrayList;
        } else {
            ArrayList<EntrancePromoteInfo> availableInfoList = new ArrayList<>();
            for (EntrancePromoteInfo info: infoArrayList) {
                try {
                    // Intent.getIntent parses actionDest as an intent URI; an item whose URI is
                    // malformed is logged and dropped from the result.
                    Intent intent = Intent.getIntent(info.getActionDest());
                    // Items keep their input order; only those with at least one resolving
                    // activity are copied.
                    if (isIntentAvailable(intent)) {
                        availableInfoList.add(info);
                    }
                } catch (URISyntaxException ex) {
                    Log.e(TAG, "failed to intent", ex);
                }
            }
            return availableInfoList;
        }
    }

    public static boolean isIntentAvailable(Intent intent) {
        PackageManager packageManager = VirtualSimApp.getInstance().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        // True when at least one installed activity matches the intent.
        return list.size() > 0;
    }
}
