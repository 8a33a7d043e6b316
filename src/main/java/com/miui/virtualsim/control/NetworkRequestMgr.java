/*
 * Sends the app's requests to the virtual SIM backend through CustomRequestMgr and applies each
 * reply to local state: order lists, SIM data, keys, the secure-element library, app config and
 * update prompts. Each public method passes CustomRequestMgr.sendRequest a success listener, an
 * error listener and a lazy parameter supplier, so parameters are read only when the request is
 * built. The order-list reply is processed by a synchronized worker runnable, which can then
 * trigger SIM-info fetches, recovery reports and disabling of the active virtual SIM. Key handling
 * runs in a chain: a library download leads to a private-key fetch, which leads to a public-key
 * upload, which leads to SIM-info requests. Three boolean flags stop a second network-log upload,
 * public-key upload or private-key fetch from starting while one is in flight.
 */
package com.miui.virtualsim.control;

import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.miui.common.request.Request;
import com.miui.common.thread.ThreadUtils;
import com.miui.common.utils.MD5FileUtil;
import com.miui.common.utils.StreamUtils;
import com.miui.common.utils.ToastUtils;
import com.miui.flow.util.FlowUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.security.Crypto;
import com.miui.virtualsim.dao.PurchasedTrafficPackageDao;
import com.miui.virtualsim.datastatistic.DataStatisticMgr;
import com.miui.virtualsim.model.ErrorCode;
import com.miui.virtualsim.model.ActivityURI;
import com.miui.virtualsim.model.AppConfig;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.model.SimInfo;
import com.miui.virtualsim.model.SimInfoList;
import com.miui.virtualsim.network.CustomRequestMgr;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.quality.VirtualSimInfoSampler;
import com.miui.virtualsim.receiver.QueryNetworkReceiver;
import com.miui.virtualsim.security.AccountStateManager;
import com.miui.virtualsim.security.TZUtil;
import com.miui.virtualsim.service.EnableService;
import com.miui.virtualsim.service.SimServiceManager;
import com.miui.virtualsim.ui.DialogActivity;
import com.miui.virtualsim.ui.UpgradeController;
import com.miui.virtualsim.ui.ViewStatusController;
import com.miui.virtualsim.utils.AESKeyUtil;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.miui.virtualsim.utils.DeviceIdUtils;
import com.miui.virtualsim.utils.DeviceUtils;
import com.miui.virtualsim.utils.DownloadFileObserver;
import com.miui.virtualsim.utils.KeyRegenerateLimiter;
import com.miui.virtualsim.utils.LogUtil;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.PermissionUtils;
import com.miui.virtualsim.utils.SimInfoUtils;
import com.miui.virtualsim.utils.SimTaskRunner;
import com.miui.virtualsim.utils.TrustedTimeUtils;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.VersionUpdateMgr;
import com.miui.virtualsim.utils.VsimSettings;
import com.xiaomi.market.sdk.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import miui.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached only through getInstance(); its instance fields are the in-flight
 * flags and the single registered secret-key listener, so every caller shares them.
 */
public class NetworkRequestMgr {
    public static final int RESULT_OK = 0;
    public static final int FLAG_TRUE = 1;
    public static final int FLAG_FALSE = 0;

    public static final int CODE_PENDING = 100;
    public static final int CODE_RETRY = 101;
    public static final int CODE_NOT_LOGGED_IN = 102;
    static final String TAG = "VS-NetworkRequestMgr";
    /**
     * Used both as the "do not notify" value for needNotify and as the SIM status value checked
     * when expiring unactivated orders in handleBillsResponse.
     */
    private static final int DEFAULT_VALUE = 0;
    private static final int ACTIVE_STATE = 1;
    private static final int INVALID_ID = -1;
    /**
     * Only one listener is kept; a later setSecretKeyCallback call replaces the earlier one.
     * Public-key uploads report to it through onSecretKeyResult, and library and private-key
     * fetches report through onSecretKeyResultWithData.
     */
    private SecretKeyCallback secretKeyCallback = null;
    /**
     * Each flag is set before its request is sent and cleared in both the success and the error
     * handler, so a handler that returns without clearing it blocks all later calls of that kind.
     */
    private boolean uploadingNetworkLog = false;
    private boolean uploadingPublicKey = false;
    private boolean fetchingSkbPrivateKey = false;

    private NetworkRequestMgr() {
    }

    /**
     * The Holder class is loaded on the first call here, so the instance is created lazily and
     * only once.
     */
    public static NetworkRequestMgr getInstance() {
        return Holder.INSTANCE;
    }

    public void setSecretKeyCallback(SecretKeyCallback callback) {
        secretKeyCallback = callback;
    }

    public void uploadAgreeProtocolFlag() {
        // Tells the server that the user agreed to the protocol; a failure is dropped, so nothing
        // is saved and the caller must call again to retry.
        CustomRequestMgr.sendRequest(0, AppConstants.URL_UPLOAD_AGREE_PROTOCOL, false,
                NetworkRequestMgr::onAgreeProtocolUploaded,
                NetworkRequestMgr::onIgnoredResponse, null);
    }

    private static void onAgreeProtocolUploaded(JSONObject response) {
        // A reply without errCode reads as -1, so a missing code counts as failure; the same
        // default is used by every errCode check in this class.
        int errCode = response.optInt("errCode", -1);
        if (errCode == 0) {
            SimInfoUtils.putSetting("android.system.com.miui.virtualsim.agree_protocal_flag_uploaded", "key_agree_protocal_uploaded");
        }
    }

    private static void saveDauRecordTime(String accountId, JSONObject response) {
        // The saved time comes from the local clock, not the reply, and is keyed by the DAU prefix
        // plus the account id, so each account keeps its own record time.
        UserPreferenceManager.saveRecordTime(VirtualSimApp.getInstance(), AppConstants.KEY_DAU_RECORD_TIME_PREFIX + accountId, System.currentTimeMillis());
    }

    public void reportDau(String accountId) {
        // Reports one daily-active event for the account; the record time is saved only when the
        // request succeeds, and failures are only logged.
        CustomRequestMgr.sendRequest(0, AppConstants.URL_REPORT_DAU, false,
                (response) -> saveDauRecordTime(accountId, response),
                NetworkRequestMgr::logDauError,
                () -> buildDauParams(accountId));
    }

    private static void logDauError(int errCode, String errMsg, JSONObject response) {
        Log.w(TAG, "failed to reportDAU, errCode is " + errCode + ", errMsg is " + errMsg);
    }

    private static Map buildDauParams(String accountId) {
        Map<String, String> params = new HashMap<>();
        // The device is identified by its OAID when NetworkUtils2 says to use it, and by the
        // device id otherwise; both go under the same "id" key.
        if (NetworkUtils2.shouldUseOaid()) {
            params.put("id", NetworkUtils2.getOaid());
        } else {
            params.put("id", NetworkUtils2.getDeviceId());
        }
        params.put("event", "DAU");
        // The account id is sent only as a hash computed by DeviceIdUtils, never in plain form.
        params.put("value", DeviceIdUtils.hash(accountId));
        params.put("source", "");
        return params;
    }

    public void getGiftTraffic(String mcc, int status, CustomRequestMgr.SuccessListener listener) {
        // The caller's listener gets the raw reply and must check errCode itself; transport
        // failures are only logged here.
        CustomRequestMgr.sendRequest(0, AppConstants.URL_GET_GIFT_TRAFFIC, true,
                listener,
                NetworkRequestMgr::logGiftTrafficError,
                () -> buildGiftTrafficParams(mcc, status));
    }

    private static void logGiftTrafficError(int errCode, String errMsg, JSONObject response) {
        Log.w(TAG, "failed to getGiftTraffic, errCode is " + errCode + ", errMsg is " + errMsg);
    }

    private static Map buildGiftTrafficParams(String mcc, int status) {
        Map<String, String> params = new HashMap<>();
        params.put("mcc", mcc);
        // The int status is sent as its decimal string under "isRegister", for example 1 becomes
        // "1"; the key channel and the local library MD5 go along with it.
        params.put("isRegister", String.valueOf(status));
        params.put("createKeyChannel", AccountStateManager.getInstance().getCreateKeyChannel());
        params.put("skbFileMd5", UserPreferenceManager.getLocalSkbMd5());
        return params;
    }

    public void getRecomTrafficByMcc(String mcc, CustomRequestMgr.SuccessListener listener) {
        // Same pattern as getGiftTraffic: the caller's listener gets the reply, and failures are
        // only logged.
        CustomRequestMgr.sendRequest(0, AppConstants.URL_GET_RECOM_TRAFFIC_BY_MCC, false,
                listener,
                NetworkRequestMgr::logRecomTrafficError,
                () -> buildMccParams(mcc));
    }

    private static void logRecomTrafficError(int errCode, String errMsg, JSONObject response) {
        Log.w(TAG, "failed to getRecomTrafficByMcc, errCode is " + errCode + ", errMsg is " + errMsg);
    }

    private static Map buildMccParams(String mcc) {
        Map<String, String> params = new HashMap<>();
        params.put("mcc", mcc);
        return params;
    }

    private static void logProductDetailError(int errCode, String errMsg, JSONObject response) {
        Log.w(TAG, "failed to getProductDetailByMcc, errCode is " + errCode + ", errMsg is " + errMsg);
    }

    public void getProductDetailByMcc(String mcc) {
        // Fetches the products for a country code and, on success, starts or queues a network
        // query for them through QueryNetworkReceiver.
        CustomRequestMgr.sendRequest(0, AppConstants.URL_GET_PRODUCT_DETAIL_BY_MCC, false,
                this::handleProductDetailResponse,
                NetworkRequestMgr::logProductDetailError,
                () -> buildProductDetailParams(mcc));
    }

    private static Map buildProductDetailParams(String mcc) {
        Map<String, String> params = new HashMap<>();
        params.put("mcc", mcc);
        return params;
    }

