/*
 * Measures mobile data usage for a SIM, identified by IMSI, over hour and day slots and uploads
 * the slots as a JSON array, remembering the last reported time for each user and IMSI. A
 * singleton owns a background HandlerThread. Receivers for network-stats, screen, connectivity and
 * time-tick broadcasts either post MSG_UPDATE_DATA_USAGE to that thread or start a forced traffic
 * update. The handler decides from the usage change or the elapsed time whether to call
 * handleTrafficDataChange, which builds the slots and sends them. The request callbacks then store
 * the new report time or fetch a missing one from the server. init must run before any of this,
 * and destroy undoes it.
 */
package com.miui.virtualsim.datastatistic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.miui.common.thread.ThreadUtils;
import com.miui.flow.sim.XFFlowMgr;
import com.miui.flow.sim.XFSimMgr;
import com.miui.flow.util.FlowUtils;
import com.miui.mimobile.control.ExtraFlowInfo;
import com.miui.mimobile.control.MmFlowManager;
import com.miui.mimobile.control.MmSimManager;
import com.miui.mimobile.receiver.MmSimReceiver;
import com.miui.mimobile.utils.DateUtils;
import com.miui.virtualsim.account.AccountStore;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.HaltServiceMgr;
import com.miui.virtualsim.control.SecCenterFlowInfoMgr;
import com.miui.virtualsim.model.ErrorCode;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.model.SimInfoList;
import com.miui.virtualsim.network.CustomRequestMgr;
import com.miui.virtualsim.receiver.ConnectivityChangedReceiver;
import com.miui.virtualsim.service.SimServiceManager;
import com.miui.virtualsim.utils.NetworkUtils;
import com.miui.virtualsim.utils.PackageReminderNotify;
import com.miui.virtualsim.utils.TrustedTimeUtils;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import miui.provider.ExtraNetwork;
import miui.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataStatisticMgr {

    static final String LOG_TAG = "VS-DataStatisticMgr";

    static final String ACTION_NETWORK_STATS_UPDATED =
            "com.android.server.action.NETWORK_STATS_UPDATED";
    static final String PERMISSION_READ_NETWORK_USAGE_HISTORY =
            "android.permission.READ_NETWORK_USAGE_HISTORY";

    static final String ACTION_CHECK_DATA_USAGE =
            "com.miui.virtualsim.action.CHECK_DATA_USAGE";

    /**
     * Hour and day lengths in milliseconds, used both for slot boundaries and for throttling
     * intervals.
     */
    static final long ONE_HOUR_MILLIS = 60 * 60 * 1000;
    static final long ONE_DAY_MILLIS = ONE_HOUR_MILLIS * 24;
    static final long FIVE_MINUTES_MILLIS = 5 * 60 * 1000;
    static final long HALF_HOUR_MILLIS = 30 * 60 * 1000;

    /**
     * 1000 * 1024 = 1,024,000 bytes, slightly less than one MiB; used instead of the default when
     * little of the current package remains.
     */
    static final long SMALL_UPLOAD_THRESHOLD = 1000 * 1024;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, compared against TrafficStats byte counts and against
     * differences in package usage.
     */
    static final long UPLOAD_THRESHOLD = 10 * 1024 * 1024;
    static final long DEFAULT_UPLOAD_THRESHOLD = 10 * 1024 * 1024;
    // a usage jump larger than BIG_DATA_USAGE_BYTES within one hour is removed from the report.
    static final long BIG_DATA_USAGE_BYTES = 1024 * 1024 * 1024;

    private DataStatisticReceiver dataStatisticReceiver;
    private TriggerEventReceiver triggerEventReceiver;
    /**
     * Wall-clock time of the last fallback run of notifyTrafficDataChange, used only when no
     * background handler exists.
     */
    private long lastNotifyTime = 0;

    /**
     * Both are null before init and after destroy; a null backgroundHandler switches
     * notifyTrafficDataChange to its synchronous fallback.
     */
    HandlerThread handlerThread;
    Handler backgroundHandler;

    /**
     * The holder class is initialized on the first call, so the JVM's class initialization creates
     * exactly one instance without explicit locking.
     */
    public static DataStatisticMgr getInstance() {
        return Holder.INSTANCE;
    }

    private DataStatisticMgr() {
    }

    /**
     * The null check makes repeated calls do nothing until destroy clears handlerThread. The
     * handler must exist before the receivers are registered, because they are registered to run
     * on it. If Wi-Fi is connected at start, the time-tick receiver and the job stay off until a
     * connectivity or screen-on broadcast reports a mobile connection.
     */
    public void init() {
        if (handlerThread == null) {
            Log.i(LOG_TAG, "init");
            handlerThread = new HandlerThread(DataStatisticMgr.class.getSimpleName());
            handlerThread.start();
            backgroundHandler = new BackgroundHandler(handlerThread.getLooper());
            registerDataStatisticReceiver();
            if (!NetworkUtils.isWifiConnected()) {
                registerTriggerEventReceiver();
                DataUsageJobService.scheduleDataUsageJob();
            }
            Log.i(LOG_TAG, "register DataStatisticReceiver success");
        }
    }

    /**
     * Unregistering first means no broadcast can reach the handler after its thread quits;
     * quitSafely still lets messages already due be handled. Clearing the fields allows a later
     * init to build a fresh thread.
     */
    public void destroy() {
        Log.i(LOG_TAG, "destroy");
        unregisterDataStatisticReceiver();
        unregisterTriggerEventReceiver();
        DataUsageJobService.cancelDataUsageJob();
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        handlerThread = null;
        backgroundHandler = null;
    }

    /**
     * Registering with a permission means only senders holding READ_NETWORK_USAGE_HISTORY can
     * deliver to this receiver, and passing backgroundHandler runs onReceive on the background
     * thread instead of the main thread.
     */
    private void registerDataStatisticReceiver() {
        if (dataStatisticReceiver == null) {
            dataStatisticReceiver = new DataStatisticReceiver();
            IntentFilter intentFilter = new IntentFilter(ACTION_NETWORK_STATS_UPDATED);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            VirtualSimApp.getInstance().registerReceiver(dataStatisticReceiver,
                    intentFilter, PERMISSION_READ_NETWORK_USAGE_HISTORY, backgroundHandler);
        }
    }

    /**
     * Exceptions are logged and swallowed, so destroy keeps going even if the receiver was already
     * unregistered elsewhere.
     */
    private void unregisterDataStatisticReceiver() {
        try {
            if (dataStatisticReceiver != null) {
                VirtualSimApp.getInstance().unregisterReceiver(dataStatisticReceiver);
                dataStatisticReceiver = null;
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "unregisterReceiver mDataStatisticReceiver", e);
        }
    }

    /**
     * ACTION_TIME_TICK arrives once a minute. This receiver is kept only while mobile data is in
     * use and is removed on Wi-Fi or screen off.
     */
    private void registerTriggerEventReceiver() {
        if (triggerEventReceiver == null) {
            triggerEventReceiver = new TriggerEventReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(ACTION_CHECK_DATA_USAGE);
            VirtualSimApp.getInstance().registerReceiver(triggerEventReceiver,
                    intentFilter, null, backgroundHandler);
        }
    }

    private void unregisterTriggerEventReceiver() {
        try {
            if (triggerEventReceiver != null) {
                VirtualSimApp.getInstance().unregisterReceiver(triggerEventReceiver);
                triggerEventReceiver = null;
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "unregisterReceiver mTriggerEventReceiver", e);
        }
    }

    /**
     * The forced update runs on a ThreadUtils worker rather than the caller's thread, so receivers
     * return at once.
     */
    public void triggerDataUsageCheck() {
        ThreadUtils.execute(StatisticTrafficUtils::forceUpdateTraffic);
    }

    private void showPackageReminder() {
        PackageReminderNotify.getInstance().checkReminder();
    }

    /**
     * Request id 0. The parameters are built lazily through the supplier. A failure is only
     * logged, so the stored time stays negative and the next handleTrafficDataChange asks again.
     */
    private void requestLastReportTime(String userId, String imsi) {
        CustomRequestMgr.sendRequestOnRequestQueue(0,
                AppConstants.URL_GET_LAST_REPORT_TIME,
                true,
                response -> handleLastReportTimeResponse(response),
                (errCode, errMsg, response) -> onLastReportTimeFailed(errCode, errMsg, response),
                () -> buildLastReportParams(imsi, userId));
    }

    private static void onLastReportTimeFailed(int errCode, String errMsg, JSONObject response) {
        Log.e(LOG_TAG, "failed to getLastReportTrafficTime, errCode is " + errCode);
    }

    private static Map buildLastReportParams(String imsi, String userId) {
        Map params = new HashMap();
        params.put("imsi", imsi);
        params.put("userId", userId);
        return params;
    }

    /**
     * On success the server's lastTime becomes both the report time and the start of the flash
     * record together with its trafficData. Calling handleTrafficDataChange again then uploads
     * everything since that time, now that a valid start exists.
     */
    private void handleLastReportTimeResponse(JSONObject response) {
        int errCode = response.optInt("errCode", -1);
        if (errCode == 0) {
            try {
                String imsi = response.getString("imsi");
                String userId = response.getString("userId");
                long time = response.getLong("lastTime");
                long trafficData = response.getLong("trafficData");
                DataSettings.saveLastReportDataTime(userId, imsi, time);
                DataSettings.saveFlashAllDataUsageInfo(userId, imsi, time, trafficData);
                handleTrafficDataChange(imsi);
            } catch (JSONException e) {
                Log.w(LOG_TAG, "failed to parse response json, response is " + response, e);
            }
        } else {
            Log.e(LOG_TAG, "failed to getLastReportTrafficTimeResponse, errCode is "
                    + errCode + ", errMsg is " + response);
        }
    }

    /**
     * The time passed in is the trusted current time used as the end of the last slot; it is
     * stored as the new report time only once the server answers with errCode 0.
     */
    private void uploadTrafficData(String userId, String imsi, long time, JSONArray array) {
        Log.i(LOG_TAG, "uploadTrafficData, userId: " + userId);
        printDataUsage(array);
        CustomRequestMgr.sendRequestOnRequestQueue(1,
                AppConstants.URL_UPLOAD_TRAFFIC_DATA,
                true,
                response -> onUploadTrafficDataResponse(userId, imsi, time, response),
                (errCode, errMsg, response) -> onUploadTrafficDataFailed(errCode, errMsg, response),
                () -> buildUploadTrafficParams(imsi, userId, array));
    }

    private void onUploadTrafficDataResponse(String userId, String imsi, long time, JSONObject response) {
        handleUploadTrafficDataResponse(response, userId, imsi, time);
    }

    /**
     * Besides logging, a failed upload lifts any mobile-data restriction set for this app's own
     * package.
     */
    private static void onUploadTrafficDataFailed(int errCode, String errMsg, JSONObject response) {
        Log.e(LOG_TAG, "failed to uploadTrafficData, errCode is " + errCode + ", errMsg is " + errMsg);
        if (ExtraNetwork.isMobileRestrict(VirtualSimApp.getInstance(), VirtualSimApp.getInstance().getPackageName())) {
            ExtraNetwork.setMobileRestrict(VirtualSimApp.getInstance(), VirtualSimApp.getInstance().getPackageName(), false);
        }
    }

    /**
     * The service id depends on the IMSI. A MiSim IMSI with the MmSim manager active sends "misim"
     * with computeDataUsage(false). Any other MiSim IMSI sends "newMisim" with the XFFlowMgr flow
     * of getMiSimImsi(), not of the IMSI passed in. Every other IMSI sends "netroam" and no
     * totalFlow. The slot array is sent as its JSON text.
     */
    private Map buildUploadTrafficParams(String imsi, String userId, JSONArray array) {
        Map params = new HashMap();
        params.put("imsi", imsi);
        params.put("userId", userId);
        params.put("mcc", getCurrentMcc());
        params.put("mccMnc", getMccMnc());
        if (NetworkUtils2.isMiSimImsi(imsi)) {
            if (MmSimManager.getInstance().isMiSimActive()) {
                params.put("serviceId", "misim");
                long flow = MmFlowManager.getInstance().computeDataUsage(false);
                Log.i(LOG_TAG, "uploadTrafficData, totalFlow: " + flow + ", extraFlow = " + ExtraFlowInfo.getExtraFlow());
                params.put("totalFlow", Long.toString(flow));
            } else {
                params.put("serviceId", "newMisim");
                String miSimImsi = NetworkUtils2.getMiSimImsi();
                params.put("totalFlow", Long.toString(XFFlowMgr.getInstance().getFlow(miSimImsi)));
            }
        } else {
            params.put("serviceId", "netroam");
        }
        params.put("data", array.toString());
        return params;
    }

    /**
     * A null MCC is sent as an empty string.
     */
    private String getCurrentMcc() {
        String mcc = SimServiceManager.getInstance().getCurrentMcc();
        return mcc == null ? "" : mcc;
    }

    /**
     * Stays empty when the virtual SIM is disabled; otherwise it is the network operator of the
     * virtual SIM's slot.
     */
    private String getMccMnc() {
        String mccMnc = "";
        if (MiuiSettings.VirtualSim.isVirtualSimEnabled(VirtualSimApp.getInstance())) {
            int slotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
            mccMnc = TelephonyManager.getDefault().getNetworkOperatorForSlot(slotId);
        }
        return mccMnc;
    }

    /**
     * @param response json response
     */
    private void handleUploadTrafficDataResponse(JSONObject response, String userId, String imsi, long lastTime) {
        // A missing errCode reads as -1 and so is handled as a failure.
        int errCode = response.optInt("errCode", -1);
        if (errCode == 0) {
            // The stored time is the trusted time at which the slots were built, so the next
            // report starts from there.
            DataSettings.saveLastReportDataTime(userId, imsi, lastTime);
            if (NetworkUtils2.isMiSimMode()) {
                if (XFSimMgr.getInstance().isSimEnabled()) {
                    XFFlowMgr.getInstance().saveReport();
                } else if (MmSimManager.getInstance().isMiSimActive()) {
                    MmFlowManager.getInstance().reportFlowUploaded();
                }
            } else {
                // The package usage stored here is the baseline that notifyTrafficDataChange and
                // adjustTrafficData compare the next usage against.
                String virtualSimImsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
                if (virtualSimImsi.equals(imsi)) {
                    HaltServiceMgr.getInstance().checkOrderStatus(Long.parseLong(userId));
                }
                DataSettings.saveLastReportDataUsageInfo(userId, PurchasedTrafficPackageList.getDataUsage(Long.parseLong(userId)));
            }
            // The flash record is kept only while the report falls in the same hour as the
            // record's time, so adjustTrafficData can still add its usage to that hour's slot;
            // otherwise it is deleted.
            String reportRecord = DataSettings.getFlashAllDataUsageInfo(userId, imsi);
            if (!TextUtils.isEmpty(reportRecord)) {
                String[] usage = reportRecord.split("_");
                if (usage.length == 2) {
                    long lastReportTime = Long.parseLong(usage[0]);
                    if (!isSameHour(lastReportTime, lastTime)) {
                        DataSettings.deleteFlashAllDataUsageInfo(userId, imsi);
                    }
                }
            }
        } else {
            // A time error from the server forces the trusted clock to refresh so the next report
            // uses corrected times.
            if (errCode == ErrorCode.ERRPR_CODE_TIME_ERROR) {
                Log.e(LOG_TAG, "report data time " + lastTime + " error, server time is " + response.optLong(
                        "currentTime", 0));
                TrustedTimeUtils.getInstance().forceRefresh();
            }
            Log.e(LOG_TAG, "failed to uploadTrafficDataResponse, errCode is " + errCode
                    + ", errMsg is " + response);
        }
    }


    /**
     * @param imsi      sim card
     * @param startTime time start
     * @param endTime   time end
     * @return long, data usage
     */
    public static long getTrafficBetween(String imsi, long startTime, long endTime) {
        // Usage is measured over every IMSI that SimInfoList.getAllImsi returns for the given one,
        // not only the IMSI passed in.
        return StatisticTrafficUtils.getDataUsageByFromTo(SimInfoList.getAllImsi(imsi), startTime, endTime);
    }

    /**
     * Example: if getTotalTraffic() * 1024 minus getDataUsage() is 15,000,000, which is below 2 *
     * UPLOAD_THRESHOLD = 20,971,520, the threshold drops to 1,024,000. With no current order, or a
     * total of zero, it stays at 10,485,760.
     */
    public static long getUploadDataUsageThreshold(String imsi) {
        PurchasedTrafficPackageInfo info = PurchasedTrafficPackageList.getCurrentOrderByImsi(imsi);
        if (info != null) {
            if (AppConstants.DEBUG) {
                Log.i(LOG_TAG, "info.getTotalTraffic(): " + info.getTotalTraffic() * 1024);
                Log.i(LOG_TAG, "info.getDataUsage(): " + info.getDataUsage());
            }
        }
        if (info != null && info.getTotalTraffic() != 0) {
            long remainFlow = info.getTotalTraffic() * 1024 - info.getDataUsage();
            if (remainFlow < (UPLOAD_THRESHOLD * 2)) {
                if (AppConstants.DEBUG) {
                    Log.i(LOG_TAG, "getUploadDatausageThreshold: " + SMALL_UPLOAD_THRESHOLD);
                }
                return SMALL_UPLOAD_THRESHOLD;
            }
        }
        if (AppConstants.DEBUG) {
            Log.i(LOG_TAG, "getUploadDatausageThreshold: " + DEFAULT_UPLOAD_THRESHOLD);
        }
        return DEFAULT_UPLOAD_THRESHOLD;
    }

    /**
     * call after traffic data change
     */
    private void handleTrafficDataChange(String imsi) {
        Log.i(LOG_TAG, "handleTrafficDataChange");
        // In MiSim mode the id comes from FlowUtils; otherwise it is the SIM info id of the IMSI,
        // turned into text.
        String userId = NetworkUtils2.isMiSimMode() ? FlowUtils.getUserId() :
                String.valueOf(PurchasedTrafficPackageList.getSimInfoIdByImsi(imsi));
        // userId should greater than 1 length
        if (userId.length() < 2) {
            Log.e(LOG_TAG, "don't report data usage, userId error: " + userId);
            return;
        }
        // Three cases follow: a negative time means unknown and is fetched from the server, zero
        // means never reported and is derived locally, and a time past now is reset to -1 so the
        // next call fetches it.
        long lastTime = DataSettings.getLastReportDataTime(userId, imsi);
        // if lastTime is invalid, request it from server.
        if (lastTime < 0) {
            Log.i(LOG_TAG, "getLastReportTrafficTime in handleTrafficDataChange");
            requestLastReportTime(userId, imsi);
            return;
        }

        // Slot ends use trusted time rather than the device clock, so a user changing the clock
        // does not move the report window.
        long curCppTime = TrustedTimeUtils.getInstance().getTrustedTimeMillis();
        if (lastTime == 0) {
            lastTime = getReportStartTime(imsi, curCppTime);
        }

        if (lastTime > curCppTime) {
            Log.w(LOG_TAG, "startTime error, startTime is " + lastTime + ", reset it!");
            DataSettings.saveLastReportDataTime(userId, imsi, -1);
            return;
        }

        // Each pass sets lastTime to an endTime that lies after it, so the loop ends exactly at
        // curCppTime. Example with a last report at 22:30 two days ago and now at 03:40: slots run
        // from 22:00 to the next day's start, then one full day, then 00:00-01:00, 01:00-02:00,
        // 02:00-03:00 and 03:00-03:40. Each slot starts at the hour boundary, not at lastTime.
        JSONArray array = new JSONArray();
        while (lastTime < curCppTime) {
            long startTime = NetworkUtils2.getHourStart(lastTime);
            long endTime;
            if (DateUtils.isSameDay(lastTime, curCppTime)) {
                if (isSameHour(lastTime, curCppTime)) {
                    endTime = curCppTime;
                } else {
                    endTime = startTime + ONE_HOUR_MILLIS;
                }
            } else {
                endTime = DateUtils.getStartOfDay(startTime + ONE_DAY_MILLIS);
            }

            // Only the final slot, which ends at now, measures usage up to getReportTime(now); the
            // JSON still records the trusted endTime.
            long usageEndTime = 0;
            if (endTime == curCppTime) {
                usageEndTime = getReportTime(endTime);
            } else {
                usageEndTime = endTime;
            }

            long trafficData = getTrafficBetween(imsi, startTime, usageEndTime);
            trafficData = adjustTrafficData(userId, imsi, endTime, trafficData);
            JSONObject json = new JSONObject();
            try {
                json.put("startTime", startTime);
                json.put("endTime", endTime);
                json.put("trafficData", trafficData);
                array.put(json);
                // lastTime is advanced only after the slot is added, so a JSON error aborts the
                // whole report without uploading part of it.
                lastTime = endTime;
            } catch (JSONException e) {
                Log.e(LOG_TAG, "create trafficData json array error", e);
                return;
            }
        }
        // The upload is queued and not awaited; the code below runs whether or not it later
        // succeeds.
        uploadTrafficData(userId, imsi, curCppTime, array);

        if (!NetworkUtils2.isMiSimImsi(imsi)) {
            long simInfoId = SimInfoList.getSimInfoId(imsi);
            if (!UserPreferenceManager.getActiveReportFlag(VirtualSimApp.getInstance(), simInfoId)) {
                // 从未上传过数据使用量的
                ConnectivityChangedReceiver.scheduleActiveReport();
            }
        }
    }

    /**
     * adjust data usage of a report period.
     * @param userId user id
     * @param imsi sim card
     * @param endTime period end time
     * @param trafficData data usage of the period
     */
    private long adjustTrafficData(String userId, String imsi, long endTime, long trafficData) {
        // The record is read as "time_usage". Only a record with exactly two parts is used, and
        // its usage is added only when it falls in the same hour as this slot's end.
        String reportRecord = DataSettings.getFlashAllDataUsageInfo(userId, imsi);
        if (!TextUtils.isEmpty(reportRecord)) {
            String[] usage = reportRecord.split("_");
            if (usage.length == 2) {
                long lastReportTime = Long.parseLong(usage[0]);
                long previousDataUsage = Long.parseLong(usage[1]);
                if (isSameHour(lastReportTime, endTime)) {
                    // 两次周期在同一个小时则累加上次流量数据
                    trafficData += previousDataUsage;
                }
            }
        }

        // 扣除相较于上次上报的大流量使用量
        if (!NetworkUtils2.isMiSimMode() && (endTime / 1000) % 3600 != 0) {
            long dataUsage = DataSettings.getLastReportDataUsageInfo(userId);
            long lastTime = DataSettings.getLastReportDataTime(userId, imsi);
            long currentSimDataUsage = PurchasedTrafficPackageList.getDataUsage(Long.valueOf(userId));
            if (isSameHour(lastTime, endTime)) {
                long bigDataUsage = currentSimDataUsage - dataUsage;
                if (bigDataUsage > BIG_DATA_USAGE_BYTES) {
                    trafficData = trafficData - bigDataUsage;
                    Log.i(LOG_TAG, "dataUsage remove bigDataUsage: " + bigDataUsage);
                }
            }
        }
        return trafficData;
    }

    /**
     * get data usage start time.
     * uses the buy time of the current order if there is one, otherwise steps back hour by hour
     * while there is data usage, but not 2 months or more before the current time.
     * @param curCppTime current time
     * @return long time
     */
    private long getReportStartTime(String imsi, long curCppTime) {
        // A non-MiSim IMSI with a current order starts at that order's buy time rounded to the
        // hour, and no usage is queried.
        if (!NetworkUtils2.isMiSimImsi(imsi)) {
            PurchasedTrafficPackageInfo info = PurchasedTrafficPackageList.getCurrentOrderByImsi(imsi);
            if (info != null) {
                return info.getBuyTimeLongToHour();
            }
        }
        Calendar cal = Calendar.getInstance();
        Calendar timeCal = Calendar.getInstance();
        cal.setTime(new Date(curCppTime));
        long trafficData = getTrafficBetween(imsi, 0, curCppTime);
        // Steps back one hour at a time from now, not aligned to the clock, while any usage exists
        // before the candidate. Example: with now at 12:05 the candidates are 11:05, 10:05 and so
        // on. It stops early once the candidate lies 2 or more calendar months back.
        while (trafficData > 0) {
            long startTime = curCppTime - ONE_HOUR_MILLIS;
            timeCal.setTime(new Date(startTime));
            // Months are compared as year * 12 + month. Example: now on March 3 and a candidate on
            // January 31 gives 2, so the loop stops and returns the last candidate in February.
            if ((cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH))
                    - (timeCal.get(Calendar.YEAR) * 12 + timeCal.get(Calendar.MONTH)) >= 2) {
                break;
            }
            trafficData = getTrafficBetween(imsi, 0, startTime);
            curCppTime = startTime;
        }
        return curCppTime;
    }

    /** uses the given time when automatic time is on, otherwise a corrected time */
    private long getReportTime(long curCppTime) {
        // AUTO_TIME above zero means the system sets the time automatically; with it off, the time
        // passed in goes through NetworkUtils2.getCorrectedTime.
        if (Settings.Global.getInt(
                VirtualSimApp.getInstance().getContentResolver(), Settings.Global.AUTO_TIME, 0) > 0) {
            return curCppTime;
        }
        return NetworkUtils2.getCorrectedTime(curCppTime);
    }

    /**
     * Fields are read in the Calendar's default time zone, and matching the year and day of year
     * keeps the same hour on different days apart. Example: 10:59:59 and 11:00:00 on the same day
     * give false.
     */
    private boolean isSameHour(long startTime, long endTime ) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(startTime));
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        calendar.setTime(new Date(endTime));
        int endYear = calendar.get(Calendar.YEAR);
        int endDay = calendar.get(Calendar.DAY_OF_YEAR);
        int endHour = calendar.get(Calendar.HOUR_OF_DAY);
        return year == endYear && day == endDay && hour == endHour;
    }

    /**
     * Usage is logged in whole kilobytes by integer division, so 1536 bytes prints as "1k". A
     * malformed entry ends the logging but not the upload.
     */
    private void printDataUsage(JSONArray array) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = (JSONObject) array.get(i);
                Log.i(LOG_TAG, (sdf.format(new Date(jsonObject.getLong("startTime")))) + "-"
                        + sdf.format(new Date(jsonObject.getLong("endTime"))) + ", dataUsage is "
                        + jsonObject.getLong("trafficData") / 1024 + "k");
            }
        } catch (JSONException e) {
            Log.w(LOG_TAG, "failed to printDataUsage", e);
        }
    }

    /** 可以通过调用该方法来触发流量变化上报流程 */
    public void notifyTrafficDataChange() {
        Log.i(LOG_TAG, "notifyTrafficDataChange");
        AccountStore.load();
        // With a running handler the work is posted to the background thread and this method
        // returns at once. Without one, the fallback runs on the caller's thread at most once
        // every five minutes of wall-clock time.
        if (backgroundHandler != null) {
            Message msg = backgroundHandler.obtainMessage(BackgroundHandler.MSG_UPDATE_DATA_USAGE);
            backgroundHandler.sendMessage(msg);
        } else {
            long curTime = System.currentTimeMillis();
            if (curTime - lastNotifyTime < FIVE_MINUTES_MILLIS) {
                return;
            }
            lastNotifyTime = curTime;
            // Packages whose usage is within UPLOAD_THRESHOLD of the last reported baseline are
            // skipped. Example: a 4 MB difference is skipped and a 12 MB difference reports every
            // IMSI of that package.
            for (PurchasedTrafficPackageInfo info :
                    PurchasedTrafficPackageList.getThisPhoneValidPurchasedInfos()) {
                long localDataUsage = DataSettings.getLastReportDataUsageInfo(String.valueOf(info.getSimInfoId()));
                if (Math.abs(info.getDataUsage() - localDataUsage)
                        < (UPLOAD_THRESHOLD)) {
                    continue;
                }
                for (String imsi : info.getImsiList()) {
                    handleTrafficDataChange(imsi);
                }
            }
            // Because of short-circuit evaluation, checkAndUploadFlow is not called when
            // shouldReport() is already true.
            if (XFFlowMgr.getInstance().shouldReport() ||
                    MmFlowManager.getInstance().checkAndUploadFlow()) {
                handleTrafficDataChange(NetworkUtils2.getMiSimImsi());
            }
        }
    }


    private static class Holder {
        static final DataStatisticMgr INSTANCE = new DataStatisticMgr();
    }

    /**
     * Runs on handlerThread, so every call to handleTrafficDataChange made from here is serialized
     * on that one thread.
     */
    class BackgroundHandler extends Handler {

        static final int MSG_UPDATE_DATA_USAGE = 1000;
        /**
         * Both start at zero, so the first message always reports, because the time since
         * lastCheckTime is far beyond either interval.
         */
        private long lastDataUsage = 0;
        private long lastCheckTime = 0;

        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_DATA_USAGE:
                    AccountStore.load();
                    String imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
                    if (TextUtils.isEmpty(imsi)) {
                        Log.i(LOG_TAG, "virtual sim don't enable");
                        return;
                    }
                    // MiSim mode reports only when one of the flow managers asks for it and skips
                    // the threshold and interval checks below.
                    if (NetworkUtils2.isMiSimMode()) {
                        if (XFFlowMgr.getInstance().shouldReport() ||
                                MmFlowManager.getInstance().checkAndUploadFlow()) {
                            handleTrafficDataChange(imsi);
                        }
                        return;
                    }
                    // The periodic fallback interval is 30 minutes with frequent checking enabled
                    // and two hours otherwise.
                    long uploadFlowCheckInterval = NetworkUtils2.isFrequentCheckEnabled() ? HALF_HOUR_MILLIS : ONE_HOUR_MILLIS * 2;

                    long curTime = System.currentTimeMillis();
                    long dataUsage = PurchasedTrafficPackageList.getDataUsage(SimInfoList.getSimInfoId(imsi));
                    // A report happens when the package usage has moved by at least the per-IMSI
                    // threshold since the last report, or when the interval has passed. Both
                    // baselines are updated only when a report is made.
                    if (Math.abs(dataUsage - lastDataUsage) >= DataStatisticMgr.getUploadDataUsageThreshold(imsi)
                            || (curTime - lastCheckTime) >= uploadFlowCheckInterval) {
                        handleTrafficDataChange(imsi);
                        lastDataUsage = dataUsage;
                        lastCheckTime = curTime;
                    }
                    // The flow info is refreshed on every message, even when no report is made.
                    SecCenterFlowInfoMgr.getInstance().updateFlowInfo(imsi);
                    break;
            }
        }
    }

    public class TriggerEventReceiver extends BroadcastReceiver {
        /**
         * Updated only when a check is triggered, so small increases add up across ticks until
         * their sum passes UPLOAD_THRESHOLD.
         */
        private long lastTrafficBytes = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(LOG_TAG, "TriggerEventReceiver onReceive action: " + action);
            boolean zeroPoint = false;
            if (Intent.ACTION_TIME_TICK.equals(action)) {
                long now = TrustedTimeUtils.getInstance().getTrustedTimeMillis();
                // At the zero point and the one point the receiver broadcasts to this app's own
                // package, tagged as coming from the time tick.
                if (DateUtils.isZeroPoint(now)) {
                    Intent zeroPointIntent = new Intent("com.miui.mimobile.action.ACTION_ZERO_POINT");
                    MmSimReceiver.restrictToOwnPackage(zeroPointIntent);
                    zeroPointIntent.putExtra("com.miui.mimobile.extra.FROM", "ACTION_TIME_TICK");
                    context.sendBroadcast(zeroPointIntent);
                    zeroPoint = true;
                }
                if (DateUtils.isOnePoint(now)) {
                    Intent onePointIntent = new Intent("com.miui.mimobile.action.ACTION_ONE_POINT");
                    MmSimReceiver.restrictToOwnPackage(onePointIntent);
                    onePointIntent.putExtra("com.miui.mimobile.extra.FROM", "ACTION_TIME_TICK");
                    context.sendBroadcast(onePointIntent);
                }
            }
            if (ACTION_CHECK_DATA_USAGE.equals(action) || Intent.ACTION_TIME_TICK.equals(action)) {
                long curTrafficBytes = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
                // Starting from zero, the first tick with more than 10,485,760 mobile bytes since
                // boot triggers a check. The zero point triggers a check regardless of the byte
                // count.
                if (curTrafficBytes - lastTrafficBytes > UPLOAD_THRESHOLD || zeroPoint) {
                    triggerDataUsageCheck();
                    lastTrafficBytes = curTrafficBytes;
                    showPackageReminder();
                }
            }
        }
    }

    public class DataStatisticReceiver extends BroadcastReceiver {
        /**
         * lastTrafficBytes is updated on every stats broadcast that passes the throttle;
         * lastUpdateTime holds the trusted time of that broadcast.
         */
        private long lastTrafficBytes = 0;
        private long lastUpdateTime = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConstants.DEBUG) {
                Log.i(LOG_TAG, "DataStatisticReceiver onReceive action: " + action);
            }
            if (ACTION_NETWORK_STATS_UPDATED.equals(action)) {
                if (backgroundHandler == null) {
                    Log.e(LOG_TAG, "mBackgroundHandler is null !");
                    return;
                }
                long now = TrustedTimeUtils.getInstance().getTrustedTimeMillis();
                // Stats broadcasts less than five minutes apart are dropped. If the trusted time
                // falls behind lastUpdateTime, the broadcast is let through and resets the
                // baseline.
                if (now > lastUpdateTime && now - lastUpdateTime < FIVE_MINUTES_MILLIS) {
                    return;
                }
                lastUpdateTime = now;
                Message msg = backgroundHandler.obtainMessage(BackgroundHandler.MSG_UPDATE_DATA_USAGE);
                backgroundHandler.sendMessage(msg);
                long curTrafficBytes = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
                // More than 10,485,760 mobile bytes since the previous handled broadcast schedules
                // one extra forced check five minutes later, in addition to the message just sent.
                if (curTrafficBytes - lastTrafficBytes > UPLOAD_THRESHOLD) {
                    backgroundHandler.postDelayed(() -> onDataUsageChangedRapidly(), FIVE_MINUTES_MILLIS);
                }
                lastTrafficBytes = curTrafficBytes;
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Wi-Fi stops minute-level polling and runs one forced check; a mobile connection
                // restarts polling. Any other state changes nothing.
                if (NetworkUtils.isWifiConnected()) {
                    unregisterTriggerEventReceiver();
                    DataUsageJobService.cancelDataUsageJob();
                    triggerDataUsageCheck();
                } else if (NetworkUtils.isMobileConnected()) {
                    registerTriggerEventReceiver();
                    DataUsageJobService.scheduleDataUsageJob();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Polling stops with the screen off and resumes on screen on only if mobile data
                // is connected, with an immediate check to cover the time the screen was off.
                unregisterTriggerEventReceiver();
                DataUsageJobService.cancelDataUsageJob();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (NetworkUtils.isMobileConnected()) {
                    registerTriggerEventReceiver();
                    DataUsageJobService.scheduleDataUsageJob();
                    triggerDataUsageCheck();
                }
            }
        }

        private void onDataUsageChangedRapidly() {
            Log.i(LOG_TAG, "Trigger by DATAUSAGE_CHANGE_RAPIDLY");
            triggerDataUsageCheck();
        }
    }

}
