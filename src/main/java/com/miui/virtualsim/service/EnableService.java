/*
 * Turns a virtual SIM on or off on a worker thread, given an IMSI, a slot and a direction, then
 * restores shared settings and stops the service. startService checks airplane mode and permission
 * and launches the service, and onStartCommand passes the extras to setVirtualSimState.
 * setVirtualSimState uses ENABLE_DISABLE_STATE to reject overlapping requests and runs the enable
 * path (persist settings, wait for the modem, set up the APN, record stats). It runs the disable
 * path for a disable request or a failed enable. While enabling, a one-second poll loop reads
 * isVSIMEnabled, which a per-slot PhoneStateListener on the main thread sets, and the receiver
 * registered in onCreate can abort that loop or request a disable. Static helpers broadcast status
 * changes and build or post status and close-reason notifications.
 */
package com.miui.virtualsim.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.miui.common.service.UploadStatusService;
import com.miui.common.thread.ThreadPool;
import android.provider.MiuiSettings;
import com.miui.common.utils.ToastUtils;
import com.miui.flow.entry.XFRouterActivity;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.model.SimInfo;
import com.miui.virtualsim.model.SimInfoList;
import com.miui.virtualsim.quality.VirtualSimInfoSampler;
import com.miui.virtualsim.security.SecurityFactory;
import com.miui.virtualsim.ui.BillsInfoActivity;
import com.miui.virtualsim.ui.DialogActivity;
import com.miui.virtualsim.ui.MainActivity;
import com.miui.virtualsim.ui.ViewStatusController;
import com.miui.virtualsim.utils.APNManager;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.DisableVirtualSimPermission;
import com.miui.virtualsim.utils.LogUtil;
import com.miui.virtualsim.utils.MiuiNotificationUtils;
import com.miui.virtualsim.utils.PermssionUtil;
import com.miui.virtualsim.utils.PowerKeepUtils;
import com.miui.virtualsim.utils.RuntimePermissionsUtil;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.VersionManager;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.miui.virtualsim.utils.reflection.ServiceStateCompat;
import com.miui.virtualsim.utils.reflection.TelephonyManagerCompat;
import com.miui.virtualsim.utils.reflection.WhetstoneCompat;

import miui.provider.ExtraNetwork;
import miui.telephony.SubscriptionInfo;
import miui.telephony.SubscriptionManager;
import miui.telephony.TelephonyManager;

import vsim.adaptor.client.vsimmain;

public class EnableService extends Service {
    private static final String TAG = "VS-EnableService";

    //Extra Define for Service
    private static final String KEY_IMSI = "imsi";
    /**
     * Intent extra keys that startService writes and onStartCommand reads back, so the two must
     * stay in step.
     */
    private static final String KEY_SLOTID = "slotId";
    private static final String KEY_ACTION = "action";

    /**
     * Values of ENABLE_DISABLE_STATE: NORMAL when idle, ENABLING or DISABLING while a worker for
     * that direction runs.
     */
    private static final int VSIM_NORMAL = 0;
    private static final int VSIM_ENABLING = 1;
    private static final int VSIM_DISABLING = 2;
    /**
     * setVirtualSimState sets this on the calling thread before the worker starts, and the worker
     * sets it back to VSIM_NORMAL as its last step before stopSelf, so a later request is rejected
     * until cleanup has finished.
     */
    private int ENABLE_DISABLE_STATE = VSIM_NORMAL;

    public static final int ENABLE_VIRTUAL_SIM_WAITING_TIME = 10; //10s
    /**
     * enableVirtaulSimMTK uses this as its number of one-second polls, so the enable waits at most
     * about 30 seconds.
     */
    public static final int ENABLE_VIRTUAL_SIM_WAITING_TIME_MTK = 30; //30s
    /**
     * enableVirtualSimQcUimRemote polls this many seconds for most SIM types and switches to the
     * CSIM value below when SimInfoList reports a CSIM card.
     */
    public static final int ENABLE_VIRTUAL_SIM_WAITING_TIME_UIM_NORMAL = 20;//20s
    public static final int ENABLE_VIRTUAL_SIM_WAITING_TIME_UIM_RESTART = 35;//35s
    public static final int ENABLE_VIRTUAL_SIM_WAITING_TIME_UIM_CSIM = 60;//60s
    /**
     * disableVirtuanSim clears this before it starts waiting; while it stays false, the wait loop
     * keeps polling as long as the slot still shows the virtual SIM's ICCID.
     */
    public static boolean isVSIMDisabled = false;
    /**
     * The receiver sets this when a disable broadcast arrives while the stored status is 0, and
     * enableVirtualSimQcUimRemote checks it once a second to end its wait with
     * CODE_FAILED_SEND_ENABLE_CMD_UIM. Each such enable clears it first.
     */
    private boolean DISABLE_QCUIMVSIM = false;