    private void handleProductDetailResponse(JSONObject result) {
        int errCode = result.optInt("errCode", -1);
        if (errCode == 0) {
            JSONArray productDetail = result.optJSONArray("data");
            // An empty or missing "data" array triggers nothing; errCode 0 with no products is
            // silently ignored.
            if (productDetail != null && productDetail.length() > 0) {
                StringBuilder productUrl = new StringBuilder("productid://");
                for (int i = 0; i < productDetail.length(); i++) {
                    JSONObject productInfo = productDetail.optJSONObject(i);
                    long productId = productInfo.optLong("productId");
                    productUrl.append(productId);
                    if (i != productDetail.length() - 1) {
                        productUrl.append("-");
                    }
                }
                // When a query is already running, the URL is handed to scheduleQuery instead of
                // starting a second query.
                if (QueryNetworkReceiver.isQuerying()) {
                    QueryNetworkReceiver.scheduleQuery(VirtualSimApp.getInstance(), productUrl.toString());
                } else {
                    QueryNetworkReceiver.startQuery(VirtualSimApp.getInstance(), productUrl.toString());
                }
            }
        } else {
            Log.e(TAG, "failed to getProductDetailByMcc, response is " + result);
        }
    }

    private static void applyAppConfig(JSONObject response) {
        AppConfig.getInstance().parse(response);
    }

    public void getAppConfig() {
        // The whole reply goes to AppConfig.parse regardless of errCode; AppConfig reads it on its
        // own.
        CustomRequestMgr.sendRequest(0, AppConstants.URL_GET_APP_CONFIG, false,
                NetworkRequestMgr::applyAppConfig,
                NetworkRequestMgr::logAppConfigError,
                null);
    }

    private static void logAppConfigError(int errCode, String errMsg, JSONObject response) {
        // On a transport failure, parse is still called, with null, so AppConfig gets a call on
        // the failure path as well.
        AppConfig.getInstance().parse(null);
        Log.e(TAG, "failed to getAppConfig, errCode is " + errCode + ", errMsg is " + errMsg);
    }

    private void refreshOrderListResponse(PurchasedTrafficPackageList.OnRefreshOrderListCallBack callBack, JSONObject response) {
        handleBillsResponse(response, DEFAULT_VALUE, 0L, callBack);
    }

    public void refreshOrderList(PurchasedTrafficPackageList.OnRefreshOrderListCallBack callBack) {
        // Used by screens that want a direct status: success and failure both end in
        // callBack.callBackStatus, unlike requestActiveBills, which reports through EventBus.
        CustomRequestMgr.sendRequest(0, AppConstants.URL_GET_ACTIVE_BILLS, true,
                (response) -> refreshOrderListResponse(callBack, response),
                (errCode, errMsg, response) -> logRefreshOrderListError(callBack, errCode, errMsg, response),
                null);
    }

    private static void logRefreshOrderListError(PurchasedTrafficPackageList.OnRefreshOrderListCallBack callBack, int errCode, String errMsg, JSONObject response) {
        Log.e(TAG, "failed to get active bills, errCode is " + errCode + ", errMsg is " + errMsg);
        if (callBack != null) {
            // On a transport failure the callback gets the error code and a reference to
            // buildUserLocationParams, which supplies the current MCC when invoked.
            callBack.callBackStatus(errCode, NetworkRequestMgr::buildUserLocationParams);
        }
    }

    private static Map buildUserLocationParams() {
        Map<String, String> params = new HashMap<>();
        params.put("userLocationMCC", SimServiceManager.getInstance().getCurrentMcc());
        return params;
    }

    private void handleActiveBillsRefresh(int needNotify, long simInfoId, JSONObject response) {
        handleBillsResponse(response, needNotify, simInfoId, null);
    }

    public void requestActiveBills(int needNotify, long simInfoId) {
        // Refreshes the order list; needNotify other than DEFAULT_VALUE makes the outcome be
        // posted as a "storefragment_upload_billdata" event, and simInfoId is only echoed in that
        // event and the sampler record.
        CustomRequestMgr.sendRequest(0, AppConstants.URL_GET_ACTIVE_BILLS, true,
                (response) -> handleActiveBillsRefresh(needNotify, simInfoId, response),
                (errCode, errMsg, response) -> logActiveBillsError(needNotify, errCode, errMsg, response), null);
    }

    private static void logActiveBillsError(int needNotify, int errCode, String errMsg, JSONObject response) {
        Log.e(TAG, "failed to get active bills, errCode is " + errCode + ", errMsg is " + errMsg);
        // The failure event carries status 1 and an empty payload, the same as the errCode failure
        // path in handleBillsResponse.
        if (needNotify != DEFAULT_VALUE) {
            EventBus.getDefault().post(new EventRequestMgr.RequestEvent("storefragment_upload_billdata".hashCode(), 1, "", null));
        }
    }

    /**
     * Applies a successful order-list reply. It is synchronized so two replies cannot interleave
     * the compare-and-replace of the current order list. The callback and the notify event are
     * posted to the main thread, because this runs inside ActiveBillsResponseRunnable.
     */
    private synchronized void processBillsResponse(JSONObject response, int needNotify, long simInfoId, PurchasedTrafficPackageList.OnRefreshOrderListCallBack callBack) {
        // A copy of the old list is taken before the replacement, so orders removed by the server
        // can be found afterwards.
        List<PurchasedTrafficPackageInfo> oldPurchasedInfos = new ArrayList<>(PurchasedTrafficPackageList.getCurrentOrderList());
        ArrayList<PurchasedTrafficPackageInfo> newPurchasedInfos = PurchasedTrafficPackageList.parse(response);
        // When parsing yields null, the current list and the DAO are left unchanged.
        if (newPurchasedInfos != null) {
            PurchasedTrafficPackageList.setCurrentOrderList(newPurchasedInfos);
            PurchasedTrafficPackageDao.saveAll(newPurchasedInfos);
        }

        // An order is "removed" when its simInfoId no longer appears in the new current list;
        // those orders later get recovery reports and cleanup.
        List<PurchasedTrafficPackageInfo> purchasedInfos = new ArrayList<>();
        for (PurchasedTrafficPackageInfo purchasedInfo : oldPurchasedInfos) {
            if (PurchasedTrafficPackageList.getCurrentOrderBySimInfoId(purchasedInfo.getSimInfoId()) == null) {
                purchasedInfos.add(purchasedInfo);
            }
        }
        // Usage is uploaded for every old order, kept or removed; uploadDataUsage itself skips
        // orders whose usage is zero.
        for (PurchasedTrafficPackageInfo purchasedInfo : oldPurchasedInfos) {
            getInstance().uploadDataUsage(purchasedInfo.getSimInfoId());
        }
        String currentImsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        // The active IMSI is handled only when one is set and no enable or disable is in progress,
        // so a SIM switch under way is not interrupted.
        boolean isCurrentImsiValid = !TextUtils.isEmpty(currentImsi) && !NetworkUtils2.isSimEnabling() && !NetworkUtils2.isSimDisabling();
        if (isCurrentImsiValid) {
            boolean isProcessCurrentImsi = false;
            // Only the first removed order holding the current IMSI is handled.
            for (PurchasedTrafficPackageInfo purchasedInfo : purchasedInfos) {
                if (purchasedInfo.contains(currentImsi)) {
                    // The auto-close type is saved only when the removed order's non-empty user id
                    // matches the user id in the new reply; the log upload, usage upload and
                    // recovery report happen either way.
                    String oldUserId = PurchasedTrafficPackageList.getUserId(response);
                    if (!TextUtils.isEmpty(purchasedInfo.getUserId()) && purchasedInfo.getUserId().equals(oldUserId)) {
                        Log.i(TAG, "save auto close simtype overtime");
                        UserPreferenceManager.saveAutoCloseSimType(currentImsi, "overtimeBusinessSim");
                    }
                    getInstance().uploadNetworkLog(purchasedInfo.getSimInfoId());
                    getInstance().uploadDataUsage(purchasedInfo.getSimInfoId());
                    getInstance().sendRecoverySimInfo(purchasedInfo, 0);
                    isProcessCurrentImsi = true;
                    break;
                }
            }
            // When no removed order matched but the active IMSI also belongs to no current order,
            // the SIM is disabled directly with disable reason 4, and its stored SIM data is
            // removed.
            if (!isProcessCurrentImsi && PurchasedTrafficPackageList.getCurrentOrderByImsi(currentImsi) == null) {
                UserPreferenceManager.saveAutoCloseSimType(currentImsi, "overtimeBusinessSim");
                int currentSlot = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
                Log.i(TAG, "EnableService.startService in handleActiveBillsResponse");
                NetworkUtils2.setDisableReason(4);
                EnableService.startService(VirtualSimApp.getInstance(), currentImsi, currentSlot, false);
                SimDataStoreMgr.getInstance().removeSimInfo(currentImsi);
                VirtualSimInfoSampler.getInstance().recordSimDisabled(simInfoId, "overdue_leave");
            }
        }
        // SIM data is fetched only after a key pair exists; without one, a new RSA key is
        // generated instead, and SIM info is requested later from handleUploadKeyResponse once the
        // key is accepted.
        if (AccountStateManager.getInstance().hasSecretKey()) {
            for (PurchasedTrafficPackageInfo newPurchasedInfo : newPurchasedInfos) {
                // SIM info is requested for an order of this phone model when it has no IMSIs or
                // any of its IMSIs is missing from SimInfoList, and its status is not -2 or -3.
                if (newPurchasedInfo.isThisModel() &&
                        (newPurchasedInfo.getImsiList().isEmpty() || !SimInfoList.isImsiAllExist(newPurchasedInfo.getImsiList())) &&
                        newPurchasedInfo.getSimStatus() != -2 &&
                        newPurchasedInfo.getSimStatus() != -3) {
                    getInstance().requestSimInfo(newPurchasedInfo.getSimInfoId());
                }
            }
        } else {
            AccountStateManager.getInstance().generateRsaKey();
        }
        // Removed orders that do not hold the current IMSI get a recovery report here, so the
        // order handled in the loop above is not reported twice.
        for (PurchasedTrafficPackageInfo purchasedInfo : purchasedInfos) {
            if (!purchasedInfo.contains(currentImsi)) {
                getInstance().sendRecoverySimInfo(purchasedInfo, 0);
            }
        }
        SimTaskRunner.runPendingTasks();
        DataStatisticMgr.getInstance().notifyTrafficDataChange();
        // The stored remaining traffic is refreshed only for "limitTrafficPackage" orders whose
        // status is not -2 or -3.
        for (PurchasedTrafficPackageInfo purchasedInfo : newPurchasedInfos) {
            if (purchasedInfo.getSimStatus() != -2 && purchasedInfo.getSimStatus() != -3) {
                if ("limitTrafficPackage".equals(purchasedInfo.getProductType())) {
                    long remainTrafficInMobile = purchasedInfo.getRemainTraffic();
                    // dataUsage is divided by 1024 before the subtraction; for example remain 950,
                    // total 1000 and usage 102400 give 1000 - 100 = 900, and 950 - 900 = 50 is
                    // saved.
                    long consumedTrafficByBackHand = purchasedInfo.getTotalTraffic() - purchasedInfo.getDataUsage() / 1024;
                    long trafficCombined = remainTrafficInMobile - consumedTrafficByBackHand;
                    SimInfoUtils.saveRemainTraffic(purchasedInfo.getSimInfoId(), trafficCombined);
                }
            }
        }

        // The callback always gets DEFAULT_VALUE (0) here, and it may be null when the weak
        // reference in ActiveBillsResponseRunnable has already been cleared.
        if (callBack != null) {
            ThreadUtils.runOnMainThread(() -> callBack.callBackStatus(DEFAULT_VALUE, null));
        }

        // The success event passes needNotify as its status and the simInfoId as a string, so the
        // listener can tell which order triggered the refresh.
        if (needNotify != DEFAULT_VALUE) {
            ThreadUtils.runOnMainThread(() -> {
                EventBus.getDefault().post(new EventRequestMgr.RequestEvent("storefragment_upload_billdata".hashCode(), needNotify, "" + simInfoId, null));
            });
        }
    }

