/*
 * Decides whether the current order for a SIM has run out and, if so, asks the server whether the
 * account is finished. checkOrderStatus looks up the order, then tests traffic use against the
 * package total and trusted time against the order's end time, calling queryAccountStatus for each
 * test that trips. queryAccountStatus posts the simInfoId to the account-status URL.
 * handleAccountStatus then starts the recovery steps when the server reports the order finished,
 * or requests the active bills again. The singleton comes from a lazily loaded holder class.
 */
package com.miui.virtualsim.control;

import android.util.Log;
import com.android.volley.Request;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.network.CustomRequestMgr;
import com.miui.virtualsim.utils.TrustedTimeUtils;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HaltServiceMgr {
    static String logTag = "VS-HaltServiceMgr";

    public static HaltServiceMgr getInstance() {
        return Holder.instance;
    }

    private HaltServiceMgr() {
    }
    /**
     * No order for the id means nothing to check. The traffic and time tests run on their own, so
     * one call can send two queries.
     */
    public void checkOrderStatus(final long simInfoId) {
        PurchasedTrafficPackageInfo orderInfo = PurchasedTrafficPackageList.getCurrentOrderBySimInfoId(simInfoId);
        if (orderInfo == null) {
            return;
        }

        if ("limitTrafficPackage".equals(orderInfo.getProductType())) {
            long totalTraffic = orderInfo.getTotalTraffic();
            long usedTraffic = orderInfo.getDataUsage();

            // Trips once used traffic divided by 1024 comes within 1024 of the total; with a total
            // of 10240, usage of 9437184 gives 9216 >= 9216 and queries.
            if (usedTraffic / 1024 >= totalTraffic -1024) {
                queryAccountStatus(simInfoId);
            }
        }

        // Time comes from TrustedTimeUtils, not the device clock. An end time above zero takes
        // precedence; otherwise the validity end time is the limit.
        long curTime = TrustedTimeUtils.getInstance().getTrustedTimeMillis();
        if (orderInfo.getUseEndTime() > 0) {
           if (curTime > orderInfo.getUseEndTime()) {
               queryAccountStatus(simInfoId);
           }
        } else {
            long validTime = orderInfo.getValidEndTimeLong();
            if (curTime > validTime) {
                queryAccountStatus(simInfoId);
            }
        }
    }

    private static void logQueryError(int errCode, String errMsg, JSONObject jsonObj) {
        Log.e(logTag, "failed to queryAccountStatus, errCode is " + errCode + ", errMsg is " + errMsg);
    }

    private void onAccountStatus(final long simInfoId, JSONObject jsonObj) {
        handleAccountStatus(simInfoId, jsonObj);
    }

    /**
     * Success reaches handleAccountStatus through onAccountStatus; failures are only logged.
     */
    public void queryAccountStatus(final long simInfoId) {
        CustomRequestMgr.sendRequest(Request.Method.POST, AppConstants.URL_QUERY_ACCOUNT_STATUS, true,
                (JSONObject responseJSONObj) -> onAccountStatus(simInfoId, responseJSONObj),
                (errCode, errMsg, jsonObj) -> logQueryError(errCode, errMsg, jsonObj),
                () -> buildQueryParams(simInfoId));
    }

    private static Map buildQueryParams(final long simInfoId) {
        Map params = new HashMap();
        params.put("simInfoId", String.valueOf(simInfoId));
        return params;
    }

    /**
     * A missing errCode reads as -1 and counts as failure, and a missing isFinish reads as not
     * finished.
     */
    void handleAccountStatus(long simInfoId, JSONObject responseJSONObj) {
        Log.i(logTag, "queryAccountStatusSuccess");
        int errCode = responseJSONObj.optInt("errCode", -1);
        if (errCode == 0) {
            boolean isFinished = responseJSONObj.optBoolean("isFinish", false);
            // For a finished order, the order is looked up again and a finish entry is written to
            // the log. Network logs and data usage are uploaded, then recovery is sent with that
            // order.
            if (isFinished) {
                Log.i(logTag, "order finished, recovery simInfoId " + simInfoId);
                PurchasedTrafficPackageInfo orderInfo = PurchasedTrafficPackageList.getCurrentOrderBySimInfoId(simInfoId);
                LogUtil.writeLog(simInfoId, "type_network_log", "order_finished", null);
                NetworkRequestMgr.getInstance().uploadNetworkLog(simInfoId);
                NetworkRequestMgr.getInstance().uploadDataUsage(simInfoId);
                NetworkRequestMgr.getInstance().sendRecoverySimInfo(orderInfo, 0);
            } else {
                // Not finished yet, so the active bills are requested again.
                NetworkRequestMgr.getInstance().requestActiveBills(0, 0L);
            }
        } else {
            Log.e(logTag, "failed to queryAccountStatus, errCode is " + errCode + ", errMsg is " + responseJSONObj);
        }
    }

    /**
     * Defers creating the singleton until getInstance first runs; JVM class initialisation creates
     * it exactly once.
     */
    private static class Holder {
        static final HaltServiceMgr instance = new HaltServiceMgr();
    }

}