    /**
     * Number of one-second polls disableVirtuanSim spends waiting for the slot to leave the
     * virtual SIM. The second value applies on the adaptor path.
     */
    public static final int DISENABLE_VIRTUAL_SIM_WAITING_TIME = 20; //20s
    public static final int DISENABLE_VIRTUAL_SIM_WAITING_TIME_MTK = 30; //30s
    public static final int QUERY_AVAILABLE_NETWORKS_WAITING_TIME = 2 * 60; //2*60 s
    /**
     * Result codes of the enable helpers. Anything other than CODE_SUCCESS makes the worker fall
     * through to the disable path.
     */
    public static final int CODE_SUCCESS = 0;
    private AuthStatusChangeReceiver mAuthStatusChangeReceiver;
    public static final int CODE_DONOT_IN_DESTINATION = -101;
    public static final int CODE_AUTHENTICATION_TIMEOUT = -102;
    public static final int CODE_FAILED_GET_SIM_TYPE = -103;
    public static final int CODE_FAILED_SEND_ENABLE_CMD_MTK = -104;
    public static final int CODE_FAILED_SEND_ENABLE_CMD_UIM = -106;
    public static final int CODE_FAILED_START_AUTHENTICATION_SERVICE = -105;

    /**
     * One listener per phone slot, sized from the phone count when the service is constructed, so
     * every slotId passed to the listener methods must lie in [0, phoneCount).
     */
    private PhoneStateListener[] mPhoneStateListeners = new PhoneStateListener[TelephonyManager.getDefault().getPhoneCount()];
    /**
     * Written by the listener on the main thread and read by the poll loops on the worker thread.
     * The loops reset it to false whenever they unregister the listener.
     */
    public boolean isVSIMEnabled = false;

