/*
 * Keeps a process-wide list of TrafficPackageInfo2 entries; parse fills it with the single area
 * read from a JSON object. Access is synchronized on the list itself, and the getter returns that
 * shared list, not a copy.
 */
package com.miui.virtualsim.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class TrafficPackageNewList {
    private static ArrayList<TrafficPackageInfo2> sTrafficPackageList = new ArrayList();

    public static ArrayList<TrafficPackageInfo2> getTrafficPackageList() {
        ArrayList<TrafficPackageInfo2> arrayList;
        synchronized (sTrafficPackageList) {
            arrayList = sTrafficPackageList;
        }
        return arrayList;
    }

    public static void setTrafficPackageList(ArrayList<TrafficPackageInfo2> list) {
        synchronized (sTrafficPackageList) {
            sTrafficPackageList.clear();
            sTrafficPackageList.addAll(list);
        }
    }

    public static void parse(JSONObject trafficPackagesInfo) {
        synchronized (sTrafficPackageList) {
            // Cleared first, so when TrafficPackageInfo2.parse returns null the list ends up empty
            // rather than keeping older data.
            sTrafficPackageList.clear();

            TrafficPackageInfo2 info = TrafficPackageInfo2.parse(trafficPackagesInfo);
            if (info != null) {
                sTrafficPackageList.add(info);
            }
        }
    }

}
