/*
 * Drives the main store screen: it sends the home, banner, notice and package requests, handles
 * their replies, and opens the search, plugin, cloud SIM, gift and promotion screens. Replies
 * arrive on the main thread in onEventMainThread as RequestEvents whose id is the hashCode of a
 * request URL or an action string, and each id is routed to a handler or to a MainFragment
 * callback. Disk loads and response parsing run on ThreadUtils worker threads and report back
 * through the two Handlers or ThreadUtils.runOnMainThread. register() must run before
 * loadTrafficPackages() or loadAreaInfo(), because it creates the Handlers those runnables post
 * to. unregister() detaches the presenter and drops any queued popups.
 */
package com.miui.virtualsim.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.miui.common.thread.ThreadUtils;
import com.miui.common.utils.ACache;
import com.miui.common.utils.ToastUtils;
import com.miui.mimobile.utils.BuildModelUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.control.PopupMgr;
import com.miui.virtualsim.model.ActivityOrderInfo;
import com.miui.virtualsim.model.ActivityURI;
import com.miui.virtualsim.model.AppConfig;
import com.miui.virtualsim.model.AreaGroupList;
import com.miui.virtualsim.model.BottomItemInfoList;
import com.miui.virtualsim.model.EntrancePromoteInfo;
import com.miui.virtualsim.model.PluginEntranceInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.model.TopBannerInfo;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.service.SimServiceManager;
import com.miui.virtualsim.security.AccountStateManager;
import com.miui.virtualsim.task.GiftTrafficRequestTask;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.RegionUtils;
import com.miui.virtualsim.utils.SimInfoUtils;
import com.miui.virtualsim.utils.TrustedTimeUtils;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.verify.VerifyMgr;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragmentPresenter implements ViewStatusController.ViewStatusListener {
    private static String TAG = "VS-MainFragmentPresenter";
    private static final int AREA_GROUP_WHAT = 11;
    private static final int LOAD_CARD_INFO_WHAT = 12;
    private static final int ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;
    private static final String ITEM_NUM_PACKAGE = "com.yunhao.itemnum";
    private static final String MI_FANS = "MiFans";
    private static final String PHONE_MSG = "PhoneMsg";
    private static final String FREE_WIFI = "FreeWifi";
    public static final int REQUEST_CODE_POPUP = 101;

    /**
     * Set by register() and cleared by unregister(), so repeated register() calls neither add a
     * second EventRequestMgr or ViewStatusController registration nor replace the Handlers.
     */
    private boolean registered;
    private MainFragment fragment;
    /**
     * Created in register(); LoadTrafficPackageRunnable posts LOAD_CARD_INFO_WHAT here once the
     * bills are loaded from disk.
     */
    private Handler loadCardInfoHandler;
    /**
     * Created in register(); LoadAreaInfoDBRunnable posts AREA_GROUP_WHAT here once the local area
     * groups are loaded.
     */
    private Handler areaGroupHandler;
    // Counts secret key refresh retries while requesting the gift traffic
    AtomicInteger skbRetryCounter = new AtomicInteger();

    public static MainFragmentPresenter create(MainFragment fragment) {
        return new MainFragmentPresenter(fragment);
    }

    private MainFragmentPresenter(MainFragment fragment) {
        this.fragment = fragment;
    }

    public void register() {
        // The Handlers are built here, on the calling thread, so their messages are handled on
        // that thread's looper.
        if (!registered) {
            EventRequestMgr.register(this);
            ViewStatusController.getInstance().addListener(this);
            loadCardInfoHandler = new LoadCardInfoHandler();
            areaGroupHandler = new AreaGroupHandle();
            registered = true;
        }
    }

    public void openSearch() {
        boolean showFlag = true;
        try {
            // A stored notice of type STOP_SERVICE blocks the search screen while its validTime is
            // later than the trusted clock. For example, a validTime one hour ahead of trusted
            // time keeps showFlag false. A malformed notice hits the catch, and the search still
            // opens.
            if (UserPreferenceManager.getNoticeInfo() != null) {
                String noticeInfo = UserPreferenceManager.getNoticeInfo();
                JSONObject jsonObject = new JSONObject(noticeInfo);
                String noticeType = jsonObject.getString("type");
                long validTime = jsonObject.getLong("validTime");
                if ("STOP_SERVICE".equals(noticeType) && validTime > TrustedTimeUtils.getInstance().getTrustedTimeMillis()) {
                    showFlag = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (showFlag) {
            NetworkUtils2.recordEvent(AppConstants.STAT_EVENT_SEARCH, AppConstants.STAT_KEY_SEARCH_CLICK, NetworkUtils2.getCommonParams());
            Intent intent = new Intent(fragment.getActivity(), SearchActivity.class);
            // The fragment's default area name and id go to SearchActivity as its initial text and
            // area.
            intent.putExtra("defaultText", fragment.defaultAreaName);
            intent.putExtra("defaultAreaId", fragment.defaultAreaId);
            fragment.getActivity().startActivity(intent);
        }
    }

    public void requestMainData() {
        EventRequestMgr.post(AppConstants.URL_SEARCH_INFO, null);
    }

    public void openPurchasedList() {
        Intent i = new Intent(fragment.getActivity(), PurchasedListActivity.class);
        fragment.getActivity().startActivity(i);
    }

    public void openCustomerService() {
        String cusUrl = AppConfig.getInstance().getCusUrl();
        // A customer service URL from AppConfig takes priority. When it is null or empty, the
        // region default is used.
        if (TextUtils.isEmpty(cusUrl)) {
            cusUrl = RegionUtils.getCustomerServiceUrl();
        }
        Uri uri = Uri.parse(cusUrl);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        fragment.getActivity().startActivity(i);
    }

    public void openUserCenter() {
        Intent intent = new Intent(fragment.getActivity(), UserCenterActivity.class);
        fragment.getActivity().startActivity(intent);
    }

    public void requestTrafficPackage(boolean isFromGift, long simInfoId) {
        // The request code tells the two origins apart: 100 for a gift, 101 for a normal refresh.
        // The storefragment_upload_billdata branch of onEventMainThread checks these same two
        // values as its error codes.
        if (isFromGift) {
            NetworkRequestMgr.getInstance().requestActiveBills(100, simInfoId);
        } else {
            NetworkRequestMgr.getInstance().requestActiveBills(101, simInfoId);
        }
    }

    public void requestTopBanner(int bannerType) {
        // Nothing is sent while banners are disabled, so no URL_BANNER event arrives and
        // onGuideBannerResponse is not called.
        if (!NetworkUtils2.isBannerEnabled()) {
            return;
        }
        // The parameter map is built inside a lambda handed to EventRequestMgr rather than before
        // the call.
        EventRequestMgr.get(AppConstants.URL_BANNER,
                () -> buildBannerParams(bannerType));
    }

    private static Map buildBannerParams(int bannerType) {
        Map<String, String> params = new HashMap<>();
        // The current MCC tells the server which location to serve banners for.
        params.put("mcc", SimServiceManager.getInstance().getCurrentMcc());
        params.put("bannerType", String.valueOf(bannerType));
        return params;
    }

    public void requestHomeData() {
        // Sends five independent GETs. Each reply comes back to onEventMainThread under the
        // hashCode of its URL, and no request depends on another's reply.
        EventRequestMgr.get(AppConstants.URL_NOTICE_INFO, null);
        EventRequestMgr.get(AppConstants.URL_ENTRANCE_LIST,
                () -> buildCustomerParams());
        EventRequestMgr.get(AppConstants.URL_PLUGIN_CONFIG,
                () -> buildToolsVersionParams());
        EventRequestMgr.get(AppConstants.URL_ACTIVITY_ORDER, null);
        EventRequestMgr.get(AppConstants.URL_TOP_BANNER, null);
    }

    private static Map buildCustomerParams() {
        Map<String, String> params = new HashMap<>();
        params.put("userLocationMCC", SimServiceManager.getInstance().getCurrentMcc());
        String miuiChannel = BuildModelUtils.getMiuiChannel();
        params.put("miuiChannel", miuiChannel);
        return params;
    }

    private static Map buildToolsVersionParams() {
        // The installed version code of the tools package is sent so the server can tailor the
        // plugin config. The cloud SIM version is added only when cloud SIM is supported.
        int toolsVersionCode = NetworkUtils2.getVersionCode(VirtualSimApp.getInstance(), "com.xiaomi.mimobile.noti");
        Map<String, String> params = new HashMap<>();
        params.put("userLocationMCC", SimServiceManager.getInstance().getCurrentMcc());
        params.put("toolsVersionCode", String.valueOf(toolsVersionCode));
        if (NetworkUtils2.isCloudSimSupported()) {
            int cloudsimVersionCode = NetworkUtils2.getVersionCode(VirtualSimApp.getInstance(), "com.xiaomi.mimobile.cloudsim");
            params.put("cloudsimVersionCode", String.valueOf(cloudsimVersionCode));
        }
        return params;
    }

    public void refreshTrafficPackages() {
        // Same as requestTrafficPackage(false, 0L): a normal refresh with no particular SIM info
        // id.
        NetworkRequestMgr.getInstance().requestActiveBills(101, 0L);
    }

    /**
     * Reloads the orders, the verification state and any pending gift traffic.
     */
    public void refreshData() {
        // loadTrafficPackages reads the stored bills on a worker thread, while
        // refreshTrafficPackages asks the network for active bills. Both run, so the cached list
        // shows first and the server list follows.
        loadTrafficPackages();
        refreshTrafficPackages();
        refreshVerifyStatus();
        checkGiftTraffic();
    }

    public void loadTrafficPackages() {
        ThreadUtils.execute(new LoadTrafficPackageRunnable());
    }

    @Override
    public void onViewReset() {
        fragment.refreshOrderEntry();
    }

    @Override
    public void onViewChanged() {
        fragment.refreshOrderEntry();
    }

    /**
     * Two separate if-chains run in turn, so an event is tested against the second chain even if
     * the first chain already handled it. Ids are String.hashCode values, so each branch must
     * match the exact string used by the sender.
     */
    public void onEventMainThread(EventRequestMgr.RequestEvent e) {
        int requestId = e.getRequestId();
        if (requestId == AppConstants.URL_SEARCH_INFO.hashCode()) {
            fragment.onSearchInfoResponse(e);
        } else if (e.getRequestId() == AppConstants.URL_NOTICE_INFO.hashCode()) {
            handleNoticeInfo(e);
        } else if (e.getRequestId() == AppConstants.URL_PLUGIN_CONFIG.hashCode()) {
            fragment.onPluginConfigResponse(e);
        } else if (e.getRequestId() == "update_store_update_view".hashCode()) {
            requestTrafficPackage(false, 0L);
        } else if (e.getRequestId() == "storefragment_cardviewdata".hashCode()) {
            fragment.refreshOrderCount(0L);
        } else if (e.getRequestId() == "storefragment_upload_billdata".hashCode()) {
            Log.d(TAG, " updata card action  " + e.getErrCode());
            // Error code 100 is the gift path. The message carries the SIM info id as a string,
            // and the order count is refreshed for that id only if the id is all digits and a
            // current order exists for it. An empty or non-numeric message is ignored.
            if (e.getErrCode() == 100) {
                String simInfoIdStr = e.getMessage();
                if (!TextUtils.isEmpty(simInfoIdStr) && TextUtils.isDigitsOnly(simInfoIdStr)) {
                    long simInfoId = Long.valueOf(simInfoIdStr);
                    if (PurchasedTrafficPackageList.getCurrentOrderBySimInfoId(simInfoId) != null) {
                        fragment.refreshOrderCount(simInfoId);
                    }
                }
            }
            // Error code 101 is the normal refresh, which refreshes the count for all orders (id
            // 0).
            if (e.getErrCode() == 101) {
                fragment.refreshOrderCount(0L);
            }
        } else if (e.getRequestId() == "update_store_startup_virtualsim".hashCode()) {
            // The SIM info id in the response is used to request bills through the gift path (code
            // 100). optLong returns 0 when the field is missing.
            long simInfoId = e.getResponse().optLong("simInfoId");
            String launchFrom = e.getResponse().optString("launchfrom");
            requestTrafficPackage(true, simInfoId);
        } else if (e.getRequestId() == AppConstants.URL_ACTIVITY_ORDER.hashCode()) {
            handleActivityOrder(e);
        }
        if (e.getRequestId() == AppConstants.URL_ALL_TRAFFIC_PACKAGES.hashCode()) {
            handleTrafficPackages(e);
        } else if (e.getRequestId() == AppConstants.URL_TOP_BANNER.hashCode()) {
            try {
                // The fallback guide banner is shown when the request fails, when data is empty,
                // or when data is not an array. getJSONArray throws in that last case, so no
                // banners change.
                if (e.getErrCode() == 0) {
                    List<TopBannerInfo> topBannerInfoList = new ArrayList<>();
                    JSONObject jsonObject = e.getResponse();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray == null || jsonArray.length() <= 0) {
                        showUserGuide();
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            topBannerInfoList.add(TopBannerInfo.fromJSON(jsonArray.getJSONObject(i)));
                        }
                        fragment.showTopBanners(topBannerInfoList);
                    }
                } else {
                    showUserGuide();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (e.getRequestId() == AppConstants.URL_BANNER.hashCode()) {
            fragment.onGuideBannerResponse(e);
        } else if (e.getRequestId() == AppConstants.URL_ENTRANCE_LIST.hashCode()) {
            if (e.getErrCode() == 0) {
                fragment.showEntranceList(e.getResponse());
            }
        } else if (e.getRequestId() == "action_logout".hashCode()) {
            fragment.refreshOrderCount(0L);
        }
    }

    /**
     * Builds a one-item banner list from a local drawable and a fixed action intent, and replaces
     * whatever top banners are on screen.
     */
    void showUserGuide() {
        List<TopBannerInfo> topBannerInfoList = new ArrayList<>();
        TopBannerInfo bannerInfo = new TopBannerInfo();
        bannerInfo.setActionIntent("{\"intent\":\"https:\\/\\/guide.example\\/static\\/guidefornewuser.html\"}}");
        bannerInfo.setLocalUrl(R.drawable.user_guide);
        topBannerInfoList.add(bannerInfo);
        fragment.showTopBanners(topBannerInfoList);
    }

    private void handleActivityOrder(EventRequestMgr.RequestEvent e) {
        if (e.getErrCode() != 0) {
            Log.w(TAG, "failed to getActivityOrder, response is " + e.getResponse());
            return;
        }
        try {
            JSONObject jsonObject = e.getResponse();
            // A response without a data array throws JSONException and is only logged.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                ActivityOrderInfo info = ActivityOrderInfo.parse(jsonArray.getJSONObject(i));
                // SimInfoUtils acts as a seen-set keyed by the SIM info id. A popup is queued only
                // the first time an id appears, and the id is stored right after. A repeated id in
                // the same response is then skipped, and so is one seen in any later response.
                if (info != null && TextUtils.isEmpty(SimInfoUtils.get(String.valueOf(info.getSimInfoId())))) {
                    showActivityPopup(info);
                    SimInfoUtils.put(String.valueOf(info.getSimInfoId()), String.valueOf(info.getSimInfoId()));
                }
            }
        } catch (JSONException ex) {
            Log.e(TAG, "get activityorder jsonArray error" + ex);
        }
    }

    private void showActivityPopup(ActivityOrderInfo info) {
        // The popup is queued through PopupMgr instead of being started directly, so it runs in
        // the manager's order with the other home popups.
        Runnable runnable = () -> startGiftPopup(info);
        PopupMgr.getInstance().enqueue(runnable);
    }

    private void startGiftPopup(ActivityOrderInfo info) {
        // The queued runnable may run after the fragment has detached, so a null activity drops
        // the popup.
        if (fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), GiftOrderPopupActivity.class);
        intent.putExtra("giftInfo", info);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Started for result with REQUEST_CODE_POPUP so the fragment can react when the popup
        // closes.
        fragment.startActivityForResult(intent, REQUEST_CODE_POPUP);
    }

    public void checkGiftTraffic() {
        // Runs only within one day of the stored unregister login time and when a roaming account
        // exists. Without a secret key, it installs the secret key callback, which leads on to the
        // gift dialog, and starts GiftTrafficRequestTask. With a key, it goes straight to the gift
        // request.
        if (isRecentlyUnregistered() && VirtualSimAccountManager.getInstance().getMiroamingAccount() != null) {
            if (!AccountStateManager.getInstance().hasSecretKey()) {
                requestSecretKeyThenGift();
                runPurchaseTask();
            } else {
                showGiftDialog();
            }
        }
    }

    private boolean isRecentlyUnregistered() {
        long lastTime = UserPreferenceManager.getUnregisterLoginTime();
        // Storing 0 as the time makes this false, because the current time is far more than a day
        // past 0. handleGiftResponse and notifyUpdateFailed rely on this to stop the gift check
        // from repeating.
        return System.currentTimeMillis() - lastTime < ONE_DAY_MILLIS;
    }

    private void showGiftDialog() {
        Activity activity = fragment.getActivity();
        String mccCode = SimServiceManager.getInstance().getCurrentMcc();
        // The dialog is only created while the activity is alive. It is not shown here, only
        // handed to the callback so it can be shown on success.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            miuix.appcompat.app.ProgressDialog progressDialog = new miuix.appcompat.app.ProgressDialog(activity);
            // Passes 2 as the gift type argument together with the current MCC.
            NetworkRequestMgr.getInstance().getGiftTraffic(mccCode, 2, response -> handleGiftResponse(progressDialog, response));
        }
    }

    private void handleGiftResponse(miuix.appcompat.app.ProgressDialog progressDialog, JSONObject response) {
        // A missing errCode reads as -1 and takes the failure path. On success, the unregister
        // time is reset first so checkGiftTraffic will not ask again.
        if (response.optInt("errCode", -1) == 0) {
            UserPreferenceManager.saveUnregisterLoginTime(0L);
            if (progressDialog != null) {
                progressDialog.setMessage(VirtualSimApp.getInstance().getString(R.string.store_gift_traffic));
                progressDialog.show();
            }
            // The success message stays up for 2000 ms before the dialog is dismissed.
            ThreadUtils.postDelayed(() -> dismissDialog(progressDialog), 2000);
            try {
                // Success without a data object falls back to a normal bill refresh with no SIM
                // info id.
                JSONObject data = response.getJSONObject("data");
                long simInfoId = data.optLong("simInfoId");
                requestTrafficPackage(true, simInfoId);
            } catch (JSONException e) {
                requestTrafficPackage(false, 0L);
                e.printStackTrace();
            }
        } else {
            notifyUpdateFailed();
            Log.e(TAG, "failed to getGiftTraffic, response is " + response);
        }
    }

    private static void dismissDialog(miuix.appcompat.app.ProgressDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void requestSecretKeyThenGift() {
        // Installs a callback on the shared NetworkRequestMgr; it replaces any callback set
        // earlier.
        NetworkRequestMgr.getInstance().setSecretKeyCallback(new NetworkRequestMgr.SecretKeyCallback() {

            @Override
            public void onSecretKeyResult(final int errCode) {
                // A plain success continues to the gift request, and any other code resets and
                // reports the failure.
                if (errCode == 0) {
                    showGiftDialog();
                } else {
                    notifyUpdateFailed();
                }
            }

            @Override
            public void onSecretKeyResultWithData(final int errCode, final JSONObject response) {
                // Code 108 triggers a secret key refresh through retryGift, up to the retry limit.
                // Any other code logs the response and reports the failure.
                if (errCode == 108) {
                    retryGift();
                } else {
                    Log.e(TAG, "failed to getGiftTraffic, response is " + response);
                    notifyUpdateFailed();
                }
            }

            @Override
            public void onSecretKeyError(final int errCode) {
            }
        });
    }

    private void runPurchaseTask() {
        ThreadUtils.execute(new GiftTrafficRequestTask());
    }

    private void retryGift() {
        // getAndIncrement checks the count before raising it, so the values 0, 1 and 2 pass. That
        // allows three fetches, and the fourth 108 ends in notifyUpdateFailed.
        if (skbRetryCounter.getAndIncrement() < 3) {
            NetworkRequestMgr.getInstance().fetchSkbInfo();
        } else {
            Log.e(TAG, " updateSKBCounter > 3 times ");
            notifyUpdateFailed();
        }
    }

    private void notifyUpdateFailed() {
        // Clears the unregister time so the gift check stops, then posts update_store_update_view.
        // onEventMainThread handles that by reloading active bills as a normal refresh.
        UserPreferenceManager.saveUnregisterLoginTime(0L);
        EventBus.getDefault().post(new EventRequestMgr.RequestEvent("update_store_update_view".hashCode(),
                2000,
                "",
                null));
    }

    public void handleNoticeInfo(EventRequestMgr.RequestEvent e) {
        if (e.getErrCode() != 0) {
            Log.w(TAG, "failed to getNoticeInfo, response is " + e.getResponse());
            return;
        }
        JSONObject jsonObject = e.getResponse();
        // optString with a null default returns null when the data field is absent. In that case
        // the stored notice is deleted, so openSearch no longer blocks on an old notice.
        String data = jsonObject.optString("data", null);
        if (data != null) {
            // The notice is stored as the JSON object, which openSearch later parses for type and
            // validTime.
            UserPreferenceManager.saveNoticeInfo(jsonObject.optJSONObject("data"));
        } else {
            UserPreferenceManager.deleteNoticeInfo();
        }
        fragment.showNotice(data);
    }

    /**
     * These four targets are served by the helper packages through openTarget. Any other jump URL
     * goes through openPluginNewJump.
     */
    public boolean isFreeService(String target) {
        return FREE_WIFI.equals(target)
                || PHONE_MSG.equals(target)
                || "CloudSim".equals(target)
                || MI_FANS.equals(target);
    }

    public void openPluginEntrance(PluginEntranceInfo pluginEntranceInfo, ActivityOptions options) {
        String functionJumpUrl = pluginEntranceInfo.getFunctionJumpUrl();
        // An empty jump URL also takes the new jump path, which parses the function's new jump URL
        // instead.
        if (TextUtils.isEmpty(functionJumpUrl) || !isFreeService(functionJumpUrl)) {
            openPluginNewJump(pluginEntranceInfo, options);
        } else {
            openTarget(functionJumpUrl, options);
        }
    }

    public void openTarget(String target, ActivityOptions options) {
        // CloudSim has its own launch flow, with an account check and a different package and
        // intent.
        if ("CloudSim".equals(target)) {
            openCloudSim();
            return;
        }
        if (FREE_WIFI.equals(target)) {
            // Only FreeWifi and PhoneMsg are recorded here; MiFans opens without an event.
            NetworkUtils2.recordEvent(AppConstants.STAT_EVENT_PLUGIN_ENTRANCE, AppConstants.STAT_KEY_FREE_WIFI, NetworkUtils2.getCommonParams());
        } else if (PHONE_MSG.equals(target)) {
            NetworkUtils2.recordEvent(AppConstants.STAT_EVENT_PLUGIN_ENTRANCE, AppConstants.STAT_KEY_PHONE_MSG, NetworkUtils2.getCommonParams());
        }
        // When the helper package is missing, the user is sent to the market or a market download
        // is requested, and the target is not launched on this call.
        if (!NetworkUtils2.isPackageInstalled(VirtualSimApp.getInstance(), "com.xiaomi.mimobile.noti")) {
            if (NetworkUtils2.canOpenMarket()) {
                NetworkUtils2.openMarket(VirtualSimApp.getInstance(), "com.xiaomi.mimobile.noti");
            } else {
                ActivityURI activityURI = new ActivityURI();
                activityURI.setPackageName("com.xiaomi.mimobile.noti");
                // The flags ask the market to start the download and to finish on download or
                // open.
                activityURI.setStartDownLoad(String.valueOf(true));
                activityURI.setFinishWhenDownload(String.valueOf(true));
                activityURI.setFinishWhenOpen(String.valueOf(true));
                NetworkRequestMgr.getInstance().requestMarketSignature(activityURI);
            }
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.xiaomi.mimobile.noti", "com.xiaomi.mimobile.noti.RouterActivity"));
            intent.putExtra("launchfrom", "VirtualSim");
            intent.putExtra("target", target);
            // Activity options, such as a shared element transition, are applied only when the
            // caller passed them.
            if (options != null) {
                fragment.getActivity().startActivity(intent, options.toBundle());
            } else {
                fragment.getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    private void openCloudSim() {
        NetworkUtils2.recordEvent(AppConstants.STAT_EVENT_PLUGIN_ENTRANCE, AppConstants.STAT_KEY_CLOUD_SIM, NetworkUtils2.getCommonParams());
        // Without an account, a login is started and the call returns. The user has to tap the
        // entry again after logging in.
        if (!VirtualSimAccountManager.getInstance().hasXiaomiAccount()) {
            VirtualSimAccountManager.getInstance().getMiroamingAccount().login(fragment.getActivity());
            return;
        }
        if (!NetworkUtils2.isPackageInstalled(VirtualSimApp.getInstance(), "com.xiaomi.mimobile.cloudsim")) {
            if (NetworkUtils2.canOpenMarket()) {
                NetworkUtils2.openMarket(VirtualSimApp.getInstance(), "com.xiaomi.mimobile.cloudsim");
            } else {
                ActivityURI activityURI = new ActivityURI();
                activityURI.setPackageName("com.xiaomi.mimobile.cloudsim");
                activityURI.setStartDownLoad(String.valueOf(true));
                activityURI.setFinishWhenDownload(String.valueOf(true));
                activityURI.setFinishWhenOpen(String.valueOf(true));
                NetworkRequestMgr.getInstance().requestMarketSignature(activityURI);
            }
            return;
        }
        try {
            Intent intent = new Intent("com.xiaomi.mimobile.cloudsim.CLOUD_SIM");
            intent.setPackage("com.xiaomi.mimobile.cloudsim");
            String roamingAccount = VirtualSimAccountManager.getInstance().getRoamingAccountName();
            // The account id of the roaming account is passed so the cloud SIM app can open for
            // the same user.
            intent.putExtra("accountId", NetworkUtils2.getAccountId(VirtualSimApp.getInstance(), roamingAccount));
            intent.putExtra("launchfrom", "VirtualSim");
            intent.putExtra("target", "CloudSim");
            fragment.getActivity().startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    public void showPromote(EntrancePromoteInfo info) {
        Runnable runnable = () -> startHomePopup(info);
        // The popup id and time are saved before queueing, so the promotion counts as shown even
        // if the runnable later finds no activity and returns.
        UserPreferenceManager.savePopupActivityId(fragment.getActivity(), String.valueOf(info.getId()));
        UserPreferenceManager.savePopupActivityTime(fragment.getActivity());
        PopupMgr.getInstance().enqueue(runnable);
    }

    private void startHomePopup(EntrancePromoteInfo info) {
        if (fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), HomePopupActivity.class);
        intent.putExtra("actionPic", info.getActionPic());
        intent.putExtra("actionDest", info.getNewActionDest());
        intent.putExtra("heading", info.getHeading());
        intent.putExtra("id", info.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        fragment.startActivityForResult(intent, REQUEST_CODE_POPUP);
    }

    public void openPluginNewJump(PluginEntranceInfo info, ActivityOptions options) {
        String functionNewJumpUrl = info.getFunctionNewJumpUrl();
        // A URL that does not parse yields null, and nothing happens. A click is reported only
        // when the launch helper returns a non-null URL.
        ActivityURI activityURI = ActivityURI.parse(functionNewJumpUrl);
        if (activityURI != null) {
            String url = null;
            // Internal targets are started as intents inside this app with the entrance info and
            // options. Other targets are resolved as activity URIs.
            if ("internal".equals(activityURI.getTarget())) {
                url = NetworkUtils2.startInternalIntent(fragment.getActivity(), activityURI.getIntent(), info, options);
            } else {
                url = NetworkUtils2.startActivityUri(fragment.getActivity(), activityURI);
            }
            if (url != null) {
                NetworkRequestMgr.getInstance().reportActivityClick(activityURI, url, info.getFunctionName());
            }
        }
    }

    public boolean isNonChinaMcc() {
        String mcc = SimServiceManager.getInstance().getCurrentMcc();
        // A null or empty MCC counts as unknown and returns false, as does "460". Any other
        // non-empty value returns true.
        return !TextUtils.isEmpty(mcc) && !"460".equals(mcc);
    }

    public void requestLocationInfo() {
        // The reply comes back as URL_ALL_TRAFFIC_PACKAGES and is handled by
        // handleTrafficPackages.
        EventRequestMgr.get(AppConstants.URL_ALL_TRAFFIC_PACKAGES,
                () -> buildLocationParams());
    }

    private static Map buildLocationParams() {
        Map<String, String> params = new HashMap<>();
        params.put("userLocationMCC", SimServiceManager.getInstance().getCurrentMcc());
        String address = UserPreferenceManager.getLocationAddress();
        // The stored location address is sent only when present, so the server can fall back to
        // the MCC alone.
        if (!TextUtils.isEmpty(address)) {
            params.put("location_address", address);
        }
        return params;
    }

    public void refreshVerifyStatus() {
        // Verification is refreshed only for a signed-in account. Both callbacks are no-ops, so
        // the result is only kept wherever VerifyMgr stores it.
        if (VirtualSimAccountManager.getInstance().hasXiaomiAccount()) {
            VerifyMgr.getInstance().refreshVerifyStatus(
                    MainFragmentPresenter::ignoreResponse,
                    MainFragmentPresenter::ignoreVerifyError);
        }
    }

    private static void ignoreVerifyError(final int errorCode, final String msg) {
    }

    private static void ignoreResponse(JSONObject result) {
    }

    private void handleTrafficPackages(EventRequestMgr.RequestEvent e) {
        // 0 parses the areas on a worker thread, 104 shows the server's error dialog, and 105
        // shows the white-list rejection toast. Any other code refreshes the reminder view and
        // logs the response.
        switch (e.getErrCode()) {
            case 0:
                parseAreaGroupsAsync(e.getResponse());
                break;
            case 104:
                NetworkUtils2.showErrorDialog(e.getResponse(), fragment.getActivity(), false);
                break;
            case 105:
                ToastUtils.show(R.string.err_white_list_user_rejection_toast, Toast.LENGTH_LONG);
                break;
            default:
                fragment.updateRemindView();
                Log.e(MainFragmentPresenter.TAG, "failed to get all TrafficPackagesInfo, response is " + e.getResponse());
        }
    }

    private void parseAreaGroupsAsync(JSONObject response) {
        ThreadUtils.execute(() -> parseAreaAndBottomItems(response));
    }

    private void parseAreaAndBottomItems(JSONObject response) {
        // The size is taken before parsing, so it shows whether area groups were already loaded,
        // for example by loadAreaInfo.
        int old_size = AreaGroupList.getAreaGroupList().size();
        AreaGroupList.parse(response, true);
        long privacyUpdateTime = response.optLong("privateUpdateTime", -1);
        long existingPrivacyTime = UserPreferenceManager.getPrivacyUpdateTime();
        // The CTA dialog is shown only when both times are known (not -1) and the server's is
        // newer. The saved time then stops the dialog from showing again for the same update. This
        // runs on the worker thread that parses the response.
        if (privacyUpdateTime != -1 && existingPrivacyTime != -1 && privacyUpdateTime > existingPrivacyTime) {
            UserPreferenceManager.savePrivacyUpdateTime(privacyUpdateTime);
            fragment.showCtaDialog();
        }
        // If area groups existed before this parse and bottom items are already loaded, the bottom
        // items are kept and the store list is not refreshed from here.
        if (old_size > 0 && BottomItemInfoList.getBottomItemList().size() > 0) {
            return;
        }
        BottomItemInfoList.parse(response);

        // Parsing ran on a worker thread, so the store list is refreshed on the main thread.
        ThreadUtils.runOnMainThread(() -> refreshView());
    }

    private void refreshView() {
        fragment.showStoreList();
    }

    public void loadAreaInfo() {
        ThreadUtils.execute(new LoadAreaInfoDBRunnable());
    }

    class AreaGroupHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AREA_GROUP_WHAT) {
                // An empty list after the local load leaves the store view as it is, waiting for
                // the network reply.
                if (!AreaGroupList.getAreaGroupList().isEmpty()) {
                    fragment.showStoreList();
                }
            }
        }
    }

    public static class LoadCardInfoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_CARD_INFO_WHAT) {
                // The event is posted only when this phone has at least one valid purchase.
                // onEventMainThread answers it with refreshOrderCount(0L).
                if (PurchasedTrafficPackageList.getThisPhoneValidPurchasedInfos().size() > 0) {
                    EventBus.getDefault().post(new EventRequestMgr.RequestEvent("storefragment_cardviewdata".hashCode(),
                            2000,
                            "",
                            null));
                }
            }
        }
    }

    public class LoadTrafficPackageRunnable implements Runnable {
        @Override
        public void run() {
            // The bills are loaded first, so the handler's size check sees the freshly loaded
            // list.
            PurchasedTrafficPackageList.loadBillsInfo();
            // Throws if register() has not yet created the handler.
            loadCardInfoHandler.sendEmptyMessage(LOAD_CARD_INFO_WHAT);
        }
    }

    public class LoadAreaInfoDBRunnable implements Runnable {
        @Override
        public void run() {
            AreaGroupList.loadLocalAreaGroups();
            // Bottom items are rebuilt from the cached area group response under this ACache key.
            BottomItemInfoList.parse(ACache.get(VirtualSimApp.getInstance()).getAsJSONObject("cache_area_group_list_v7"));
            // Throws if register() has not yet created the handler.
            areaGroupHandler.sendEmptyMessage(AREA_GROUP_WHAT);
        }
    }

    public void unregister() {
        // Clearing the flag lets a later register() attach again and create new Handlers.
        registered = false;
        ViewStatusController.getInstance().removeListener(this);
        EventRequestMgr.unregister(this);
        // Queued popups are dropped, so a gift or promotion popup queued before unregistering
        // never starts.
        PopupMgr.getInstance().clearAll();
    }

}