    /**
     * Returns false and starts nothing in airplane mode, where it shows a dialog carrying the
     * request and resets the view. It also returns false when asked to enable without
     * READ_PHONE_STATE. A disable skips the permission check.
     */
    public static boolean startService(Context context, String imsi, int slotId, boolean action) {
        if (CommonUtil.isAirplaneModeOn(context)) {
            DialogActivity.showAirModeDialog(imsi, slotId, action);
            ViewStatusController.getInstance().notifyViewReset();
            return false;
        }

        if (action && !RuntimePermissionsUtil.hasReadPhoneStatePermission()) {
            Log.i(TAG, "have not READ_PHONE_STATE permission");
            return false;
        }

        Intent intent = new Intent();
        intent.setClass(context, EnableService.class);
        intent.putExtra(KEY_IMSI, imsi);
        intent.putExtra(KEY_SLOTID, slotId);
        intent.putExtra(KEY_ACTION, action);
        // From Android O, an app in the background may not start a service directly, so in that
        // case the intent goes through ForegroundAgentService.
        if (VirtualSimApp.isAppInForeground() || !VersionManager.isOorLater()) {
            context.startService(intent);
        } else {
            ForegroundAgentService.start(intent);
        }
        Log.i(TAG, "startService imsi is " + LogUtil.subLogStr(imsi)
                + ", slotId is " + slotId
                + ", enable is " + action);
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        registerAuthStatusChangeReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String imsi = intent.getStringExtra(KEY_IMSI);
        int slotId = intent.getIntExtra(KEY_SLOTID, -1);
        boolean action = intent.getBooleanExtra(KEY_ACTION, false);

        if (!TextUtils.isEmpty(imsi) && slotId != -1) {
            setVirtualSimState(imsi, slotId, action);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestory");
        if (mAuthStatusChangeReceiver != null) {
            unregisterReceiver(mAuthStatusChangeReceiver);
        }
    }

    /**
     * Gate: while disabling, every request is dropped; while enabling, only a second enable is
     * dropped. Trace: an enable sets ENABLING and its worker runs; a disable then arrives, sets
     * DISABLING and starts a second worker. The enable worker sees DISABLING at its end and
     * returns, so the disable worker alone resets the state.
     */
    public void setVirtualSimState(String imsi, int slotId, boolean action) {
        if (ENABLE_DISABLE_STATE == VSIM_DISABLING
                || (ENABLE_DISABLE_STATE == VSIM_ENABLING && action)) {
            Log.w(TAG, "ENABLE_DISABLE_STATE is enabling or disabling, ignore action");
            return;
        }
        ENABLE_DISABLE_STATE = action ? VSIM_ENABLING : VSIM_DISABLING;
        // All telephony waits block for seconds, so they run on the pool.
        // protectCurrentProcess(true) is paired with the false call at the end of the lambda,
        // which the early return for a superseded enable skips.
        ThreadPool.runOnPool(() -> {
            WhetstoneCompat.protectCurrentProcess(true);
            int ret = 0;
            if (action) { //enable
                PermssionUtil.setAutoStart(true);
                // The settings persisted here, including the IMSI and ICCID, are what the later
                // APN, notification and disable steps read back.
                setEnableVirtualSimStatus(imsi, slotId);
                VirtualSimConstants.sOperatorStatus = VirtualSimConstants.OPERATOR_STATUS_ENABLING;
                sendStatusChangeBroadCast("status_enabing");
                // Status 0 marks an enable in progress. AuthStatusChangeReceiver tests for exactly
                // this value to decide whether to abort the wait or start a separate disable.
                MiuiSettings.VirtualSim.setVirtualSimStatus(VirtualSimApp.getInstance(), 0);
                CommonUtil.setSensitiveAreaOrders("");
                ViewStatusController.getInstance().notifyViewReset();
                if (!CommonUtil.isMiSim()) {
                    CommonUtil.recordCountEvent(VirtualSimConstants.CATEGORY_VIRTUAL_SIM_OPERATOR
                            , VirtualSimConstants.KEY_VIRTUAL_SIM_ENABLE, CommonUtil.buildEnableStatParams());
                }
                // Returns -1 when neither modem path is supported, which is handled like any
                // failure.
                ret = enableVirtaulSim(imsi, slotId);
                if (ret == CODE_SUCCESS) {
                    UploadStatusService.schedule(imsi, 1,
                            true, CommonUtil.getEnableType(), CommonUtil.getStatusExtraData());

                    APNManager apnManager = new APNManager(VirtualSimApp.getInstance());
                    // imsi.substring(0, 5) requires an IMSI of at least five characters and throws
                    // otherwise.
                    apnManager.updateDefaultApn(imsi.substring(0, 5), SimInfoList.getApn(imsi), slotId, PurchasedTrafficPackageList.getAPNByImsi(imsi));
                    sendStatusChangeBroadCast("status_enable_completed");
                    CommonUtil.checkOrOpenDataRoaming();

                    //Check background restriction and ask for the auto start permission
                    PowerKeepUtils.checkBgRestrict();
                    boolean autoStartPermission = PermssionUtil.canAutoStart(VirtualSimApp.getInstance());
                    Log.i(TAG, "Has AutoStart Permssion: " + autoStartPermission);
                    if (!autoStartPermission) {
                        DialogActivity.showOpenAutoStartDialog();
                    }
                    if (!CommonUtil.isMiSim()) {
                        CommonUtil.recordCountEvent(VirtualSimConstants.CATEGORY_VIRTUAL_SIM_OPERATOR,
                                VirtualSimConstants.KEY_VIRTUAL_SIM_ENABLE_SUCCESS, CommonUtil.buildEnableStatParams());
                    }
                    //disable VoLTE service for CT
                    CommonUtil.disableVoLTEForCT();
                    // The sensitive-area job starts when either the enable came from miroaming for
                    // an order that is not an aboard order, or the check-sensitive flag is set.
                    if ((!CommonUtil.isAboardOrder(MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp
                            .getInstance())) && CommonUtil.isEnableFromMiRoam()) || CommonUtil.getCheckSensitive()) {
                        Log.i(TAG, "start sensitive check job service");
                        SensitiveAreaManager.getInstance().startSensitiveAreaCheckJobService();
                    }
                } else {
                    // Failure path: the failed status is uploaded and a toast is shown, then
                    // control continues into the disable block below because ret is not
                    // CODE_SUCCESS.
                    Log.i(TAG, "get extra:" + CommonUtil.getStatusExtraData());
                    UploadStatusService.schedule(imsi, 1, false, CommonUtil.getEnableType(),
                            CommonUtil.getStatusExtraData());
                    ToastUtils.show(CommonUtil.isMiSim() ? R.string.mm_start_mimobile_failed_toast
                            : R.string.start_virtual_sim_failed_toast, Toast.LENGTH_LONG);
                    if (!CommonUtil.isMiSim()) {
                        CommonUtil.recordCountEvent(VirtualSimConstants.CATEGORY_VIRTUAL_SIM_OPERATOR
                                , VirtualSimConstants.KEY_VIRTUAL_SIM_ENABLE_FAIL, CommonUtil.buildEnableStatParams());
                    }
                }
            }
            // Runs for an explicit disable and for a failed enable. A failed enable first records
            // disable type 1, so the upload below reports it as an automatic close.
            if (!action || ret != CODE_SUCCESS) {
                Log.i(TAG, "disable virtual sim, errorCode : " + ret);
                if (action) {
                    CommonUtil.setDisableType(1);
                }
                UploadStatusService.schedule(imsi, 0,
                        true, CommonUtil.getDisableType(), CommonUtil.getStatusExtraData());
                sendStatusChangeBroadCast("status_closing");
                cancelNotification(VirtualSimConstants.NOTIFY_RETURN_HOME);
                VirtualSimConstants.sOperatorStatus = VirtualSimConstants.OPERATOR_STATUS_DISABLING;
                // Status 1 marks a disable in progress, and the receiver's else branch applies
                // while it holds.
                MiuiSettings.VirtualSim.setVirtualSimStatus(VirtualSimApp.getInstance(), 1);
                ViewStatusController.getInstance().notifyViewReset();

                // Read before disableVirtuanSim, which clears the stored ICCID through
                // undoVirtualSimStatus.
                String virtualSimIccId = MiuiSettings.VirtualSim.getVirtualSimIccId(VirtualSimApp.getInstance());
                DisableVirtualSimPermission.setDataEnabled();
                //enable VoLTE service for CT
                CommonUtil.enableVoLTEForCT();
                // Blocks this worker for up to the disable timeout, or longer on the adaptor path
                // while its retries run.
                disableVirtuanSim(slotId);
                String telIccId = CommonUtil.getIccid(slotId);
                if (!TextUtils.isEmpty(telIccId) && !telIccId.equals(virtualSimIccId)) {
                }
                // Consumes any stored auto-close reason for this IMSI, so the reason is acted on
                // only once.
                showCloseReason(imsi);
                sendStatusChangeBroadCast("status_close_completed");
                PersisitServiceUtil.doUnPersisitService();
                PermssionUtil.setAutoStart(false);
                SensitiveAreaManager.getInstance().cancelSensitiveAreaCheckJobService();
            }

            // A disable accepted while this enable ran is still running; its own tail resets the
            // state and stops the service.
            if (action && ENABLE_DISABLE_STATE == VSIM_DISABLING) {
                return;
            }
            // Status 2 and OPERATOR_STATUS_NORMAL mark the idle state for UI and the receiver.
            // ENABLE_DISABLE_STATE is reset only after every other step, just before the service
            // stops.
            VirtualSimConstants.sOperatorStatus = VirtualSimConstants.OPERATOR_STATUS_NORMAL;
            MiuiSettings.VirtualSim.setVirtualSimStatus(VirtualSimApp.getInstance(), 2);
            ViewStatusController.getInstance().notifyViewReset();
            WhetstoneCompat.protectCurrentProcess(false);
            ENABLE_DISABLE_STATE = VSIM_NORMAL;
            stopSelf();
        });
    }

