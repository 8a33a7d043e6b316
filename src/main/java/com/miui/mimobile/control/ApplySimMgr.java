/*
 * Runs the request for a new virtual SIM profile and reports the outcome to every caller waiting
 * on it. applySim queues the caller's listener, clears any saved profile, makes sure a local RSA
 * key exists and then sends the public key to the apply endpoint. The reply comes back as an
 * EventBus RequestEvent in onEvent, while key and SKB failures arrive through
 * LocalCallbackProcess. A success either saves the profile at once or, during an automatic
 * recycle, waits for a status broadcast before saving. notifySuccess and notifyError end each
 * round by clearing the listener list, the busy flag, the key callback and the EventBus
 * registration.
 */
package com.miui.mimobile.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.miui.common.thread.ThreadUtils;
import com.miui.flow.account.XFAccountSubInfo;
import com.miui.flow.util.XFMiStatHelper;
import com.miui.flow.util.XFTrackMgr;
import com.miui.mimobile.utils.ApiUrls;
import com.miui.mimobile.utils.ImsiPrefs;
import com.miui.mimobile.utils.LogUtils;
import com.miui.mimobile.utils.MmConstants;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.control.SimDataStoreMgr;
import com.miui.virtualsim.security.AccountStateManager;
import com.miui.virtualsim.model.SimInfo;
import com.miui.virtualsim.model.SimInfoList;
import com.miui.virtualsim.quality.VirtualSimInfoSampler;
import com.miui.virtualsim.ui.UpgradeController;
import com.miui.virtualsim.utils.AESKeyUtil;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.UserPreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApplySimMgr {
    private static String TAG = LogUtils.connectTag(ApplySimMgr.class);

    /**
     * True from the moment a request is sent until notifySuccess or notifyError runs; while it is
     * set, further applySim calls only add their listener and share the result of the running
     * request.
     */
    private boolean applying = false;
    /**
     * Created lazily by applySim and set back to null after each notify, so each listener is
     * called at most once per round.
     */
    private List<ResponseListener> responseListeners;
    /**
     * Holds the callback object handed to NetworkRequestMgr for the whole round; resetApplyState
     * drops it and also clears NetworkRequestMgr's reference.
     */
    private LocalCallbackProcess secretKeyCallback;
    /**
     * Non-null only while the status broadcast receiver is registered; registerStatusReceiver and
     * unregisterStatusReceiver check it so neither step runs twice.
     */
    private InternalReceiver internalReceiver;

    /**
     * The parsed profile and its raw JSON are held from a success during automatic recycling until
     * the status_close_completed broadcast lets them be saved; both are cleared after saving.
     */
    private SimInfo pendingSimInfo;
    private JSONObject pendingSimJson;

    /**
     * Private so that Holder.INSTANCE is the only instance.
     */
    private ApplySimMgr() {
    }

    /**
     * EventBus 2 finds this handler by its name and hands it every RequestEvent posted by
     * EventRequestMgr, so only events whose hash matches the apply URL are handled. Code 0 marks
     * the success events that postResponseEvent creates; any other code is a server or app error.
     */
    public void onEvent(EventRequestMgr.RequestEvent event) {
        if (event.getRequestHash() == ApiUrls.APPLY_SIM_URL.hashCode()) {
            if (event.getResultCode() == 0) {
                onApplySimSuccess(event.getResponse());
            } else {
                onApplySimError(event.getResultCode(), event.getResultMessage());
            }
        }
    }

    /**
     * The IMSI is recorded first so that getCurrentImsi can find the profile that is then stored
     * under "misim".
     */
    private void saveSimInfo(SimInfo simInfo) {
        ImsiPrefs.setImsi(simInfo.getImsi());
        SimDataStoreMgr.getInstance().saveSimInfo(simInfo, "misim");
    }

    /**
     * With a known IMSI, only that profile is removed and the IMSI is reset to empty; with none,
     * every stored profile is removed because there is no key to select one.
     */
    public void clearSavedSim() {
        String imsi = ImsiPrefs.getImsi();
        if (!TextUtils.isEmpty(imsi)) {
            ImsiPrefs.setImsi("");
            SimDataStoreMgr.getInstance().removeSimInfo(imsi, "misim");
        } else {
            SimDataStoreMgr.getInstance().removeAllSimInfo();
        }
    }

    /**
     * The listener is added before the busy check, so a caller that arrives during a running
     * request still gets its outcome.
     */
    public void applySim(ResponseListener responseListener) {
        if (responseListeners == null) {
            responseListeners = new ArrayList<>();
        }
        responseListeners.add(responseListener);
        if (applying) {
            return;
        }
        Log.i(TAG, "requestApplySim");
        XFMiStatHelper.recordCountEvent("xf_sim_operator", "xf_download");
        Map<String, String> params = new HashMap<>(1);
        XFAccountSubInfo subInfo = MmAccountMgr.getInstance().getSubInfo();
        if (subInfo != null) {
            params.put("productId", subInfo.getProductInfo().getProductId());
        }
        XFTrackMgr.getInstance(VirtualSimApp.getInstance()).trace("click", "464.2.4.1.9798", params);
        // An existing IMSI means a profile is being replaced. The recycle manager is told whether
        // that SIM is active before the saved copy is cleared, and onApplySimSuccess and
        // notifyError later read this recycling state.
        if (!TextUtils.isEmpty(getCurrentImsi())) {
            MmRecycleMgr.getInstance().markRecycling(MmSimManager.getInstance().isMiSimActive());
            // clear recycling virtual sim info. already record in MmRecycleMgr
            clearSavedSim();
        }
        // Registration lets onEvent receive the reply; the check avoids a second registration when
        // an earlier round left this object registered.
        if (!EventRequestMgr.isRegistered(this)) {
            EventRequestMgr.register(this);
        }
        applying = true;
        // The callback is installed before any key work so that key upload, SKB and error results
        // reach this round.
        secretKeyCallback = new LocalCallbackProcess();
        NetworkRequestMgr.getInstance().setSecretKeyCallback(secretKeyCallback);
        // Without a stored key, generation runs on a worker thread and no upload is sent here;
        // uploadPublicKey then runs only when LocalCallbackProcess.onSecretKeyResult reports 0.
        if (!AccountStateManager.getInstance("misim").hasSecretKey()) { // check local app has generate rsa key
            ThreadUtils.execute(() -> ApplySimMgr.generateRsaKey());
        } else {
            uploadPublicKey();
        }
    }

    private static void generateRsaKey() {
        AccountStateManager.getInstance("misim").generateRsaKey();
    }

    private void uploadPublicKey() {
        // onEvent matches the reply by the hash of this same URL constant, so both places must
        // keep using APPLY_SIM_URL.
        EventRequestMgr.getSecureRequest(ApiUrls.APPLY_SIM_URL
                , ApplySimMgr::buildPublicKeyParams);
    }

    /**
     * Evaluated while the request is built, so it reads the key material that exists at that
     * moment, including a key generated just before.
     */
    private static Map buildPublicKeyParams() {
        Map<String, String> params = new HashMap();
        params.put("skbFileMd5", UserPreferenceManager.getLocalSkbMd5());
        params.put("publicKey", AccountStateManager.getInstance("misim").getPublicKey());
        params.put("publicKey1", AESKeyUtil.getEncryptAESKey());
        params.put("createKeyChannel", AccountStateManager.getInstance("misim").getCreateKeyChannel());
        params.put("seID", AccountStateManager.getInstance("misim").getSeId());
        return params;
    }

    private void onApplySimSuccess(JSONObject response) {
        Log.i(TAG, "requestApplySimSuccess");
        XFMiStatHelper.recordCountEvent("xf_sim_operator", "xf_download_success");
        Map<String, String> params = new HashMap<>(1);
        XFAccountSubInfo subInfo = MmAccountMgr.getInstance().getSubInfo();
        if (subInfo != null) {
            params.put("productId", subInfo.getProductInfo().getProductId());
        }
        XFTrackMgr.getInstance(VirtualSimApp.getInstance()).trace("click", "464.2.4.1.9799", params);
        long mmId = MmAccountUtils.getMmId();
        VirtualSimInfoSampler.getInstance().recordApplyResult(mmId, true, "");
        SimInfo simInfo = SimInfo.parse(response);
        // A reply without a parseable profile or IMSI counts as failure with code 2, which also
        // ends the round and rolls back any recycle.
        if (simInfo == null || TextUtils.isEmpty(simInfo.getImsi())) {
            Log.e(TAG, "invalid business siminfo from server: " + response.toString());
            notifyError(2, "解析服务器返回数据出错");
            return;
        }
        // check again recycling here
        if (MmRecycleMgr.getInstance().isRecycling()
                && MmRecycleMgr.getInstance().isAutoRecycle()) {
            // disable old sim, after disable old done. receive broadcast and notify upper user free to use new sim
            pendingSimInfo = simInfo;
            pendingSimJson = response;
            // The receiver is registered before startEnableChecked runs so the completion
            // broadcast cannot be missed; saving waits for that broadcast and the listeners stay
            // waiting.
            registerStatusReceiver();
            MmSimManager.getInstance().startEnableChecked(null, false);
            return;
        }
        // This is the direct path when no automatic recycle is running: the recycle config and the
        // profile are stored, then the listeners are released.
        MmSimManager.getInstance().saveRecycleConfig(simInfo.getImsi(), response);
        saveSimInfo(simInfo);
        notifySuccess();
    }

    private void onApplySimError(int resultCode, String errMsg) {
        Log.w(TAG, "requestApplySimError errCode : " + resultCode + " errMsg: " + errMsg);
        XFMiStatHelper.recordCountEvent("xf_sim_operator", "xf_download_fail",
                XFMiStatHelper.getParams("reason", errMsg));
        Map<String, String> params = new HashMap<>(1);
        XFAccountSubInfo subInfo = MmAccountMgr.getInstance().getSubInfo();
        if (subInfo != null) {
            params.put("productId", subInfo.getProductInfo().getProductId());
            params.put("reason", errMsg);
        }
        XFTrackMgr.getInstance(VirtualSimApp.getInstance()).trace("click", "464.2.4.1.9800", params);
        long mmId = MmAccountUtils.getMmId();
        VirtualSimInfoSampler.getInstance().recordApplyResult(mmId, false, errMsg);

        // The key mismatch and SKB upgrade codes neither call notifyError nor reset state, so
        // listeners keep waiting, applying stays true and the EventBus registration remains.
        switch (resultCode) {
            case MmConstants.ServerCode.PUBLICKKEY_NOT_EXISTS:
            case MmConstants.ServerCode.PUBLICKKEY_ERROR:
                Log.w(TAG, "local public key is different from server, generateRsaKey it again");
                AccountStateManager.getInstance("misim").generateRsaKey();
                break;
            case MmConstants.ServerCode.SKB_NEED_UPGRADE:
                // The upgrading flag keeps repeated failures from fetching SKB info more than
                // once, while the client upgrade notice is sent every time.
                if (!UpgradeController.getInstance().isUpgrading()) {
                    NetworkRequestMgr.getInstance().fetchSkbInfo();
                    UpgradeController.getInstance().setUpgrading(true);
                }
                UpgradeController.getInstance().notifyClientUpgrade();
                break;
            default:
                notifyError(resultCode, errMsg);
                break;
        }
    }

    /**
     * Listeners are called before the state reset, and the list is nulled afterwards so the next
     * applySim starts a fresh list.
     */
    private void notifySuccess() {
        for (ResponseListener listener : responseListeners) {
            listener.onSuccess();
        }
        responseListeners = null;
        applying = false;
        resetApplyState();
        if (MmRecycleMgr.getInstance().isRecycling()) {
            MmRecycleMgr.getInstance().clearRecycling();
        }
    }

    /**
     * If a recycle was marked, the old profile is re-enabled through startEnableChecked, the
     * stored profile is deleted and the recycle flag is cleared, undoing what applySim started.
     */
    private void notifyError(int resultCode, String errMsg) {
        for (ResponseListener listener : responseListeners) {
            listener.onError(resultCode, errMsg);
        }
        responseListeners = null;
        applying = false;
        resetApplyState();
        if (MmRecycleMgr.getInstance().isRecycling()) {
            MmSimManager.getInstance().startEnableChecked(null, false);
            MmSimManager.getInstance().deleteSimInfo();
            MmRecycleMgr.getInstance().clearRecycling();
        }
    }

    /**
     * Unregistering stops onEvent from receiving RequestEvents for later apply requests between
     * rounds.
     */
    private void resetApplyState() {
        secretKeyCallback = null;
        NetworkRequestMgr.getInstance().setSecretKeyCallback(null);
        EventRequestMgr.unregister(this);
        applying = false;
    }

    /**
     * An inner class so its results can reach the manager's notifyError and uploadPublicKey; it is
     * installed into NetworkRequestMgr for one round only.
     */
    private class LocalCallbackProcess implements NetworkRequestMgr.SecretKeyCallback {

        @Override
        public void onSecretKeyResult(int resultCode) {
            // Code 0 means the key step has finished and the apply request can be sent; any other
            // code ends the round.
            if (resultCode == 0) {
                Log.i(TAG, " upload public key success ");
                uploadPublicKey();
            } else {
                Log.e(TAG, "failed to upload public key, errorCode is " + resultCode);
                notifyError(resultCode, "failed to upload public key");
            }
        }

        @Override
        public void onSecretKeyResultWithData(int resultCode, JSONObject response) {
            // Code 0 matches no branch and does nothing. Code 102 clears the upgrading flag before
            // failing the round. The SKB upgrade code leaves the round open, as the same code does
            // in onApplySimError. Any other code marks the SKB download as failed before failing
            // the round.
            if (resultCode == 102) {
                Log.w(TAG, "getSkbPrivateKeyCallback, Not upload skb md5 or Not login mi account");
                UpgradeController.getInstance().setUpgrading(false);
                notifyError(resultCode, "Not upload skb md5 or Not login mi account");
            } else if (resultCode == MmConstants.ServerCode.SKB_NEED_UPGRADE) {
                Log.w(TAG, "getSkbPrivateKeyCallback, Need upgrade skb");
                if (!UpgradeController.getInstance().isUpgrading()) {
                    NetworkRequestMgr.getInstance().fetchSkbInfo();
                    UpgradeController.getInstance().setUpgrading(true);
                }
                UpgradeController.getInstance().notifyClientUpgrade();
            } else if (resultCode != 0) {
                Log.e(TAG, "failed to getSkbPrivateKeyCallback, errorCode is " + resultCode);
                UpgradeController.getInstance().finishSkbDownload(false);
                notifyError(resultCode, "failed to getSkbPrivateKey");
            }
        }

        /**
         * Only a non-zero code fails the round; 0 is ignored.
         */
        @Override
        public void onSecretKeyError(int resultCode) {
            if (resultCode != 0) {
                Log.e(TAG, "failed to get skb info, download skb fail, errorCode is " + resultCode);
                notifyError(resultCode, "failed to get skb info");
            }
        }
    }

    private void registerStatusReceiver() {
        if (internalReceiver == null) {
            internalReceiver = new InternalReceiver();
            IntentFilter filter = new IntentFilter("com.miui.virtualsim.action.STATUS_CHANGE");
            // Since Android 13, a receiver registered by an app must declare whether it is
            // exported; RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app or the
            // system.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                VirtualSimApp.getInstance().registerReceiver(internalReceiver, filter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                VirtualSimApp.getInstance().registerReceiver(internalReceiver, filter);
            }
        }
    }

    private void unregisterStatusReceiver() {
        if (internalReceiver != null) {
            VirtualSimApp.getInstance().unregisterReceiver(internalReceiver);
            internalReceiver = null;
        }
    }

    private class InternalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only status_close_completed triggers any action; other status types leave the
            // receiver registered and the round waiting.
            if ("com.miui.virtualsim.action.STATUS_CHANGE".equals(intent.getAction())) {

                String statusType = intent.getStringExtra("status_change_type");
                if ("status_close_completed".equals(statusType)) {
                    // Unregistering first makes the receiver act once per recycle.
                    unregisterStatusReceiver();
                    // If the parked data is gone, setImsiError is called with the current IMSI,
                    // the stored profile is deleted and the round fails with code 2.
                    if (pendingSimInfo == null || pendingSimJson == null) {
                        Log.e(TAG, "simInfo lost after disable virtual");
                        MmAccountMgr.getInstance().setImsiError(0, getCurrentImsi());
                        MmSimManager.getInstance().deleteSimInfo();
                        notifyError(2, "关闭虚卡后sim info丢失");
                    } else {
                        Log.e(TAG, "save new simInfo");
                        // These are the same save steps as the direct path in onApplySimSuccess,
                        // run only now that the old profile has closed; setImsiError then receives
                        // 0 and the new IMSI.
                        MmSimManager.getInstance().saveRecycleConfig(pendingSimInfo.getImsi(), pendingSimJson);
                        // save new sim info after disable old
                        saveSimInfo(pendingSimInfo);
                        MmAccountMgr.getInstance().setImsiError(0, pendingSimInfo.getImsi());

                        // Cleared before notifySuccess so that a later round cannot reuse them.
                        pendingSimInfo = null;
                        pendingSimJson = null;
                        notifySuccess();
                    }
                }
            }
        }
    }

    /**
     * When no IMSI is stored but the virtual SIM is active, the IMSI is read from the active SIM
     * and written back to prefs, so later calls skip that lookup. Otherwise the stored value is
     * returned, which may be empty.
     */
    public String getCurrentImsi() {
        String currImsi = ImsiPrefs.getImsi();
        if (TextUtils.isEmpty(currImsi) && MmSimManager.getInstance().isMiSimActive()) {
            currImsi = NetworkUtils2.getMiSimImsi();
            ImsiPrefs.setImsi(currImsi);
        }
        return currImsi;
    }

    /**
     * Returns null when no IMSI is known; otherwise returns the profile that SimInfoList holds for
     * that IMSI.
     */
    public SimInfo getCurrentSimInfo() {
        String imsi = getCurrentImsi();
        if (!TextUtils.isEmpty(imsi)) {
            return SimInfoList.getSimInfo(imsi);
        }
        return null;
    }

    /**
     * True only when getCurrentSimInfo finds a profile; the call can also fill in the stored IMSI
     * as a side effect.
     */
    public boolean hasSimInfo() {
        SimInfo simInfo = getCurrentSimInfo();
        if (simInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * Holder idiom: the instance is created the first time Holder is used, and JVM class
     * initialization ensures that happens once, even across threads.
     */
    public static ApplySimMgr getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final ApplySimMgr INSTANCE = new ApplySimMgr();
    }

    /**
     * For each listener queued during a round, at most one of these two methods is called, by
     * notifySuccess or notifyError.
     */
    public interface ResponseListener {
        void onSuccess();
        void onError(int resultCode, String errMsg);
    }
}