    /**
     * Shared by refreshOrderList and requestActiveBills. On errCode 0 the heavy work goes to
     * ActiveBillsResponseRunnable; otherwise the local order list is expired using trusted time.
     */
    private void handleBillsResponse(JSONObject response, int needNotify, long simInfoId, PurchasedTrafficPackageList.OnRefreshOrderListCallBack callBack) {
        int errCode = response.optInt("errCode", -1);
        if (errCode == 0) {
            ThreadUtils.execute(new ActiveBillsResponseRunnable(response, needNotify, simInfoId, callBack));
        } else {
            Log.e(TAG, "failed to get bill info, errorCode is " + errCode + ", respose is " + response);
            // This failure event uses status 1 and an empty payload, so subscribers see the same
            // shape as on a transport error.
            if (needNotify != DEFAULT_VALUE) {
                EventBus.getDefault().post(new EventRequestMgr.RequestEvent("storefragment_upload_billdata".hashCode(), 1, "", null));
            }
            if (callBack != null) {
                callBack.callBackStatus(errCode, null);
            }
            long currentTime = TrustedTimeUtils.getInstance().getTrustedTimeMillis();
            // When the server call fails, orders are aged locally so the UI does not show stale
            // remaining time or expired unactivated orders.
            for (Iterator<PurchasedTrafficPackageInfo> iterator = PurchasedTrafficPackageList.getCurrentOrderList().iterator(); iterator.hasNext(); ) {
                PurchasedTrafficPackageInfo info = iterator.next();
                if (info.getSimStatus() == ACTIVE_STATE) {
                    // Only active day-based packages are clamped; for example useEndTime = now +
                    // 3,600,000 with remainTime 7,200,000 sets remainTime to 3,600,000, and an end
                    // time already past sets it to 0.
                    if (("limitDayPackage".equals(info.getProductType())
                            || "moreDaysPackage".equals(info.getProductType()))
                            && (info.getUseEndTime() - currentTime <= info.getRemainTimeLong())) {
                        long availableTime = info.getUseEndTime() - currentTime;
                        if (availableTime < 0) {
                            availableTime = 0;
                        }
                        info.setRemainTimeLong(availableTime);
                    }
                } else if (info.getSimStatus() == DEFAULT_VALUE && info.getValidEndTimeLong() != DEFAULT_VALUE
                        && currentTime >= info.getValidEndTimeLong()) {
                    // An unactivated order (status 0) with a non-zero validity end that is already
                    // past is dropped: its SIM data, its DAO row and its sampler record are all
                    // handled here.
                    SimDataStoreMgr.getInstance().removeSimInfo(info.getImsiList());
                    VirtualSimInfoSampler.getInstance().recordSimDisabled(info.getSimInfoId(), "overdue_localtime");
                    PurchasedTrafficPackageDao.delete(info.getSimInfoId());
                    // The order is removed through the iterator, which avoids a
                    // ConcurrentModificationException while looping.
                    iterator.remove();
                }
            }
        }
        // The view is told to refresh on both paths; on the success path this call is made right
        // after the runnable is handed to ThreadUtils.execute.
        ViewStatusController.getInstance().notifyViewChanged();
    }

    public void uploadDataUsage(long simInfoId) {
        long dataUsage = PurchasedTrafficPackageList.getDataUsage(simInfoId);
        // Zero usage means nothing to report, so no request is sent.
        if (dataUsage == 0) {
            return;
        }
        CustomRequestMgr.sendRequest(1, AppConstants.URL_UPLOAD_DATA_USAGE, false,
                NetworkRequestMgr::onDataUsageUploaded,
                NetworkRequestMgr::logUploadDataUsageError,
                () -> buildDataUsageParams(simInfoId));
    }

    private static void onDataUsageUploaded(JSONObject response) {
        int errCode = response.optInt("errCode", -1);
        if (errCode != 0) {
            Log.e(TAG, "failed to uploadDataUsage, response is " + response);
        }
    }

    private static void logUploadDataUsageError(int errCode, String errMsg, JSONObject response) {
        Log.e(TAG, "failed to uploadDataUsage, errCode is " + errCode + ", errMsg is " + errMsg);
    }

    private static Map buildDataUsageParams(long simInfoId) {
        Map<String, String> params = new HashMap<>();
        params.put("simInfoId", Long.toString(simInfoId));
        // Usage is read again when the parameters are built, so it reflects any usage counted
        // after the zero check.
        params.put("dataUsage", Long.toString(PurchasedTrafficPackageList.getDataUsage(simInfoId)));
        return params;
    }

    public void uploadNetworkLog(long simInfoId) {
        uploadNetworkLogWithListeners(simInfoId, null, null);
    }

    /**
     * Sends the stored network log for one order. A call made while another upload is in flight
     * fails at once with code 10004; an empty log counts as success with an empty JSONObject and
     * no request.
     */
    public void uploadNetworkLogWithListeners(long simInfoId, Request.SuccessListener successListener, Request.ErrorListener errorListener) {
        if (uploadingNetworkLog) {
            if (errorListener != null) {
                errorListener.onError(10004, null);
            }
            return;
        }
        uploadingNetworkLog = true;
        long logSize = LogUtil.getLogFileSize(simInfoId, "type_network_log");
        // The flag is cleared on this early return; every other exit clears it in
        // onNetworkLogUploaded or onNetworkLogUploadError.
        if (logSize <= 0) {
            uploadingNetworkLog = false;
            if (successListener != null) {
                successListener.onSuccess(new JSONObject());
            }
            return;
        }
        String url = AppConstants.URL_UPLOAD_NETWORK_LOG;
        // Flow-package orders post to the URL given by FlowUtils, and all others post to the fixed
        // log URL.
        if (NetworkUtils2.isFlowPackage(simInfoId)) {
            url = FlowUtils.getNetworkLogUrl(simInfoId);
        }
        CustomRequestMgr.sendRequest(1, url, false,
                (response) -> onNetworkLogUploaded(successListener, simInfoId, errorListener, response),
                (errCode, errMsg, response) -> onNetworkLogUploadError(errorListener, errCode, errMsg, response),
                () -> buildNetworkLogParams(simInfoId));
    }

    private void onNetworkLogUploaded(Request.SuccessListener successListener, long simInfoId, Request.ErrorListener errorListener, JSONObject response) {
        int errCode = response.optInt("errCode", -1);
        if (errCode == 0) {
            // The log file deleted is the one for the simInfoId echoed in the reply, which is
            // parsed with Long.parseLong.
            long successSimInfoId = Long.parseLong(response.optString("simInfoId"));
            Log.i(TAG, "upload sim log susccess " + successSimInfoId);
            LogUtil.deletLogFile(successSimInfoId, "type_network_log");
            uploadingNetworkLog = false;
            if (successListener != null) {
                successListener.onSuccess(response);
            }
        } else {
            Log.e(TAG, "failed to uploadNetworkStatusLog, simInfoId is " + simInfoId + ", response is " + response);
            uploadingNetworkLog = false;
            if (errorListener != null) {
                errorListener.onError(errCode, response.optString("errMsg"));
            }
        }
    }

    private void onNetworkLogUploadError(Request.ErrorListener errorListener, int errCode, String errMsg, JSONObject response) {
        Log.e(TAG, "failed to uploadNetworkStatusLog, errCode is " + errCode + ", errMsg is " + errMsg);
        // The flag is cleared before the listener runs, so the listener may start a new upload at
        // once.
        uploadingNetworkLog = false;
        if (errorListener != null) {
            errorListener.onError(errCode, errMsg);
        }
    }