    /**
     * Dispatches by modem capability, checking the remote-UIM path before the adaptor path. ret
     * keeps -1 when neither applies.
     */
    private int enableVirtaulSim(final String imsi, final int slotId) {
        Log.i(TAG, "enable virtual sim, imsi is " + LogUtil.subLogStr(imsi) + " ,slotId :" + slotId);
        LogUtil.writeLogEnableVSIM(slotId);

        // Only with the "skb" security interface is the locally stored md5 logged, as an enable
        // diagnostic.
        if ("skb".equals(SecurityFactory.getInterface().getTag())) {
            Log.i(TAG, "use skb md5: " + UserPreferenceManager.getLocalSkbMd5());
        }

        int ret = -1;
        if (CommonUtil.isSupportQualUimRemote()) {
            ret = enableVirtualSimQcUimRemote(imsi, slotId);
        } else if (CommonUtil.isSupportVsimAdaptor()) { //mtk vsim
            ret = enableVirtaulSimMTK(imsi, slotId);
        }
        return ret;
    }

    /**
     * Starts or stops the authentication service that matches the modem path without running an
     * enable. On the adaptor path this happens only when the Java COS is used.
     */
    public static void enableVirtualSimService(boolean enable) {
        if (CommonUtil.isSupportQualUimRemote()) {
            AuthQcUIMServiceMrg.startService(VirtualSimApp.getInstance(), enable, enable);
        } else if (CommonUtil.isSupportVsimAdaptor()) {
            if (CommonUtil.isUseMTKJavaCOS()) {
                AuthMTKServiceV2.startService(VirtualSimApp.getInstance(), enable);
            }
        }
    }

    /**
     * Restarts the authentication service and records the network type, then waits 20 seconds, or
     * 60 for a CSIM card. It returns CODE_SUCCESS whenever the authentication service has a
     * positive pid at the end, whether or not the listener saw service. The early results are
     * CODE_FAILED_SEND_ENABLE_CMD_UIM when the receiver aborts and CODE_FAILED_SEND_ENABLE_CMD_MTK
     * when the pid is missing.
     */
    private int enableVirtualSimQcUimRemote(String imsi, int slotId) {
        AuthQcUIMServiceMrg.restartService();
        setPreferredNetworkType(SimInfoList.getNetworkType(imsi));
        int ret = CODE_SUCCESS;
        DISABLE_QCUIMVSIM = false;

        int enableVsimWaitingTime = ENABLE_VIRTUAL_SIM_WAITING_TIME_UIM_NORMAL;
        String simType = SimInfoList.getSimType(imsi);
        if (!TextUtils.isEmpty(simType) && simType.equals(SimInfo.CSIM)) {
            enableVsimWaitingTime = ENABLE_VIRTUAL_SIM_WAITING_TIME_UIM_CSIM;
        } else {
            enableVsimWaitingTime = ENABLE_VIRTUAL_SIM_WAITING_TIME_UIM_NORMAL;
        }

        if (enableVsimWaitingTime > 0) {
            Log.i(TAG, enableVsimWaitingTime + "s   Count down");
        }

        boolean phoneStateListenerRegistered = false;
        // Trace: the modem reports the virtual SIM at second 2, so the listener is registered; it
        // reports service at second 3, and the loop still runs until index 4, about five seconds,
        // before breaking. With no service report the loop runs the full wait.
        for (int index = 0; index < enableVsimWaitingTime; index++) {
            SystemClock.sleep(1 * DateUtils.SECOND_IN_MILLIS);

            // The listener is attached only once the modem reports the virtual SIM, and the attach
            // is posted to the main looper, so it takes effect slightly later.
            if ((!phoneStateListenerRegistered) && CommonUtil.isVsimEnableInModem()) {
                registerPhoneStateListener(slotId);
                phoneStateListenerRegistered = true;
            }
            //Make sure vsim status acquire from phone state listener, after at least 5 seconds
            if (isVSIMEnabled && index >= 4) {
                // Cleared here so the next enable starts with false rather than a stale success.
                isVSIMEnabled = false;
                unregisterPhoneStateListener(slotId);
                break;
            }

            if (DISABLE_QCUIMVSIM) {
                unregisterPhoneStateListener(slotId);
                return CODE_FAILED_SEND_ENABLE_CMD_UIM;
            }
        }
        if (phoneStateListenerRegistered) {
            unregisterPhoneStateListener(slotId);
            isVSIMEnabled = false;
        }

        // A pid of zero or less means the authentication service is not running, which turns an
        // otherwise finished wait into a failure.
        if (AuthenticationService.getAuthenticationServicePid() <= 0) {
            ret = CODE_FAILED_SEND_ENABLE_CMD_MTK;
        }
        return ret;
    }

