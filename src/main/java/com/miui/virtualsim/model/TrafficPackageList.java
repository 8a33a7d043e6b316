/*
 * Keeps one process-wide list of TrafficPackageInfo entries built from a JSON response, and prints
 * it for diagnostics. parse and setTrafficPackageList both empty the list and refill it while
 * holding the list's own monitor. The dump takes the same monitor while it iterates.
 * getTrafficPackageList returns that same list object rather than a copy, so a caller sees later
 * refills.
 */
package com.miui.virtualsim.model;

import android.util.Log;

import java.io.PrintWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficPackageList {
    /**
     * Also serves as the lock. It is only assigned here, so every synchronized block uses the same
     * monitor.
     */
    private static ArrayList<TrafficPackageInfo> sTrafficPackageList = new ArrayList();

    public static ArrayList<TrafficPackageInfo> getTrafficPackageList() {
        ArrayList<TrafficPackageInfo> arrayList;
        synchronized (sTrafficPackageList) {
            arrayList = sTrafficPackageList;
        }
        return arrayList;
    }

    public static void setTrafficPackageList(ArrayList<TrafficPackageInfo> list) {
        synchronized (sTrafficPackageList) {
            sTrafficPackageList.clear();
            sTrafficPackageList.addAll(list);
        }
    }

    public static void parse(JSONObject trafficPackagesInfo) {
        synchronized (sTrafficPackageList) {
            // Clearing first means a failure leaves only the entries parsed before it. For
            // example, if the third element is invalid JSON, two entries remain.
            sTrafficPackageList.clear();

            try {
                JSONArray products = trafficPackagesInfo.getJSONArray("productGroup");
                if (products == null) {
                    return;
                }
                for (int i = 0; i < products.length(); i++) {
                    // Each element is turned into text and parsed again into a fresh JSONObject
                    // before being handed to TrafficPackageInfo.parse. Entries for which that
                    // returns null are left out.
                    JSONObject product = new JSONObject(products.getString(i));
                    TrafficPackageInfo info = TrafficPackageInfo.parse(product);
                    if (info != null) {
                        sTrafficPackageList.add(info);
                    }
                }

            } catch (JSONException e) {
                Log.e("VS-TrafficPackageList", "trafficPackagesInfo is invalid json, " + trafficPackagesInfo, e);
            }
        }
    }


    public static void dumpTrafficPackageList(PrintWriter pw) {
        pw.println("==============================================");
        pw.println("Traffic Package List:");

        synchronized (sTrafficPackageList) {
            // An empty list prints only the two header lines, without the closing separator.
            if (sTrafficPackageList.size() == 0) {
                return;
            }

            int i = 0;
            for (TrafficPackageInfo traffic : sTrafficPackageList) {
                i++;
                pw.println("======= Traffic Package-" + i + "=======");
                pw.println("productId:" + traffic.getProductId()
                        + "; productName:" + traffic.getProductName()
                        + "; productType:" + traffic.getProductType()
                        + "; productTypeName:" + traffic.getProductName()
                        + "; ");
                pw.println("networkType:" + traffic.getNetworkType()
                        + "; operatorType:" + traffic.getOperatorType());
                pw.println("priceDesc:" + traffic.getPriceDesc()
                        + "; activityType:" + traffic.getActivityType()
                        + "; unitPrice:" + traffic.getUnitPrice()
                        + "; payType:" + traffic.getPayType()
                        + "; ");
            }
            pw.println("==============================================");
        }
    }
}