    private static Map buildNetworkLogParams(long simInfoId) {
        // The log content goes under "file" with version "v3"; flow packages also send the account
        // id for the "misim" account, and simInfoId is sent in both cases.
        Map<String, Object> params = new HashMap<>();
        params.put("file", LogUtil.readLog(simInfoId, "type_network_log"));
        params.put("version", "v3");
        if (NetworkUtils2.isFlowPackage(simInfoId)) {
            params.put("simInfoId", Long.toString(simInfoId));
            String accountName = VirtualSimAccountManager.getInstance().getAccountNameFor("misim");
            params.put("accountId", NetworkUtils2.getAccountId(VirtualSimApp.getInstance(), accountName));
        } else {
            params.put("simInfoId", Long.toString(simInfoId));
        }
        return params;
    }

    public void sendActiveReport(long simInfoId) {
        Log.i(TAG, "sendActiveReport");
        // Reports that the order's SIM became active; a server reply that the order is overdue
        // disables the virtual SIM.
        CustomRequestMgr.sendRequest(0, AppConstants.URL_SEND_ACTIVE_REPORT, true,
                (response) -> onActiveReportSent(simInfoId, response),
                NetworkRequestMgr::logActiveReportError,
                () -> buildActiveReportParams(simInfoId));
    }

    private void onActiveReportSent(long simInfoId, JSONObject response) {
        handleActiveReportResponse(response, simInfoId);
    }

    private static void logActiveReportError(int errCode, String errMsg, JSONObject response) {
        Log.e(TAG, "failed to sendActiveReport, errCode is " + errCode + ", errMsg is " + errMsg);
    }

    private static Map buildActiveReportParams(long simInfoId) {
        Map<String, String> params = new HashMap<>();
        params.put("simInfoId", Long.toString(simInfoId));
        return params;
    }

    private void handleActiveReportResponse(JSONObject response, long simInfoId) {
        int errCode = response.optInt("errCode", -1);
        if (errCode != 0) {
            // On the overdue code the active virtual SIM is switched off with disable reason 4 and
            // an expiry toast is shown; nothing happens when no IMSI is set.
            if (errCode == ErrorCode.ERRPR_CODE_ACTIVEREPORT_OVERDUE) {
                String currentImsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
                Log.i(TAG, "sendActiveReportResponse, IMSI is " + SimTaskRunner.maskImsi(currentImsi));
                if (currentImsi != null) {
                    int currentSlot = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
                    NetworkUtils2.setDisableReason(4);
                    EnableService.startService(VirtualSimApp.getInstance(), currentImsi, currentSlot, false);
                    ToastUtils.show(R.string.order_expired, Toast.LENGTH_LONG);
                }
            } else {
                Log.e(TAG, "failed to report active network, errorCode is " + errCode);
            }
        } else {
            // On success the per-order flag is saved and the order list is refreshed without a
            // notify event (needNotify 0, simInfoId 0).
            UserPreferenceManager.saveActiveReportFlag(VirtualSimApp.getInstance(), simInfoId);
            getInstance().requestActiveBills(0, 0L);
        }
    }

    public void sendRecoverySimInfo(PurchasedTrafficPackageInfo order, int needPush) {
        if (order == null) {
            return;
        }
        // Tells the server the order's SIM is finished. Local cleanup runs whether or not the
        // server accepts, and any failure queues the id for reSendRecoverySimInfo.
        CustomRequestMgr.sendRequest(0, AppConstants.URL_SEND_RECOVERY_SIM_INFO, true,
                (response) -> onRecoverySimInfoSent(order, response),
                (errCode, errMsg, response) -> onRecoverySimInfoError(order, errCode, errMsg, response),
                () -> buildRecoverySimInfoParams(order, needPush));
    }

    private void onRecoverySimInfoSent(PurchasedTrafficPackageInfo order, JSONObject response) {
        Log.i(TAG, "sendRecoverySimInfo response is " + response);
        cleanupRecoverySimInfo(order);
        int errCode = response.optInt("errCode", -1);
        if (errCode != 0) {
            // A reply with a non-zero errCode is treated like a transport failure: the id is
            // queued for a later resend.
            saveUnreportRecoverySimInfo(order.getSimInfoId());
        }
    }

    private void onRecoverySimInfoError(PurchasedTrafficPackageInfo order, int errCode, String errMsg, JSONObject response) {
        Log.e(TAG, "failed to sendRecoverySimInfo, errCode is " + errCode + ", errMsg is " + errMsg);
        cleanupRecoverySimInfo(order);
        saveUnreportRecoverySimInfo(order.getSimInfoId());
    }

    private static Map buildRecoverySimInfoParams(PurchasedTrafficPackageInfo order, int needPush) {
        Map<String, String> params = new HashMap<>();
        params.put("simInfoId", Long.toString(order.getSimInfoId()));
        params.put("isPush", String.valueOf(needPush));
        return params;
    }