    /**
     * Same wait-and-listen pattern as the remote-UIM path, with a fixed 30-second limit and no
     * abort flag. It restarts AuthMTKServiceV2 only when the Java COS is in use, and it fails with
     * CODE_FAILED_SEND_ENABLE_CMD_MTK when the authentication service has no pid.
     */
    private int enableVirtaulSimMTK(final String imsi, final int slotId) {
        if (CommonUtil.isUseMTKJavaCOS()) {
            AuthMTKServiceV2.restartService();
        }
        setPreferredNetworkType(SimInfoList.getNetworkType(imsi));
        int ret = CODE_SUCCESS;

        int enableVsimWaitingTime = ENABLE_VIRTUAL_SIM_WAITING_TIME_MTK;

        boolean phoneStateListenerRegistered = false;
        for (int index = 0; index < enableVsimWaitingTime; index++) {
            SystemClock.sleep(1 * DateUtils.SECOND_IN_MILLIS);

            if ((!phoneStateListenerRegistered) && CommonUtil.isVsimEnableInModem()) {
                registerPhoneStateListener(slotId);
                phoneStateListenerRegistered = true;
            }
            //Make sure vsim status acquire from phone state listener, after at least 5 seconds
            if (isVSIMEnabled && index >= 4) {
                isVSIMEnabled = false;
                unregisterPhoneStateListener(slotId);
                break;
            }
        }
        if (phoneStateListenerRegistered) {
            unregisterPhoneStateListener(slotId);
            isVSIMEnabled = false;
        }
        if (AuthenticationService.getAuthenticationServicePid() <= 0) {
            ret = CODE_FAILED_SEND_ENABLE_CMD_MTK;
        }
        return ret;
    }

    /**
     * Sends the platform disable, clears the persisted virtual SIM settings, then polls once a
     * second for the slot to change. A poll does not count while the slot has no subscription, or
     * still shows the virtual ICCID, and isVSIMDisabled is false. Trace: the slot changes at index
     * 1, so polling continues until index 3, about four seconds, and then stops.
     */
    private void disableVirtuanSim(int slotId) {
        int timeout = DISENABLE_VIRTUAL_SIM_WAITING_TIME;
        isVSIMDisabled = false;
        LogUtil.writeLogDisableVSIM();
        if (CommonUtil.isSupportQualUimRemote()) {
            disableVirtuanQcUimRemote();
        } else if (CommonUtil.isSupportVsimAdaptor()) { //mtk vsim
            timeout = DISENABLE_VIRTUAL_SIM_WAITING_TIME_MTK;
            disableVirtuanSimMTK();
        }
        // Captured before undoVirtualSimStatus clears it, since the poll below compares against
        // it.
        String virtualSimIccId = MiuiSettings.VirtualSim.getVirtualSimIccId(VirtualSimApp.getInstance());
        undoVirtualSimStatus(slotId);
        for (int index = 0; index < timeout; ++index) {
            SystemClock.sleep(1 * DateUtils.SECOND_IN_MILLIS);

            // Without READ_PHONE_STATE nothing can be checked, so the loop just sleeps for the
            // whole timeout.
            if (RuntimePermissionsUtil.hasReadPhoneStatePermission()) {
                SubscriptionInfo subInfo = SubscriptionManager.getDefault().getSubscriptionInfoForSlot(slotId);
                if ((subInfo == null || virtualSimIccId.equals(subInfo.getIccId()))
                        && !isVSIMDisabled) {
                    continue;
                }

                if (index >= 3) {
                    Log.i(TAG, "vsim is closed, used " + index + "s");
                    break;
                }
            }
        }
    }

    private void disableVirtuanQcUimRemote() {
        AuthQcUIMServiceMrg.disableVirtualSim(this, false);
    }

    private void disableVirtuanSimMTK() {
        // The slot comes from the stored settings, not from the caller, so it must be read before
        // undoVirtualSimStatus runs.
        int slotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
        int ret = vsimmain.disableProcess(0, slotId);
        Log.i(TAG, "disable vsim, ret is " + ret);
        // A non-zero result is retried once a second for at most 180 retries, about three minutes.
        // After that the method returns without reporting the failure.
        int disableVsimTimeout = 180;//3min
        while (ret != 0 && disableVsimTimeout > 0) {
            SystemClock.sleep(1 * DateUtils.SECOND_IN_MILLIS);
            Log.w(TAG, "failed to disable vsim, retry...");
            ret = vsimmain.disableProcess(0, slotId);
            disableVsimTimeout--;
        }
    }