    /**
     * Resends a queued recovery report by its id string; it does no local cleanup, because cleanup
     * already ran when the first attempt was made.
     */
    public void reSendRecoverySimInfo(String orderId, int needPush) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        CustomRequestMgr.sendRequest(0, AppConstants.URL_SEND_RECOVERY_SIM_INFO, true,
                (response) -> onReSendRecoverySimInfoSuccess(orderId, response),
                NetworkRequestMgr::logReSendRecoverySimInfoError,
                () -> buildReSendRecoveryParams(orderId, needPush));
    }

    private static void onReSendRecoverySimInfoSuccess(String orderId, JSONObject response) {
        Log.i(TAG, "reSendRecoverySimInfo response is " + response);
        int errCode = response.optInt("errCode", -1);
        if (errCode == 0) {
            HashSet<String> recoverySimInfoSet = UserPreferenceManager.getPrefStringSet("unreport_recovery_siminfo");
            // The id is removed from the pending set only on errCode 0 and only if it is present,
            // so a failed resend leaves it queued.
            if (recoverySimInfoSet != null && !recoverySimInfoSet.isEmpty() && recoverySimInfoSet.contains(orderId)) {
                recoverySimInfoSet.remove(orderId);
                UserPreferenceManager.savePrefStringSet("unreport_recovery_siminfo", recoverySimInfoSet);
            }
        }
    }

    private static void logReSendRecoverySimInfoError(int errCode, String errMsg, JSONObject response) {
        Log.e(TAG, "failed to reSendRecoverySimInfo, errCode is " + errCode + ", errMsg is " + errMsg);
    }

    private static Map buildReSendRecoveryParams(String orderId, int needPush) {
        Map<String, String> params = new HashMap<>();
        params.put("simInfoId", orderId);
        params.put("isPush", String.valueOf(needPush));
        return params;
    }

    /**
     * The pending ids are kept as a string set, so queueing the same order twice stores it once;
     * for example simInfoId 42 is stored as "42".
     */
    private void saveUnreportRecoverySimInfo(long orderId) {
        HashSet<String> recoverySimInfoSet = UserPreferenceManager.getPrefStringSet("unreport_recovery_siminfo");
        if (recoverySimInfoSet == null) {
            recoverySimInfoSet = new HashSet<>();
        }
        recoverySimInfoSet.add(orderId + "");
        UserPreferenceManager.savePrefStringSet("unreport_recovery_siminfo", recoverySimInfoSet);
    }

    /**
     * Removes every local trace of a finished order: it disables the SIM if it is active, deletes
     * its SIM data, its active-report flag, its in-memory entry and its DAO row.
     */
    private void cleanupRecoverySimInfo(PurchasedTrafficPackageInfo order) {
        if (order == null) {
            return;
        }
        ArrayList<String> imsiList = order.getImsiList();
        if (imsiList != null) {
            String currentImsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
            // The SIM is switched off only when the current IMSI is one of this order's IMSIs; its
            // auto-close type is set to "order_finished" and disable reason 4 is used.
            if (!TextUtils.isEmpty(currentImsi) && imsiList.contains(currentImsi)) {
                int currentSlot = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
                UserPreferenceManager.saveAutoCloseSimType(currentImsi, "order_finished");
                Log.i(TAG, "EnableService.startService in sendRecoverySimInfoResponse");
                NetworkUtils2.setDisableReason(4);
                EnableService.startService(VirtualSimApp.getInstance(), currentImsi, currentSlot, false);
            }
            // SIM data for all of the order's IMSIs is removed, whether or not one of them was
            // active.
            SimDataStoreMgr.getInstance().removeSimInfo(imsiList);
        }
        UserPreferenceManager.deleteActiveReportFlag(VirtualSimApp.getInstance(), order.getSimInfoId());
        PurchasedTrafficPackageList.removeTrafficPackageInfo(order.getSimInfoId());
        PurchasedTrafficPackageDao.delete(order.getSimInfoId());
    }

    public void requestSimInfo(long simInfoId) {
        // The public key is captured now and sent with the request, so handleSimInfoResponse can
        // reject the reply if the key has changed by the time it arrives.
        String userId = AccountStateManager.getInstance().getPublicKey();
        CustomRequestMgr.sendRequest(0, AppConstants.URL_GET_SIM_INFO, true,
                (response) -> onSimInfoReceived(simInfoId, userId, response),
                NetworkRequestMgr::logSimInfoError,
                () -> buildSimInfoParams(simInfoId, userId));
        NetworkUtils2.recordEvent(AppConstants.STAT_SIM_INFO, AppConstants.STAT_SIM_INFO_REQUEST, NetworkUtils2.getNetworkType());
    }

    private void onSimInfoReceived(long simInfoId, String userId, JSONObject response) {
        handleSimInfoResponse(response, simInfoId, userId);
    }

    /**
     * An "activating" operator status is reset to normal on a transport failure, so the UI does
     * not stay stuck in the activating state.
     */
    private static void logSimInfoError(int errCode, String errMsg, JSONObject response) {
        Log.e(TAG, "failed to getSimInfo, errCode is " + errCode + ", errMsg is " + errMsg);
        if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_ACTIVING) {
            VirtualSimConstants.sOperatorStatus = VirtualSimConstants.OPERATOR_STATUS_NORMAL;
        }
    }

    /**
     * Both the RSA public key and the encrypted AES key are sent; the library MD5 and the key
     * channel let the server pick matching data.
     */
    private static Map buildSimInfoParams(long simInfoId, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("simInfoId", Long.toString(simInfoId));
        params.put("publicKey", userId);
        params.put("publicKey1", AESKeyUtil.getEncryptAESKey());
        params.put("skbFileMd5", UserPreferenceManager.getLocalSkbMd5());
        params.put("createKeyChannel", AccountStateManager.getInstance().getCreateKeyChannel());
        return params;
    }

    /**
     * Handles a SIM-info reply. A valid success saves the SIM data, may enable the SIM and returns
     * early. Every other path, including a key mismatch or a missing simInfoId, runs the shared
     * failure tail at the end.
     */
    private void handleSimInfoResponse(JSONObject response, long simInfoId, String userId) {
        int errCode = response.optInt("errCode", -1);
        if (errCode == 0) {
            // This event is posted for any errCode 0 reply, before the public-key check, so
            // subscribers may see replies whose SIM data is then discarded.
            EventBus.getDefault().post(new EventRequestMgr.RequestEvent(AppConstants.URL_GET_SIM_INFO.hashCode(), errCode, null, response));
            String localPubKey = AccountStateManager.getInstance().getPublicKey();
            // SIM data encrypted for a key the device no longer holds is dropped; an empty
            // captured key is also rejected.
            if (TextUtils.isEmpty(userId) || !userId.equals(localPubKey)) {
                Log.w(TAG, "local pubkey don't equal upload pubkey, ingore simdata");
            } else {
                saveBusinessSimInfo(response);
                NetworkUtils2.recordEvent(AppConstants.STAT_SIM_INFO, AppConstants.STAT_SIM_INFO_SUCCESS, NetworkUtils2.getNetworkType());
                try {
                    long successSimInfoId = response.getLong("simInfoId");
                    EventBus.getDefault().post(new EventRequestMgr.RequestEvent("package_card_sim_loaded".hashCode(), 0, String.valueOf(successSimInfoId), null));
                    // A result of 1 means the order exists but has no usable IMSI yet, so the
                    // order list is refreshed and the enable is tried again once, when retryCount
                    // is 0.
                    if (enableSimIfReady(successSimInfoId) == 1) {
                        Log.i(TAG, "refreshCurrentOrderList  ");
                        PurchasedTrafficPackageList.refreshCurrentOrderList((retryCount, simInfo) -> {
                            if (retryCount == 0) {
                                // If the retry still cannot enable (result 1 or -1), the
                                // activating status is cleared so the UI can recover.
                                if (enableSimIfReady(successSimInfoId) != 0) {
                                    VirtualSimConstants.sOperatorStatus = VirtualSimConstants.OPERATOR_STATUS_NORMAL;
                                    ViewStatusController.getInstance().notifyViewReset();
                                }
                            } else {
                                VirtualSimConstants.sOperatorStatus = VirtualSimConstants.OPERATOR_STATUS_NORMAL;
                                ViewStatusController.getInstance().notifyViewReset();
                            }
                        });
                    }
                    VirtualSimInfoSampler.getInstance().recordSimInfoLoaded(successSimInfoId, true, "");
                    // A successful load resets the regenerate limiter, so later public-key errors
                    // may again trigger regeneration.
                    KeyRegenerateLimiter.getInstance().reset();
                    // This return skips the failure tail, which would otherwise clear the enabling
                    // id and record a failure.
                    return;
                } catch (JSONException e) {
                    Log.e(TAG, "simInfo respose is invalid json " + response, e);
                }
            }
        } else if (errCode == ErrorCode.ERR_CODE_SIM_INSUFFICIENT) {
            // The toast is shown only when the user is currently enabling an order (an enabling id
            // other than -1); the server's errMsg is used, with a local string as fallback.
            if (UserPreferenceManager.getEnablingBusinessSimInfoId() != -1) {
                ToastUtils.show(response.optString("errMsg", VirtualSimApp.getInstance().getResources().getString(R.string.err_sim_insufficient_toast)), Toast.LENGTH_LONG);
            }
            VirtualSimInfoSampler.getInstance().recordSimInfoLoaded(simInfoId, false, "SIM_INSUFFICIENT");
        } else if (errCode == ErrorCode.ERR_CODE_LACK_SIM_RESOURCE) {
            String errMsg = null;
            try {
                errMsg = response.getString("errMsg");
            } catch (JSONException e) {
                Log.e(TAG, "" + e);
            }
            // A missing errMsg leaves it null, but the event is still posted with the error code
            // and the full reply.
            EventBus.getDefault().post(new EventRequestMgr.RequestEvent(AppConstants.URL_GET_SIM_INFO.hashCode(), errCode, errMsg, response));
        } else if (errCode == ErrorCode.ERR_CODE_WHITE_USER_REJECTION) {
            ToastUtils.show(R.string.err_white_list_user_rejection_toast, Toast.LENGTH_LONG);
        } else if (errCode == ErrorCode.ERR_CODE_SERVICE_STOPPED) {
            if (UserPreferenceManager.getEnablingBusinessSimInfoId() != -1) {
                ToastUtils.show(R.string.outof_service_msg, Toast.LENGTH_LONG);
            }
        } else if (errCode == ErrorCode.ERR_CODE_PUBLICKKEY_ERROR) {
            Log.d(TAG, "local public key is different from server or transferKey error, generateRsaKey it again");
            // Regeneration is rate-limited by KeyRegenerateLimiter, so repeated public-key errors
            // cannot start endless key generation.
            if (KeyRegenerateLimiter.getInstance().canRegenerate()) {
                AccountStateManager.getInstance().generateRsaKey();
                VirtualSimInfoSampler.getInstance().recordSimInfoLoaded(simInfoId, false, "PUBLICKKEY_ERROR");
            }
        } else if (errCode == ErrorCode.ERR_CODE_NEED_UPDATE_SKB) {
            UpgradeController.getInstance().notifyClientUpgrade();
        } else if (errCode == 107) {
            UpgradeController.getInstance().notifyServerUpgrade();
        } else {
            Log.e(TAG, "failed to get sim info, errorCode is " + errCode + ", response is " + response);
        }

        // Failure tail, reached by every non-returning path: it clears the activating status,
        // resets the view, forgets the enabling order and records a failure with the error code.
        if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_ACTIVING) {
            VirtualSimConstants.sOperatorStatus = VirtualSimConstants.OPERATOR_STATUS_NORMAL;
        }
        ViewStatusController.getInstance().notifyViewReset();
        UserPreferenceManager.deleteEnablingBusinessSimInfoId();
        NetworkUtils2.recordEvent(AppConstants.STAT_SIM_INFO, AppConstants.STAT_SIM_INFO_FAIL, NetworkUtils2.getNetworkType());
        VirtualSimInfoSampler.getInstance().recordSimInfoLoaded(simInfoId, false, "other: " + errCode);
    }

    /**
     * Returns -1 when the order is unknown or is not the one being enabled, 1 when the order has
     * no available IMSI, and 0 after starting the enable service for it.
     */
    private int enableSimIfReady(long simInfoId) {
        PurchasedTrafficPackageInfo info = PurchasedTrafficPackageList.getCurrentOrderBySimInfoId(simInfoId);
        if (info != null) {
            String imsi = info.getAvailableImsi();
            // The IMSI check comes before the enabling-id check, so 1 is returned even for an
            // order the user is not enabling.
            if (TextUtils.isEmpty(imsi)) {
                return 1;
            }
            // Only the order stored as "being enabled" is switched on; this keeps a background
            // SIM-info load from turning on a SIM the user did not pick.
            if (UserPreferenceManager.getEnablingBusinessSimInfoId() == simInfoId) {
                info.setSimStatus(1);
                int currentSlot = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
                NetworkUtils2.saveSimInfoId(Long.toString(simInfoId), Long.toString(simInfoId));
                Log.i(TAG, "EnableService.startService in startEnableSim");
                NetworkUtils2.setEnableReason(0);
                EnableService.startService(VirtualSimApp.getInstance(), info.getAvailableImsi(), currentSlot, true);
                // The enabling id is cleared and status 1 is saved to the DAO, so a second reply
                // for the same order returns -1 instead of enabling again.
                UserPreferenceManager.deleteEnablingBusinessSimInfoId();
                PurchasedTrafficPackageDao.updateSimStatus(simInfoId, info.getSimStatus());
                return 0;
            }
        }
        return -1;
    }

    private void saveBusinessSimInfo(JSONObject response) {
        try {
            if (response.getInt("errCode") != 0) {
                Log.e(TAG, "failed to req sim info, result is " + response);
                return;
            }
            // One reply may carry several IMSIs; an empty parse result is logged and nothing is
            // saved.
            ArrayList<SimInfo> simInfos = SimInfo.parseMultiImsi(response);
            if (simInfos.size() == 0) {
                Log.e(TAG, "invalid business siminfo from server: " + response.toString());
                return;
            }
            // The in-memory list is updated at once, so the isImsiAllExist checks see the new
            // IMSIs before the store write finishes.
            SimInfoList.add(simInfos);
            // The write to the store goes to ThreadUtils.execute under the "miroaming" tag.
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    SimDataStoreMgr.getInstance().saveSimInfo(simInfos, "miroaming");
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "response is invalid json " + response, e);
        }
    }

    public void uploadPublicKey(String publicKey, String userId, UploadKeyCallBack callBack) {
        // A call made while an upload is in flight is dropped silently: the callback is not
        // invoked and no result is reported.
        if (uploadingPublicKey) {
            return;
        }
        uploadingPublicKey = true;

        CustomRequestMgr.sendRequest(1, AppConstants.URL_UPLOAD_PUBLIC_KEY, true,
                (response) -> onUploadPublicKeyResponse(userId, publicKey, callBack, response),
                (errCode, errMsg, response) -> onUploadPublicKeyError(callBack, errCode, errMsg, response),
                () -> buildPublicKeyParams(publicKey, userId));
    }

    /**
     * Order matters here: the key reply is applied before listeners run, and the in-flight flag is
     * cleared last.
     */
    private void onUploadPublicKeyResponse(String currentUserId, String publicKey, UploadKeyCallBack callBack, JSONObject response) {
        handleUploadKeyResponse(response, currentUserId, publicKey);
        if (secretKeyCallback != null) {
            int errCode = response.optInt("errCode", -1);
            secretKeyCallback.onSecretKeyResult(errCode);
        }
        if (callBack != null) {
            callBack.uploadKeyFinish();
        }
        uploadingPublicKey = false;
    }

    private void onUploadPublicKeyError(UploadKeyCallBack callBack, int errCode, String errMsg, JSONObject response) {
        Log.e(TAG, "failed to uploadPublicKey, errCode is " + errCode + ", errMsg is " + errMsg);
        if (secretKeyCallback != null) {
            secretKeyCallback.onSecretKeyResult(errCode);
        }
        if (callBack != null) {
            callBack.uploadKeyFinish();
        }
        uploadingPublicKey = false;
    }

    private static Map buildPublicKeyParams(String publicKey, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("publicKey", publicKey);
        // On devices with TZ support, a signature over the device id, a fresh nonce and the public
        // key is added with the device id as "fid"; other devices send the key unsigned.
        if (TZUtil.isSupportTz()) {
            String deviceId = SecurityDeviceMgr.getInstance().getDeviceId();
            String tsignString = SecurityDeviceMgr.getInstance().getTzSign(deviceId, NetworkUtils2.getNonce(), publicKey);
            params.put("sign", tsignString);
            params.put("fid", deviceId);
        }

        params.put("devId", NetworkUtils2.getDeviceId());
        // The key channel and seID are read from the AccountStateManager for the given userId, not
        // from the default instance.
        params.put("createKeyChannel", AccountStateManager.getInstance(userId).getCreateKeyChannel());
        params.put("seID", AccountStateManager.getInstance(userId).getSeId());
        return params;
    }

    public void uploadMiroamingPublicKey(String publicKey, String tsignString, String userId, UploadKeyCallBack callBack) {
        // Uploads a key that the caller has already signed. Unlike uploadPublicKey it does not
        // check or set uploadingPublicKey, so calls can overlap.
        CustomRequestMgr.sendRequest(1, AppConstants.URL_UPLOAD_PUBLIC_KEY, true,
                (response) -> onMiroamingKeyUploaded(userId, callBack, response),
                (errCode, errMsg, response) -> onMiroamingKeyError(callBack, errCode, errMsg, response),
                () -> buildMiroamingKeyParams(publicKey, tsignString));
    }

    private void onMiroamingKeyUploaded(String userId, UploadKeyCallBack callBack, JSONObject response) {
        handleUploadKeyResponse(response, "miroaming", userId);
        if (secretKeyCallback != null) {
            int errCode = response.optInt("errCode", -1);
            secretKeyCallback.onSecretKeyResult(errCode);
        }
        if (callBack != null) {
            callBack.uploadKeyFinish();
        }
    }

    private void onMiroamingKeyError(UploadKeyCallBack callBack, int errCode, String errMsg, JSONObject response) {
        Log.e(TAG, "failed to uploadPublicKey, errCode is " + errCode + ", errMsg is " + errMsg);
        if (secretKeyCallback != null) {
            secretKeyCallback.onSecretKeyResult(errCode);
        }
        if (callBack != null) {
            callBack.uploadKeyFinish();
        }
    }

    private static Map buildMiroamingKeyParams(String publicKey, String tsignString) {
        Map<String, String> params = new HashMap<>();
        params.put("publicKey", publicKey);
        params.put("sign", tsignString);
        params.put("fid", SecurityDeviceMgr.getInstance().getDeviceId());
        // The key type is fixed to "tz_v2.0", and "fid" is taken from SecurityDeviceMgr when the
        // parameters are built.
        params.put("keyType", "tz_v2.0");
        params.put("createKeyChannel", AccountStateManager.getInstance().getCreateKeyChannel());
        return params;
    }

    /**
     * Accepts an uploaded key only if the server returned a transfer key and the key sent still
     * equals the local one; otherwise a new RSA key pair is generated, which starts another upload
     * cycle.
     */
    private void handleUploadKeyResponse(JSONObject response, String currentUserId, String publicKey) {
        int errCode = response.optInt("errCode", -1);
        if (errCode == 0) {
            String transferKey = response.optString("transferKey", "");
            String localPubKey = AccountStateManager.getInstance().getPublicKey();
            if (!publicKey.equals(localPubKey) || TextUtils.isEmpty(transferKey)) {
                Log.w(TAG, "local pubkey don't equal upload pubkey, need regenerate!");
                AccountStateManager.getInstance().generateRsaKey();
            } else {
                // The upload flag is saved per user id and the transfer key is stored before
                // SIM-info requests start, so those requests run with the accepted key.
                UserPreferenceManager.saveFlagUploadKey(VirtualSimApp.getInstance(), currentUserId, true);
                UserPreferenceManager.saveTransferKey(VirtualSimApp.getInstance(), transferKey);
                // SIM info is requested for every valid order of this phone whose status is not -2
                // or -3; the list is fetched again on each loop step.
                for (int i = 0; i < PurchasedTrafficPackageList.getThisPhoneValidPurchasedInfos().size(); i++) {
                    PurchasedTrafficPackageInfo order = PurchasedTrafficPackageList.getThisPhoneValidPurchasedInfos().get(i);
                    if (order != null && order.getSimStatus() != -2
                            && order.getSimStatus() != -3) {
                        getInstance().requestSimInfo(
                                order.getSimInfoId());
                    }
                }
            }
        } else {
            Log.e(TAG, "failed to upload public key, errorCode is " + errCode);
        }
    }

    public void fetchSkbPrivateKey() {
        // A call made while a fetch is in flight returns without a request; the flag is cleared in
        // both handlers after the listener has run.
        if (fetchingSkbPrivateKey) {
            return;
        }
        fetchingSkbPrivateKey = true;
        CustomRequestMgr.sendRequest(0, AppConstants.URL_GET_SKB_PRIVATE_KEY, true,
                this::onSkbPrivateKeyResponse,
                this::onSkbPrivateKeyError,
                NetworkRequestMgr::buildSkbKeyParams);
    }

    /**
     * The reply is applied first, which may start a public-key upload, and then the listener gets
     * the errCode and the full reply.
     */
    private void onSkbPrivateKeyResponse(JSONObject response) {
        handleSkbPrivateKeyResponse(response);
        if (secretKeyCallback != null) {
            int errCode = response.optInt("errCode", -1);
            secretKeyCallback.onSecretKeyResultWithData(errCode, response);
        }
        fetchingSkbPrivateKey = false;
    }

    private void onSkbPrivateKeyError(int errCode, String errMsg, JSONObject response) {
        Log.e(TAG, "failed to getSkbPrivateKey, errCode is " + errCode + ", errMsg is " + errMsg);
        if (secretKeyCallback != null) {
            secretKeyCallback.onSecretKeyResultWithData(errCode, response);
        }
        fetchingSkbPrivateKey = false;
    }

    private static Map buildSkbKeyParams() {
        Map<String, String> params = new HashMap<>();
        params.put("skbFileMd5", UserPreferenceManager.getLocalSkbMd5());
        params.put("createKeyChannel", AccountStateManager.getInstance().getCreateKeyChannel());
        return params;
    }

    private void handleSkbPrivateKeyResponse(JSONObject response) {
        int errCode = response.optInt("errCode", -1);
        if (errCode == 0) {
            String privateKey = response.optString("privateKey");
            String publicKey = response.optString("publicKey");
            String identityKey = response.optString("identityKey");
            // All three keys are saved when any one of them is non-empty, so an empty value can
            // overwrite a stored key.
            if (!TextUtils.isEmpty(privateKey) || !TextUtils.isEmpty(publicKey) || !TextUtils.isEmpty(identityKey)) {
                UserPreferenceManager.saveSkbPrivateKey(VirtualSimApp.getInstance(), privateKey);
                UserPreferenceManager.saveSkbPublicKey(VirtualSimApp.getInstance(), publicKey);
                UserPreferenceManager.saveCliperSkbIdentityKey(VirtualSimApp.getInstance(), identityKey);
                // On A1N devices the current library MD5 is also stored in its own setting.
                if (DeviceUtils.isA1N()) {
                    UserPreferenceManager.saveA1NSkbMd5(UserPreferenceManager.getLocalSkbMd5());
                }
            }
            // On errCode 0 the public key from the reply is uploaded under the "miroaming" user id
            // and the library download is marked finished, even when all three keys are empty.
            getInstance().uploadPublicKey(publicKey, "miroaming", null);
            UpgradeController.getInstance().finishSkbDownload(true);
        } else if (errCode == 102) {
            Log.w(TAG, "getSkbPrivateKeyResponse, Not upload skb md5 or Not login mi account");
            UpgradeController.getInstance().finishSkbDownload(false);
        } else if (errCode == ErrorCode.ERR_CODE_NEED_UPDATE_SKB) {
            Log.w(TAG, "getSkbPrivateKeyResponse, Need upgrade skb");
            UpgradeController.getInstance().notifyClientUpgrade();
        } else {
            Log.e(TAG, "failed to getSkbPrivateKeyResponse, errorCode is " + errCode);
            UpgradeController.getInstance().finishSkbDownload(false);
        }
    }

    public void fetchSkbInfo() {
        // Asks the server which library build fits this CPU ABI, then downloads and checks it off
        // the calling thread.
        CustomRequestMgr.sendRequest(0, AppConstants.URL_GET_SKB_INFO, true,
                this::onSkbInfoResponse,
                this::onSkbInfoError,
                NetworkRequestMgr::buildSkbInfoParams);
    }

    private void onSkbInfoResponse(JSONObject response) {
        handleSkbInfoResponse(response);
        if (secretKeyCallback != null) {
            int errCode = response.optInt("errCode", -1);
            secretKeyCallback.onSecretKeyResultWithData(errCode, response);
        }
    }

    private void onSkbInfoError(int errCode, String errMsg, JSONObject response) {
        Log.e(TAG, "failed to getSkbInfo, errCode is " + errCode + ", errMsg is " + errMsg);
        if (secretKeyCallback != null) {
            secretKeyCallback.onSecretKeyResultWithData(errCode, response);
        }
    }

    private static Map buildSkbInfoParams() {
        Map<String, String> params = new HashMap<>();
        params.put("cpu_abi", Build.CPU_ABI);
        params.put("createKeyChannel", AccountStateManager.getInstance().getCreateKeyChannel());
        return params;
    }

    private void handleSkbInfoResponse(JSONObject response) {
        int errCode = response.optInt("errCode", -1);
        // A server error ends the download as failed, and no file is touched.
        if (errCode != 0) {
            Log.e(TAG, "failed to  get skb info, download skb fail," +
                    "errorCode is " + errCode);
            UpgradeController.getInstance().finishSkbDownload(false);
            return;
        }

        String skbZipFileUrl = response.optString("skbZipFileUrl");
        String skbFileMd5 = response.optString("skbFileMd5");
        String skbVersion = response.optString("skbVersion");

        // The verified library always ends up at this path in the app files directory; downloads
        // go to temporary names first.
        final File localSkbFile = new File(VirtualSimApp.getInstance().getFilesDir().getAbsolutePath() + File.separator + "libskbcli.so");
        ThreadUtils.execute(() -> downloadAndVerifySkb(localSkbFile, skbFileMd5, skbZipFileUrl, skbVersion));
    }

    /**
     * Downloads the library only when the server's MD5 differs from the local file. The gzip file
     * is written to a temp name, unpacked, checked against the server MD5 and only then renamed
     * over the live library.
     */
    private static void downloadAndVerifySkb(File localSkbFile, String skbFileMd5, String skbZipFileUrl, String skbVersion) {
        String localSkbFileMd5 = MD5FileUtil.getFileMD5String(localSkbFile);
        Log.i(TAG, "local skb md5 is " + localSkbFileMd5 + " online skb md5 is " + skbFileMd5);
        // No URL, or a matching MD5, means the local file is current; keys are fetched only if any
        // of the three stored keys is null.
        if (TextUtils.isEmpty(skbZipFileUrl) || skbFileMd5.equals(localSkbFileMd5)) {
            if (UserPreferenceManager.getSkbPrivateKey(VirtualSimApp.getInstance()) == null ||
                    UserPreferenceManager.getSkbPublicKey(VirtualSimApp.getInstance()) == null ||
                    UserPreferenceManager.getCliperSkbIdentityKey(VirtualSimApp.getInstance()) == null) {
                getInstance().fetchSkbPrivateKey();
            }
            return;
        }

        Log.i(TAG, "local skb md5 is different from online version , need upgrade skb ");
        // Two temp files keep a partly downloaded or unpacked library from ever replacing the
        // working one.
        final File latestSkbFile = new File(VirtualSimApp.getInstance().getFilesDir().getAbsolutePath() + File.separator + "latest_libskbcli.so");
        final File latestGzipSkbFile = new File(VirtualSimApp.getInstance().getFilesDir().getAbsolutePath() + File.separator + "latest_gziplibskbcli.so");
        Pair<InputStream, Long> fis = StreamUtils.openUrlStream(skbZipFileUrl);
        InputStream mInputStream = fis.first;
        long targetSize = fis.second;
        // The observer watches the gzip file against the size reported by the stream, and passes
        // progress to onSkbDownloadProgress.
        DownloadFileObserver mDownloadFileObserver = new DownloadFileObserver(latestGzipSkbFile, targetSize);
        mDownloadFileObserver.setCallBack(NetworkRequestMgr::onSkbDownloadProgress);
        mDownloadFileObserver.startObserving();
        Log.d(TAG, "start downloading skb...." + Thread.currentThread().getId());
        StreamUtils.writeToFile(mInputStream, latestGzipSkbFile);
        StreamUtils.unGzip(latestGzipSkbFile, latestSkbFile);
        Log.d(TAG, "after decompress,latestSkbFile md5 is " + MD5FileUtil.getFileMD5String(latestSkbFile) + Thread.currentThread().getId());
        // The MD5 is checked on the unpacked file, not the gzip, so a corrupt archive or a failed
        // unpack lands in the failure branch.
        if (skbFileMd5.equals(MD5FileUtil.getFileMD5String(latestSkbFile))) {
            Log.i(TAG, "download skb success " + Thread.currentThread().getId());
            // Cached authentication SIM data is cleared, and the version and MD5 are saved, before
            // the rename; then new keys are fetched, since they come from fetchSkbPrivateKey.
            UserPreferenceManager.clearAuthenticationSimData();
            UserPreferenceManager.saveSkbVersion(VirtualSimApp.getInstance(), skbVersion);
            UserPreferenceManager.saveLocalSkbMd5(skbFileMd5);
            latestSkbFile.renameTo(localSkbFile);
            getInstance().fetchSkbPrivateKey();
        } else {
            // On a mismatch the unpacked temp file is deleted and the download is marked failed;
            // the live library is left as it was.
            latestSkbFile.delete();
            Log.i(TAG, "download skb fail " + Thread.currentThread().getId());
            mDownloadFileObserver.stopObserving();
            UpgradeController.getInstance().finishSkbDownload(false);
        }
        // The gzip temp file is deleted and the observer stopped on both branches; on a mismatch
        // stopObserving runs twice.
        latestGzipSkbFile.delete();
        mDownloadFileObserver.stopObserving();
    }

    private static void onSkbDownloadProgress(int progress) {
        // Forwards download progress to the upgrade UI.
        UpgradeController.getInstance().setUpgradeProgress(progress);
    }

    public void sendAppAbility() {
        String appAbility = NetworkUtils2.getAppAbility();
        // Nothing is sent when the ability string equals the last one the server accepted.
        if (appAbility.equals(UserPreferenceManager.getAppAbility())) {
            return;
        }

        CustomRequestMgr.sendRequest(1, AppConstants.URL_SEND_APP_ABILITY, false,
                (response) -> onAppAbilitySent(appAbility, response),
                NetworkRequestMgr::logSendAppAbilityError,
                () -> buildAppAbilityParams(appAbility));
    }

    private void onAppAbilitySent(String appAbility, JSONObject response) {
        handleAppAbilityResponse(response, appAbility);
    }

    private static void logSendAppAbilityError(int errCode, String errMsg, JSONObject response) {
        Log.e(TAG, "failed to sendAppAbility, errCode is " + errCode + ", errMsg is " + errMsg);
    }

    private static Map buildAppAbilityParams(String appAbility) {
        Map<String, String> params = new HashMap<>();
        params.put("ability", appAbility);
        return params;
    }

    private void handleAppAbilityResponse(JSONObject response, String appAbility) {
        int errCode = response.optInt("errCode", -1);
        if (errCode == 0) {
            // The ability is saved only on errCode 0, so a failed send is retried on the next
            // call.
            UserPreferenceManager.saveAppAbility(appAbility);
        } else {
            Log.e(TAG, "failed to sendAppAbility, errCode is " + errCode + ", errMsg is " + response);
        }
    }

    public void requestMarketSignature(ActivityURI activityUri) {
        // Gets a signature for opening a market activity; the activity is started even when the
        // server returns an error.
        CustomRequestMgr.sendRequest(1, AppConstants.URL_GET_MARKET_SIGNATURE, false,
                (response) -> handleMarketSignatureResponse(activityUri, response),
                NetworkRequestMgr::logMarketSignatureError,
                () -> buildMarketSignatureParams(activityUri));
    }

    private static void handleMarketSignatureResponse(ActivityURI activityUri, JSONObject response) {
        Log.i(TAG, "recv response for request: " + AppConstants.URL_GET_MARKET_SIGNATURE);
        Log.i(TAG, "response: " + response);

        // Both values start empty, so a non-zero errCode still starts the market activity, with
        // empty nonce and signature.
        String nonce = "", appSignature = "";
        int errCode = response.optInt("errCode", -1);
        if (errCode == 0) {
            nonce = response.optString("nonce");
            appSignature = response.optString("appSignature");
        } else {
            Log.e(TAG, "failed to getMarketSignature");
        }
        NetworkUtils2.startMarketActivity(VirtualSimApp.getInstance(), activityUri, nonce, appSignature);
    }

    private static void logMarketSignatureError(int errCode, String errMsg, JSONObject response) {
        // On a transport failure only a network toast is shown, and no activity is started.
        ToastUtils.show(R.string.network_unavailable_msg, Toast.LENGTH_LONG);
    }

    private static Map buildMarketSignatureParams(ActivityURI activityUri) {
        Map<String, String> params = new HashMap<>();
        params.put("appClientId", "YOUR_APP_CLIENT_ID");
        params.put("id", activityUri.getPackageName());
        params.put("ref", "VirtualSim");
        return params;
    }

    public void reportActivityClick(ActivityURI activityUri, String clickResult, String activityId) {
        // Reports which activity was clicked and its result; the reply is logged only in debug
        // builds, and failures are dropped.
        CustomRequestMgr.sendRequest(1, AppConstants.URL_REPORT_ACTIVITY_CLICK, false,
                NetworkRequestMgr::logActivityClickResponse,
                NetworkRequestMgr::onIgnoredFailure,
                () -> buildActivityClickParams(activityId, clickResult, activityUri));
    }

    private static void logActivityClickResponse(JSONObject response) {
        if (AppConstants.DEBUG) {
            Log.i(TAG, "recv response for request: " + AppConstants.URL_REPORT_ACTIVITY_CLICK);
        }
    }

    private static Map buildActivityClickParams(String activityId, String clickResult, ActivityURI activityUri) {
        Map<String, String> params = new HashMap<>();
        params.put("activityId", activityId);
        params.put("clickResult", clickResult);
        params.put("activityUrl", activityUri.getIntent());
        return params;
    }

    public void requestUserRole() {
        // Reads the user's role for privacy version 1 and stores it in VsimSettings.
        CustomRequestMgr.sendRequest(0, AppConstants.URL_GET_USER_ROLE, true,
                NetworkRequestMgr::handleUserRoleResponse,
                NetworkRequestMgr::logUserRoleError,
                NetworkRequestMgr::buildUserRoleParams);
    }

    private static void handleUserRoleResponse(JSONObject response) {
        int errCode = response.optInt("errCode", -1);
        if (errCode == 0) {
            try {
                JSONObject result = response.getJSONObject("data");
                // A reply without "userRole" in its data stores role 0; a missing "data" object
                // stores nothing.
                int userRole = result.optInt("userRole", 0);
                VsimSettings.saveUserRole(userRole);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "failed to getUserRole");
        }
    }

    private static void logUserRoleError(int errCode, String errMsg, JSONObject response) {
        Log.i(TAG, "getUserRole error: " + response);
    }

    private static Map buildUserRoleParams() {
        Map<String, String> params = new HashMap<>();
        params.put("privacyVersion", Integer.toString(1));
        return params;
    }

    public void checkAppUpdate(UpdateResponse versionResponse, String businessName) {
        // Asks the server whether the available version should be pushed to the user; a transport
        // failure falls back to the same handling as isUpdate 2.
        CustomRequestMgr.sendRequest(1, AppConstants.URL_CHECK_APP_UPDATE, false,
                (response) -> handleAppUpdateResponse(versionResponse, businessName, response),
                (errCode, errMsg, response) -> onAppUpdateError(versionResponse, businessName, errCode, errMsg, response),
                () -> buildAppUpdateParams(versionResponse, businessName));
    }

    private static void handleAppUpdateResponse(UpdateResponse versionResponse, String businessName, JSONObject response) {
        int errCode = response.optInt("errCode", -1);
        if (errCode == 0) {
            // If "data" is missing, isUpdate stays 1 and no dialog is shown; if "data" is present
            // without "isUpdate", the value is 2.
            int isUpdate = 1;
            try {
                JSONObject data = response.getJSONObject("data");
                isUpdate = data.optInt("isUpdate", 2);
            } catch (JSONException e) {
                Log.w(TAG, "checkAppUpdateStrategy error: " + response);
            }
            // Only 2 and 3 change the update state; the dialog also needs the app in the
            // foreground and the required permissions.
            if (isUpdate == 2 || isUpdate == 3) {
                VersionUpdateMgr.getInstance().setUpdateState(isUpdate, versionResponse);
                if (VirtualSimApp.isAppInForeground() && PermissionUtils.hasRequiredPermissions(VirtualSimApp.getInstance())) {
                    DialogActivity.showUpdateDialog(isUpdate, versionResponse, businessName);
                }
            }
        } else {
            Log.e(TAG, "failed to get app update strategy");
        }
    }

    private static void onAppUpdateError(UpdateResponse versionResponse, String businessName, int errCode, String errMsg, JSONObject response) {
        Log.w(TAG, "failed to get app update strategy"
                + ", errCode: " + errCode
                + ", errMsg: " + errMsg
                + ", response: " + response);
        // On a transport error the update state is set to 2 and the same foreground and permission
        // checks decide whether the dialog is shown.
        VersionUpdateMgr.getInstance().setUpdateState(2, versionResponse);
        if (VirtualSimApp.isAppInForeground() && PermissionUtils.hasRequiredPermissions(VirtualSimApp.getInstance())) {
            DialogActivity.showUpdateDialog(2, versionResponse, businessName);
        }
    }

    private static Map buildAppUpdateParams(UpdateResponse versionResponse, String businessName) {
        Map<String, String> params = new HashMap<>();
        params.put("newAppVersionCode", String.valueOf(versionResponse.versionCode));
        params.put("businessName", businessName);
        return params;
    }

    public void uploadPayMessage(long simInfoId, int type, String packageId) {
        // Sends a payment record for the order; the reply and any failure are only logged.
        CustomRequestMgr.sendRequest(1, AppConstants.URL_UPLOAD_PAY_MSG, true,
                NetworkRequestMgr::logPayMessageResponse,
                NetworkRequestMgr::logPayMessageError,
                () -> buildPayMessageParams(simInfoId, type, packageId));
    }

    private static void logPayMessageError(int errCode, String errMsg, JSONObject response) {
        Log.i(TAG, "upload paymsg error: " + response);
    }

    private static void logPayMessageResponse(JSONObject response) {
        Log.i(TAG, "recv response for request: " + AppConstants.URL_UPLOAD_PAY_MSG);
    }

    private static Map buildPayMessageParams(long simInfoId, int type, String packageId) {
        Map<String, String> params = new HashMap<>();
        params.put("serviceId", Long.toString(simInfoId));
        // The int type is widened to long before turning it into a string, so type 3 is sent as
        // "3"; status is always "0".
        params.put("payType", Long.toString(type));
        params.put("payMsg", packageId);
        params.put("status", "0");
        return params;
    }

    public void getSimAuth(byte[] nonce) {
        // Sends a nonce for SIM authentication; the reply's data is decrypted with the AES key
        // and, in debug builds, only its length is logged.
        CustomRequestMgr.sendRequest(0, AppConstants.URL_GET_SIM_AUTH, true,
                NetworkRequestMgr::handleSimAuthResponse,
                NetworkRequestMgr::logSimAuthError,
                () -> buildSimAuthParams(nonce));
    }

    private static void handleSimAuthResponse(JSONObject response) {
        int errCode = response.optInt("errCode", -1);
        if (errCode == 0) {
            try {
                String data = response.getString("data");
                String res = AESKeyUtil.decryptByAESKey(data);
                if (AppConstants.DEBUG) {
                    Log.i(TAG, "auth length is " + (res == null ? 0 : res.length()));
                }
            } catch (JSONException e) {
                Log.w(TAG, "getSimAuth error: " + response);
            }
        } else if (AppConstants.DEBUG) {
            Log.w(TAG, "failed to get sim auth");
        }
    }

    private static void logSimAuthError(int errCode, String errMsg, JSONObject response) {
        if (AppConstants.DEBUG) {
            Log.w(TAG, "failed to get sim auth");
        }
    }

    private static Map buildSimAuthParams(byte[] nonce) {
        Map<String, String> params = new HashMap<>();
        params.put("imsi", MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance()));
        params.put("publicKey1", AESKeyUtil.getEncryptAESKey());
        // The nonce bytes are Base64-encoded, then encrypted with the AES key, and sent under
        // SIM_AUTH_PARAM_KEY along with the current virtual SIM IMSI.
        String nonceStr = Crypto.toBase64(nonce);
        String nonceResult = AESKeyUtil.encryptByAESKey(nonceStr);
        params.put(AppConstants.SIM_AUTH_PARAM_KEY, nonceResult);
        return params;
    }

    /**
     * 服务端合并访客用户
     */
    public void guestMerge(String guestId) {
        // Failures are dropped through onIgnoredError; only a reply with a success code triggers
        // the UI refresh.
        CustomRequestMgr.sendRequest(0, AppConstants.URL_GUEST_MERGE, true,
                NetworkRequestMgr::handleGuestMergeResponse,
                NetworkRequestMgr::onIgnoredError,
                () -> buildGuestMergeParams(guestId));
    }

    private static void handleGuestMergeResponse(JSONObject response) {
        int errCode = response.optInt("errCode", -1);
        // ERRPR_CODE_MERGE is treated like errCode 0, and both post the refresh event with status
        // 2000.
        if (errCode == 0 || errCode == ErrorCode.ERRPR_CODE_MERGE) {
            Log.i(TAG, "guestMerg success:" + System.currentTimeMillis());

            //通知界面刷新数据
            EventBus.getDefault().post(
                    new EventRequestMgr.RequestEvent("update_store_update_view".hashCode(), 2000, "", null));
        }
    }

    private static Map buildGuestMergeParams(String guestId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("guestId", guestId);
        // Both the raw guest id and the account id derived from it are sent.
        params.put("guestAccountId", NetworkUtils2.getAccountId(VirtualSimApp.getInstance(), guestId));
        return params;
    }

    // Failures of these requests are ignored.
    private static void onIgnoredError(int errCode, String errMsg, JSONObject response) {
    }

    private static void onIgnoredFailure(int errCode, String errMsg, JSONObject response) {
    }

    private static void onIgnoredResponse(int errCode, String errMsg, JSONObject response) {
    }

    /**
     * Called exactly once per public-key upload request that is sent, on success or failure, so
     * callers can wait for the upload to end.
     */
    public interface UploadKeyCallBack {
        void uploadKeyFinish();
    }

    public interface ResponseListener {
        void onResponse(int errCode, JSONObject response);
    }

    /**
     * In this class onSecretKeyResult is called by public-key uploads, and
     * onSecretKeyResultWithData by the library info and private-key fetches.
     */
    public interface SecretKeyCallback {

        void onSecretKeyResult(int errCode);

        void onSecretKeyResultWithData(int errCode, JSONObject response);

        void onSecretKeyError(int errCode);
    }

    /**
     * Carries one order-list reply to a worker thread, where processBillsResponse applies it under
     * the manager's lock.
     */
    private class ActiveBillsResponseRunnable implements Runnable {

        private JSONObject billResponse;
        private int needNotify;
        private long simInfoId;
        /**
         * A weak reference, so a screen that has gone away is not kept alive by a pending reply;
         * if it has been collected, processBillsResponse gets null and skips the callback.
         */
        private WeakReference<PurchasedTrafficPackageList.OnRefreshOrderListCallBack> callbackRef;

        private ActiveBillsResponseRunnable(JSONObject response, int notify, long simInfoId, PurchasedTrafficPackageList.OnRefreshOrderListCallBack callback) {
            this.billResponse = response;
            this.needNotify = notify;
            this.simInfoId = simInfoId;
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void run() {
            processBillsResponse(billResponse, needNotify, simInfoId, callbackRef.get());
        }
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, when this class is first loaded, which gives
     * lazy, thread-safe setup without locks.
     */
    private static class Holder {
        static final NetworkRequestMgr INSTANCE = new NetworkRequestMgr();
    }
}