    /**
     * Persists the selected card as the active virtual SIM and saves what the disable path later
     * restores. That includes the current default APN id (only when it is not -1), whether this
     * app's mobile data was restricted, and the mobile-data and slot-empty flags.
     */
    private static void setEnableVirtualSimStatus(String imsi, int slotId) {
        MiuiSettings.VirtualSim.setVirtualSimImsi(VirtualSimApp.getInstance(), imsi);
        int isCall = PurchasedTrafficPackageList.getIsCall(imsi);
        // A card with isCall == 1 is stored as type 0, and every other value as type 1.
        MiuiSettings.VirtualSim.setVirtualSimType(VirtualSimApp.getInstance(), isCall == 1 ? 0 : 1);
        String iccId = SimInfoList.getIccId(imsi);
        // An empty ICCID from the card list leaves the previously stored ICCID unchanged.
        if (!TextUtils.isEmpty(iccId)) {
            MiuiSettings.VirtualSim.setVirtualSimIccId(VirtualSimApp.getInstance(), iccId);
        }
        CommonUtil.setThirdVsimAppName("");
        CommonUtil.setCloudSimImsi("");
        if (CommonUtil.isMiSim()) {
            CommonUtil.setEnableFrom("misim");
        } else {
            CommonUtil.setEnableFrom("miroaming");
        }

        int defaultApnId = new APNManager(VirtualSimApp.getInstance()).getDefaultApn(slotId);
        if (defaultApnId != -1) {
            UserPreferenceManager.saveCurrentDefaultApnId(VirtualSimApp.getInstance(), defaultApnId);
        }

        // The restriction on this package's mobile data is lifted only when present, and the saved
        // flag tells undoVirtualSimStatus to put it back.
        if (ExtraNetwork.isMobileRestrict(VirtualSimApp.getInstance(), VirtualSimApp.getInstance().getPackageName())) {
            ExtraNetwork.setMobileRestrict(VirtualSimApp.getInstance(), VirtualSimApp.getInstance().getPackageName(), false);
            UserPreferenceManager.saveMobileRestrict(true);
        }
        CommonUtil.saveSimInfoId(SimInfoList.getSimInfoId(imsi));

        UserPreferenceManager.setMobileDataFlag(VirtualSimApp.getInstance(), TelephonyManagerCompat.getDataEnabled());
        // getIMSI must return a non-null string here. The second slot is checked only on multi-SIM
        // devices.
        UserPreferenceManager.setSlot1EmptyFlag(VirtualSimApp.getInstance(), CommonUtil.getIMSI(0).isEmpty());
        if (TelephonyManager.getDefault().isMultiSimEnabled()) {
            UserPreferenceManager.setSlot2EmptyFlag(VirtualSimApp.getInstance(), CommonUtil.getIMSI(1).isEmpty());
        }
    }

    /**
     * Clears the stored IMSI, ICCID, type and supported network type, and resets the side flags.
     * Roaming is turned off only when the enable-roaming flag is set, and the mobile-data
     * restriction is reapplied only when setEnableVirtualSimStatus recorded lifting it, with each
     * flag deleted after use.
     */
    public static void undoVirtualSimStatus(int slotId) {
        MiuiSettings.VirtualSim.setVirtualSimImsi(VirtualSimApp.getInstance(), "");
        MiuiSettings.VirtualSim.setVirtualSimIccId(VirtualSimApp.getInstance(), "");
        MiuiSettings.VirtualSim.setVirtualSimType(VirtualSimApp.getInstance(), 0);
        MiuiSettings.VirtualSim.setSupportNetworkType(VirtualSimApp.getInstance(), "");
        CommonUtil.setThirdVsimAppName("");
        CommonUtil.setCloudSimImsi("");
        CommonUtil.setCheckSensitive(0);
        Log.i(TAG, "undoVirtualSimStatus, clean IMSI,ICCID and set SimType =-1 ");
        if (UserPreferenceManager.getEnableRoamingFlag(VirtualSimApp.getInstance())) {
            CommonUtil.setDataRoamingEnabled(false);
            UserPreferenceManager.deleteEnableRoamingFlag(VirtualSimApp.getInstance());
        }
        DisableVirtualSimPermission.setAPN(slotId);
        if (UserPreferenceManager.getMobileRestrict()) {
            ExtraNetwork.setMobileRestrict(VirtualSimApp.getInstance(), VirtualSimApp.getInstance().getPackageName(), true);
            UserPreferenceManager.deleteMobileRestrict();
        }
        UserPreferenceManager.saveIsTestCard(VirtualSimApp.getInstance(), false);
        CommonUtil.saveSimInfoId(-1L);
    }

    /**
     * Listeners tell phases apart by the status_change_type extra. This class sends
     * status_enabing, status_enable_completed, status_closing and status_close_completed.
     */
    public static void sendStatusChangeBroadCast(String status) {
        Intent intent = new Intent();
        intent.setAction("com.miui.virtualsim.action.STATUS_CHANGE");
        intent.putExtra("status_change_type", status);
        Log.i(TAG, "send status change : " + status);
        VirtualSimApp.getInstance().sendBroadcast(intent);
    }

    /**
     * Runs on the main thread. During an enable (status 0) it only sets the abort flag read by the
     * remote-UIM wait loop. In any other state it starts a separate disable for the stored slot
     * and IMSI, marked as disable type 1, which startService may still refuse in airplane mode.
     */
    class AuthStatusChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive " + intent);
            if ("com.miui.virtualsim.action.QCUIMSERVICE_DISABLE".equals(intent.getAction())) {
                if (MiuiSettings.VirtualSim.getVirtualSimStatus(VirtualSimApp.getInstance()) == 0) {
                    DISABLE_QCUIMVSIM = true;
                } else {
                    //disable vsim
                    int slotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
                    String imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
                    Log.i(TAG, "EnableService.startService in ACTION_QCUIMSERVICE_DISABLE");
                    CommonUtil.setDisableType(1);
                    startService(VirtualSimApp.getInstance(), imsi, slotId, false);
                }
            }
        }
    }

    /**
     * Writes the supported network type only for a non-empty type other than the four 4G-capable
     * values listed. For those values the stored setting is left as it was.
     */
    public void setPreferredNetworkType(String type) {
        if (!TextUtils.isEmpty(type) && !type.equals(SimInfo.NETWORK_TYPE_4G) && !type.equals(SimInfo.NETWORK_TYPE_2G_4G)
                && !type.equals(SimInfo.NETWORK_TYPE_2G_3G_4G) && !type.equals(SimInfo.NETWORK_TYPE_3G_4G)) {
            Log.i(TAG, "setSupportNetworkType " + type);
            MiuiSettings.VirtualSim.setSupportNetworkType(VirtualSimApp.getInstance(), type);
        }
    }

    /**
     * Builds but does not post the notification. A card enabled from MiSim opens XFRouterActivity
     * with MiSim icons, and any other card opens MainActivity. Request code 0 with
     * FLAG_UPDATE_CURRENT means repeated builds for the same target share and update one
     * PendingIntent. On O and later the channel id is the package name.
     */
    public static Notification buildStatusNotification(String title, String ticker, String message) {
        Context context = VirtualSimApp.getInstance();
        Intent intent = null;
        int smallIcon = 0;
        int largeIcon = 0;
        int smallIconBgColor = 0;
        if (CommonUtil.isEnableFromMiSim()) {
            intent = new Intent(context, XFRouterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            smallIcon = R.drawable.mm_noti_small_icon;
            largeIcon = R.drawable.mm_app_icon;
            smallIconBgColor = R.color.main_color;
        } else {
            intent = new Intent(context, MainActivity.class);
            smallIcon = R.drawable.noti_small_icon;
            largeIcon = R.drawable.icon;
            smallIconBgColor = R.color.noti_small_icon_bg;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = null;
        if (VersionManager.isOorLater()) {
            builder = new Notification.Builder(context, context.getPackageName());
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(smallIcon)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setTicker(ticker)
                .setContentText(message)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setColor(context.getResources().getColor(smallIconBgColor));

        Notification notification = builder.build();
        MiuiNotificationUtils.setCustomizedIcon(notification, true);
        MiuiNotificationUtils.setEnableFloat(notification, true);
        return notification;
    }

    /**
     * Cancels by id only, with a null tag, so it matches notifications posted with notify(id,
     * ...), such as the one in showCloseReasonNotification.
     */
    public static void cancelNotification(int id) {
        NotificationManager manager = (NotificationManager) VirtualSimApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    /**
     * No stored reason means nothing to do. "tz_failed" records a clear event and wipes the
     * authentication SIM data without notifying. Any other reason posts a notification, and the
     * reason is deleted afterwards in both cases.
     */
    public static void showCloseReason(String imsi) {
        String closeReason = UserPreferenceManager.getAutoCloseSimType(imsi);
        if (closeReason == null) {
            return;
        }

        if ("tz_failed".equals(closeReason)) {
            long simInfoId = SimInfoList.getSimInfoId(imsi);
            VirtualSimInfoSampler.getInstance().recordClearSimData(simInfoId, "tz_failed");
            UserPreferenceManager.clearAuthenticationSimData();
        } else {
            showCloseReasonNotification(imsi, closeReason);
        }
        UserPreferenceManager.deleteAutoCloseSimType(imsi);
    }

    public static void showCloseReasonNotification(String imsi, String type) {
        String content = "";
        int notifyId = VirtualSimConstants.NOTIFY_AUTO_CLOSE_SIM_REASON;
        boolean isMiSim = CommonUtil.isEnableFromMiSim();
        // Cards enabled from MiSim on D9-series devices get no close notification.
        if (isMiSim && CommonUtil.isD9Series()) return;
        String miSimName = VirtualSimApp.getInstance().getString(R.string.mm_app_name);
        String appName = VirtualSimApp.getInstance().getString(R.string.app_name);

        int smallIcon = 0;
        int largeIcon = 0;
        int smallIconBgColor = 0;
        if (isMiSim) {
            content = VirtualSimApp.getInstance().getString(R.string.mm_title_auto_close);
            smallIcon = R.drawable.mm_noti_small_icon;
            largeIcon = R.drawable.mm_app_icon;
            smallIconBgColor = R.color.main_color;
        } else {
            smallIcon = R.drawable.noti_small_icon;
            largeIcon = R.drawable.icon;
            smallIconBgColor = R.color.noti_small_icon_bg;

            // Picks the text from the close reason, with unknown reasons falling back to the
            // generic auto-close message. The switch below can still override it.
            switch (type) {
                case "logout_miaccount":
                    content = VirtualSimApp.getInstance().getString(R.string.close_sim_noti_message_logout);
                    break;
                case "refund_order":
                    content = VirtualSimApp.getInstance().getString(R.string.close_sim_noti_message_refund);
                    break;
                case "order_finished":
                    content = VirtualSimApp.getInstance().getString(R.string.close_sim_noti_message_expire);
                    break;
                default:
                    content = VirtualSimApp.getInstance().getString(R.string.title_auto_close);
                    break;
            }
        }

        // The four location-related reasons override the text from either branch and insert the
        // app's display name. Trace: "not_open_gps" on a non-MiSim card first gets
        // title_auto_close, then the GPS message with app_name inserted.
        switch (type) {
            case "in_sensitive_area":
                content = VirtualSimApp.getInstance().getString(R.string.public_in_sensitive_area_notification, isMiSim ? miSimName : appName);
                break;
            case "not_location_permission_granted":
                content = VirtualSimApp.getInstance().getString(R.string.public_no_location_permission_notification, isMiSim ? miSimName : appName);
                break;
            case "not_open_gps":
                content = VirtualSimApp.getInstance().getString(R.string.public_not_open_gps_location_notification, isMiSim ? miSimName : appName);
                break;
            case "open_mock_location":
                content = VirtualSimApp.getInstance().getString(R.string.public_open_mock_location_notification, isMiSim ? miSimName : appName);
                break;
        }
        Context context = VirtualSimApp.getInstance();
        Intent intent = null;
        // Chooses where tapping leads: the router for MiSim, MainActivity for logout or push,
        // MainActivity with the sensitive-area extras for location reasons, and the bills screen
        // for the order otherwise.
        if (isMiSim) {
            intent = new Intent(VirtualSimApp.getInstance(), XFRouterActivity.class);
        } else if ("logout_miaccount".equals(type) || "mipush".equals(type)) {
            intent = new Intent(VirtualSimApp.getInstance(), MainActivity.class);
        } else if ("in_sensitive_area".equals(type)
                || "not_location_permission_granted".equals(type)
                || "not_open_gps".equals(type)
                || "open_mock_location".equals(type)) {
            intent = new Intent(VirtualSimApp.getInstance(), MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("sensitive_area_match", true);
            intent.putExtra("sensitive_area_notifi", bundle);
            // A unique action makes this intent differ under Intent.filterEquals, which ignores
            // extras, so request code 0 with FLAG_UPDATE_CURRENT does not reuse an earlier
            // PendingIntent.
            intent.setAction("time" + System.currentTimeMillis());
            notifyId = VirtualSimConstants.NOTIFY_SENSITIVE_AREA_CHECK;
        } else {
            intent = new Intent(VirtualSimApp.getInstance(), BillsInfoActivity.class);
            intent.putExtra("order_type", 1);
            intent.putExtra("simInfoId", PurchasedTrafficPackageList.getSimInfoIdByImsi(imsi));
        }
        Notification.Builder builder = null;
        if (VersionManager.isOorLater()) {
            builder = new Notification.Builder(context, context.getPackageName());
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle(context.getString(isMiSim ? R.string.mm_app_name : R.string.app_name))
                .setContentText(content)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setColor(context.getResources().getColor(smallIconBgColor));

        // Location-related notifications are ongoing, so the user cannot swipe them away, and they
        // use the sensitive-area id rather than the auto-close id.
        if ("in_sensitive_area".equals(type)
                || "not_location_permission_granted".equals(type)
                || "not_open_gps".equals(type)
                || "open_mock_location".equals(type)) {
            builder.setOngoing(true);
        }
        Notification notification = builder.build();
        // Replaces all defaults with the sound flag, so the notification plays the default sound
        // without default vibration or lights.
        notification.defaults = Notification.DEFAULT_SOUND;
        MiuiNotificationUtils.setEnableFloat(notification, true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifyId, notification);
    }

    /**
     * RECEIVER_NOT_EXPORTED, or before T the app's own signature permission, keeps other apps from
     * sending QCUIMSERVICE_DISABLE to this receiver.
     */
    private void registerAuthStatusChangeReceiver() {
        // Kept in the field so onDestroy can unregister the same instance.
        mAuthStatusChangeReceiver = new AuthStatusChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.miui.virtualsim.action.QCUIMSERVICE_DISABLE");
        if (VersionManager.isAtLeastT()) {
            registerReceiver(mAuthStatusChangeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mAuthStatusChangeReceiver, intentFilter, getPackageName() + ".permission.INTERNAL_BROADCAST", null);
        }
    }

    /**
     * Does nothing without READ_PHONE_STATE. The listener is created and attached on the main
     * looper because a PhoneStateListener built with no arguments binds to the current thread's
     * looper, and the pool threads calling this are given none here. A slot's listener is created
     * once and reused on later registrations.
     */
    public void registerPhoneStateListener(int slotId) {
        if (!RuntimePermissionsUtil.hasReadPhoneStatePermission()) {
            Log.w(TAG, "registerPhoneStateListener fail ,have not READ_PHONE_STATE permission");
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            TelephonyManager tm = TelephonyManager.getDefault();
            if (mPhoneStateListeners[slotId] == null) {
                mPhoneStateListeners[slotId] = new PhoneStateListener() {
                    @Override
                    public void onServiceStateChanged(ServiceState serviceState) {
                        boolean isVirtualSimEnabled = CommonUtil.isVsimEnableInModem();
                        Log.i(TAG, "onServiceStateChanged, VoiceRegState is " + serviceState.getState() +
                                ", DataRegState is " + ServiceStateCompat.getDataRegState(serviceState) +
                                ", isVirtualSimEnabled is " + isVirtualSimEnabled);
                        // Success needs both the modem's virtual SIM flag and service on the voice
                        // or the data registration. Either one alone sets isVSIMEnabled.
                        if (isVirtualSimEnabled && ((serviceState.getState() == ServiceState.STATE_IN_SERVICE) ||
                                ServiceStateCompat.getDataRegState(serviceState) == ServiceState.STATE_IN_SERVICE)) {
                            Log.i(TAG, "vsim enable success");
                            isVSIMEnabled = true;
                        }
                    }
                };
            }
            Log.i(TAG, "registerPhoneStateListener to slot " + slotId);
            tm.listenForSlot(slotId, mPhoneStateListeners[slotId], PhoneStateListener.LISTEN_SERVICE_STATE);
        });
    }

    /**
     * Stops service-state callbacks but keeps the instance in the array for the next registration.
     * It runs directly on the caller's thread, unlike registration, which is posted.
     */
    public void unregisterPhoneStateListener(int slotId) {
        if (mPhoneStateListeners[slotId] != null) {
            Log.i(TAG, "unregisterPhoneStateListener to slot " + slotId);
            TelephonyManager.getDefault().listenForSlot(slotId, mPhoneStateListeners[slotId], PhoneStateListener.LISTEN_NONE);
        }
    }
}
