/*
 * Singleton controller that applies for a virtual SIM, switches it on or off in the system
 * settings, and recycles it when it goes unused. Enabling runs a chain of guards: account status,
 * airplane mode, network, another virtual SIM already on, root, and slot choice. On failure most
 * guards show a dialog when a live activity is given, or a toast otherwise, and post a failed
 * SIM_INFO_EVENT_CODE event. When the guards pass, ApplySimMgr fetches SIM info, and
 * applySimSettings writes IMSI, MiSim id and slot to MiuiSettings before starting EnableService.
 * Recycling compares traffic and elapsed time against server config kept in MmSettings. The fields
 * dialog, virtualSimDialog and errorListener are shared by all prompt and progress paths.
 */
package com.miui.mimobile.control;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MiuiSettings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.miui.common.request.Request;
import com.miui.common.thread.ThreadUtils;
import com.miui.common.utils.ToastUtils;
import com.miui.flow.entry.XFRouterActivity;
import com.miui.flow.util.FlowUtils;
import com.miui.mimobile.model.MmAccountStatusInfo;
import com.miui.mimobile.service.OnePointService;
import com.miui.mimobile.service.ZeroPointService;
import com.miui.mimobile.ui.MmDialogActivity;
import com.miui.mimobile.utils.ApiUrls;
import com.miui.mimobile.utils.DateUtils;
import com.miui.mimobile.utils.ImsiPrefs;
import com.miui.mimobile.utils.LogUtils;
import com.miui.mimobile.utils.MmConstants;
import com.miui.mimobile.utils.MmSettings;
import com.miui.mimobile.utils.RootUtil;
import com.miui.mimobile.utils.SlotNames;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.secretcode.SecretCodeSender;
import com.miui.virtualsim.datastatistic.DataStatisticMgr;
import com.miui.virtualsim.model.SimInfo;
import com.miui.virtualsim.quality.VirtualSimInfoSampler;
import com.miui.virtualsim.service.EnableService;
import com.miui.virtualsim.utils.TrustedTimeUtils;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.PermissionUtils;
import com.miui.virtualsim.view.AnimDialog;
import com.miui.virtualsim.view.DualCardPhoneDialog;
import com.miui.virtualsim.view.SingleCardPhoneDialog;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import miui.telephony.SubscriptionManager;
import miui.telephony.TelephonyManager;

import miuix.appcompat.app.AlertDialog;

import org.json.JSONObject;

public class MmSimManager {
    private static final String TAG = LogUtils.connectTag(MmSimManager.class);

    /**
     * Keys for MmSettings secure values. The enable and active times are trusted-time milliseconds
     * read by checkRecycle. The last four come from saveRecycleConfig. deleteSimInfo resets all
     * six.
     */
    private static final String PREF_ENABLE_TIME = "com.miui.mimobile.pref.sim.enableTime";
    private static final String PREF_ACTIVE_TIME = "com.miui.mimobile.pref.sim.activeTime";
    private static final String PREF_RECYCLE_PERIOD = "com.miui.mimobile.pref.sim.recyclePeriod";
    private static final String PREF_RECYCLE_CALLBACK = "com.miui.mimobile.pref.sim.recycleCallback";
    private static final String PREF_THRESHOLD = "com.miui.mimobile.pref.sim.threshold";
    private static final String PREF_FLOW_FINISH_THRESHOLD = "com.miui.mimobile.pref.sim.flowFinishThreshold";

    /**
     * Event code of the EventBus RequestEvents posted here. A result of 0 means SIM info was
     * applied; MmConstants.ServerCode.ENABLE_FAILED means an enable attempt stopped.
     */
    public static final int SIM_INFO_EVENT_CODE = "com.miui.mimobile.eventcode.sim.simInfo".hashCode();

    /**
     * Last prompt built by most show*Dialog helpers; each one overwrites it. dismissEnableDialog
     * closes it and sets it to null.
     */
    private Dialog dialog;
    /**
     * Progress dialog shown while enabling or disabling. showSimSelectDialog won't open a second
     * one while this one is showing, and dismissSimDialog clears it.
     */
    private AnimDialog virtualSimDialog;
    // set by the home screen before an enable or disable: whether the progress dialog is wanted
    private boolean showAnimDialog = true;
    /**
     * 虚拟卡卡槽
     */
    private int selectedSlot;

    /**
     * Optional caller callback told when an attempt ends without success. It receives -1 when a
     * prompt is dismissed and ENABLE_FAILED otherwise. It may stay null, and every use checks for
     * that.
     */
    Request.ErrorListener errorListener;

    /**
     * Class initialization of Holder creates INSTANCE once, on the first getInstance call, without
     * explicit locking.
     */
    private static class Holder {
        static final MmSimManager INSTANCE = new MmSimManager();
    }

    public static MmSimManager getInstance() {
        return MmSimManager.Holder.INSTANCE;
    }

    /**
     * false turns showSimSelectDialog(activity, true) into a no-op, so no progress dialog appears.
     * Because the manager is a singleton, the setting lasts until it is changed again.
     */
    public void setShowAnimDialog(boolean showAnimDialog) {
        this.showAnimDialog = showAnimDialog;
    }

    private MmSimManager() {
    }

    /**
     * True only when account status has loaded, allows enabling, and ApplySimMgr already holds SIM
     * info. A null status counts as not allowed.
     */
    public boolean canEnableSim() {
        MmAccountStatusInfo statusInfo = MmAccountMgr.getInstance().getStatusInfo();
        return statusInfo != null && statusInfo.canEnable() && getSimInfo() != null;
    }

    /**
     * MiSim counts as active only when the setting says enabled and the MiSim id is 0, the id that
     * applySimSettings writes on enable.
     */
    public boolean isMiSimActive() {
        return MiuiSettings.VirtualSim.isMiSimEnabled(VirtualSimApp.getInstance())
                && MiuiSettings.VirtualSim.getMiSimId(VirtualSimApp.getInstance()) == 0;
    }

    /**
     * True for any virtual SIM; combined with isMiSimActive to detect that a different one is
     * occupying the feature.
     */
    public boolean isVirtualSimEnabled() {
        return MiuiSettings.VirtualSim.isVirtualSimEnabled(VirtualSimApp.getInstance());
    }

    public String getImsi() {
        return ApplySimMgr.getInstance().getCurrentImsi();
    }

    public SimInfo getSimInfo() {
        return ApplySimMgr.getInstance().getCurrentSimInfo();
    }

    public boolean isSimApplied() {
        return ApplySimMgr.getInstance().hasSimInfo();
    }

    /**
     * Same status check as canEnableSim, but without requiring stored SIM info. Used to decide
     * whether enabling may start at all.
     */
    public boolean canEnableAccount() {
        MmAccountStatusInfo statusInfo = MmAccountMgr.getInstance().getStatusInfo();
        return statusInfo != null && statusInfo.canEnable();
    }

    /**
     * With checked false, no guard runs and only SIM info is applied for; nothing is switched on.
     */
    public void enableSim(Activity activity) {
        enableSimChecked(activity, false);
    }

    /**
     * checked true means the caller wants the SIM switched on after applying. The guards then run
     * in order, and the first one that stops ends the call. With checked false, none run and
     * slotId stays -1.
     */
    public void enableSimChecked(final Activity activity, final boolean checked) {
        int slotId = -1;
        if (checked) {
            if (!canEnableAccount()) {
                if (isActivityAlive(activity)) {
                    enableSimDefault(activity);
                } else {
                    ToastUtils.show(R.string.mm_dialog_error_message, Toast.LENGTH_LONG);
                }
                EventBus.getDefault().post(new EventRequestMgr.RequestEvent(SIM_INFO_EVENT_CODE, MmConstants.ServerCode.ENABLE_FAILED, null, null));
                return;
            }
            // In the dialog branch no failure event is posted here. The dialog's cancel posts it,
            // and confirm retries once airplane mode is off.
            if (NetworkUtils2.isAirplaneModeOn(VirtualSimApp.getInstance())) {
                if (isActivityAlive(activity)) {
                    // 飞行模式
                    showAirModeDialog(activity, true);
                } else {
                    ToastUtils.show(R.string.disable_air_mode_dailog_title, Toast.LENGTH_LONG);
                    EventBus.getDefault().post(new EventRequestMgr.RequestEvent(SIM_INFO_EVENT_CODE, MmConstants.ServerCode.ENABLE_FAILED, null, null));
                }
                return;
            }

            if (!NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())) {
                if (isActivityAlive(activity)) {
                    showNoNetworkDialog(activity);
                } else {
                    ToastUtils.show(R.string.mm_dialog_noNetwork_message, Toast.LENGTH_LONG);
                }
                EventBus.getDefault().post(new EventRequestMgr.RequestEvent(SIM_INFO_EVENT_CODE, MmConstants.ServerCode.ENABLE_FAILED, null, null));
                return;
            }

            // A different virtual SIM is on. The dialog offered depends on which one: the cloud
            // SIM, the flow feature, or a generic virtual SIM.
            if (getInstance().isVirtualSimEnabled() && !isMiSimActive()) {
                if (isActivityAlive(activity)) {
                    if (NetworkUtils2.isCloudSimEnabled()) {
                        showDisableOtherSimDialog(activity);
                    } else if (FlowUtils.isMiFlowEnabled()) {
                        // 米流量已启用
                        showDisableMisimDialog(activity, ImsiPrefs.getIccid());
                    } else {
                        showDisableVirtualSimDialog(activity);
                    }
                } else {
                    ToastUtils.show(R.string.mm_disable_virtualsim_content, Toast.LENGTH_LONG);
                }
                EventBus.getDefault().post(new EventRequestMgr.RequestEvent(SIM_INFO_EVENT_CODE, MmConstants.ServerCode.ENABLE_FAILED, null, null));
                return;
            }

            // Root only gets a toast, even when a live activity exists.
            if (RootUtil.isDeviceRooted()) {
                ToastUtils.show(R.string.mm_dialog_error_root, Toast.LENGTH_LONG);
                EventBus.getDefault().post(new EventRequestMgr.RequestEvent(SIM_INFO_EVENT_CODE, MmConstants.ServerCode.ENABLE_FAILED, null, null));
                return;
            }

            // INVALID_SLOT_ID means no slot could be picked automatically, so the user chooses.
            // Confirming the slot dialog continues through enableSimForSlot or enableCloudCardSim.
            slotId = NetworkUtils2.getAvailableSlotId();
            if (slotId == SubscriptionManager.INVALID_SLOT_ID) {
                if (isActivityAlive(activity)) {
                    // 卡槽选择
                    showChooseSlotDialog(activity, checked);
                } else {
                    ToastUtils.show(R.string.mm_enable_dialog_title, Toast.LENGTH_LONG);
                    EventBus.getDefault().post(new EventRequestMgr.RequestEvent(SIM_INFO_EVENT_CODE, MmConstants.ServerCode.ENABLE_FAILED, null, null));
                }
                return;
            }
        }
        enableSimForSlot(activity, checked, slotId);
    }

    /**
     * Applies for SIM info asynchronously. On success it stores the enable time, posts code 0,
     * switches the SIM on only when checked, schedules the one-point job and starts recycling. On
     * error it posts ENABLE_FAILED with the server message. When checked, it also closes the
     * progress dialog and tells the user.
     */
    public void enableSimForSlot(final Activity activity, final boolean checked, final int slot) {
        // The progress dialog opens before the request so it covers the wait. showSimSelectDialog
        // returns early if showAnimDialog is off or a dialog is already up.
        if (checked && isActivityAlive(activity)) {
            showSimSelectDialog(activity, true);
        }

        ApplySimMgr.getInstance().applySim(new ApplySimMgr.ResponseListener() {

            @Override
            public void onSuccess() {
                MmSimManager.getInstance().saveEnableTime();
                EventBus.getDefault().post(new EventRequestMgr.RequestEvent(SIM_INFO_EVENT_CODE, 0, null, null));
                if (checked) {
                    // getImsi is read inside the callback, after the apply has finished, not when
                    // the request was sent.
                    enableCloudCardSim(activity, getImsi(), slot);
                }
                startOnePointService();
                MmRecycleMgr.getInstance().startRecycle(true);
            }

            @Override
            public void onError(int code, String msg) {
                EventBus.getDefault().post(new EventRequestMgr.RequestEvent(SIM_INFO_EVENT_CODE, MmConstants.ServerCode.ENABLE_FAILED, msg, null));
                if (checked) {
                    if (isActivityAlive(activity)) {
                        showSimSelectDialog(activity, false);
                    }
                    // A leaked-card error gets its own dialog or toast and, unlike other errors,
                    // doesn't call errorListener.
                    if (code == MmConstants.ServerCode.LEAK_SIM_CARD) {
                        if (isActivityAlive(activity)) {
                            showLeakSimDialog(activity);
                        } else {
                            ToastUtils.show(R.string.mm_dialog_leakSimCard, Toast.LENGTH_LONG);
                        }
                    } else if (isActivityAlive(activity)) {
                        showEnableFailedDialog(activity, msg);
                        if (errorListener != null) {
                            errorListener.onError(MmConstants.ServerCode.ENABLE_FAILED, null);
                        }
                    } else if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.show(msg, Toast.LENGTH_LONG);
                    } else {
                        ToastUtils.show(R.string.mm_dialog_error_message, Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * Background entry. It returns when MiSim is already active or canEnableSim is already true.
     * Otherwise it applies for SIM info with no activity and checked false, so no guard, dialog or
     * switching happens.
     */
    public void tryAutoEnable() {
        if (getInstance().isMiSimActive()) {
            return;
        }
        if (getInstance().canEnableSim()) {
            return;
        }
        enableSimChecked(null, false);
    }

    public void startEnable(Activity activity) {
        startEnableChecked(activity, true);
    }

    /**
     * Switches an applied SIM on (checked true) or off (checked false). It needs a stored IMSI; an
     * empty one returns silently. Airplane mode is checked in both directions, and disabling skips
     * every later guard. Enabling runs checkRecycle first, which may clear the SIM. If it does,
     * the call falls back to enableSimChecked to apply for a new one.
     */
    public void startEnableChecked(Activity activity, boolean checked) {
        String imsi = getImsi();
        if (TextUtils.isEmpty(imsi)) {
            return;
        }

        if (NetworkUtils2.isAirplaneModeOn(VirtualSimApp.getInstance())) {
            if (isActivityAlive(activity)) {
                // 飞行模式
                showAirModeDialog(activity, checked);
            } else {
                // Without an activity, errorListener is told as well as the toast and event.
                if (errorListener != null) {
                    errorListener.onError(MmConstants.ServerCode.ENABLE_FAILED, null);
                }
                ToastUtils.show(R.string.disable_air_mode_dailog_title, Toast.LENGTH_LONG);
                EventBus.getDefault().post(new EventRequestMgr.RequestEvent(SIM_INFO_EVENT_CODE, MmConstants.ServerCode.ENABLE_FAILED, null, null));
            }
            return;
        }

        // 禁用虚拟sim卡
        if (!checked) {
            if (isActivityAlive(activity)) {
                showSimSelectDialogForSource("misim", activity);
            }
            // Disabling reuses the slot stored in settings, not a newly chosen one.
            applySimSettings(activity, imsi, MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance()), checked);
            return;
        }

        if (!canEnableAccount()) {
            if (isActivityAlive(activity)) {
                enableSimDefault(activity);
            } else {
                ToastUtils.show(R.string.mm_dialog_error_message, Toast.LENGTH_LONG);
            }
            EventBus.getDefault().post(new EventRequestMgr.RequestEvent(SIM_INFO_EVENT_CODE, MmConstants.ServerCode.ENABLE_FAILED, null, null));
            return;
        }
        if (getInstance().isVirtualSimEnabled() && !isMiSimActive()) {
            if (isActivityAlive(activity)) {
                if (NetworkUtils2.isCloudSimEnabled()) {
                    showDisableOtherSimDialog(activity);
                } else if (FlowUtils.isMiFlowEnabled()) {
                    // 米流量已启用
                    showDisableMisimDialog(activity, ImsiPrefs.getIccid());
                } else {
                    showDisableVirtualSimDialog(activity);
                }
            } else {
                ToastUtils.show(R.string.mm_disable_virtualsim_content, Toast.LENGTH_LONG);
            }
            EventBus.getDefault().post(new EventRequestMgr.RequestEvent(SIM_INFO_EVENT_CODE, MmConstants.ServerCode.ENABLE_FAILED, null, null));
            return;
        }

        // Must run before the IMSI is read again below, because a recycle ends in deleteSimInfo,
        // which clears the saved SIM.
        checkRecycle();

        // 检查回收后是否还有sim信息
        final String normalImsi = getImsi();
        // Reached after a recycle. enableSimChecked with checked true then applies for fresh SIM
        // info and enables it.
        if (TextUtils.isEmpty(normalImsi)) {
            enableSimChecked(activity, checked);
            return;
        }

        if (RootUtil.isDeviceRooted()) {
            ToastUtils.show(R.string.mm_dialog_error_root, Toast.LENGTH_LONG);
            EventBus.getDefault().post(new EventRequestMgr.RequestEvent(SIM_INFO_EVENT_CODE, MmConstants.ServerCode.ENABLE_FAILED, null, null));
            return;
        }

        int slotId = NetworkUtils2.getAvailableSlotId();
        if (slotId == SubscriptionManager.INVALID_SLOT_ID) {
            if (isActivityAlive(activity)) {
                showChooseSlotDialog(activity, true);
            } else {
                ToastUtils.show(R.string.mm_enable_dialog_title, Toast.LENGTH_LONG);
                EventBus.getDefault().post(new EventRequestMgr.RequestEvent(SIM_INFO_EVENT_CODE, MmConstants.ServerCode.ENABLE_FAILED, null, null));
            }
        } else {
            enableCloudCardSim(activity, normalImsi, slotId);
        }
    }

    /**
     * Last step before the settings are written. When the account's cloud card switch is nonzero
     * and neither the normal nor the cloud card network is up, only the server-supplied toast
     * appears and nothing is enabled or posted. A switch value of 0 skips this check.
     */
    private void enableCloudCardSim(Activity activity, String imsi, int slot) {
        MmAccountStatusInfo statusInfo = MmAccountMgr.getInstance().getStatusInfo();
        if (statusInfo != null && statusInfo.getCloudCardSwitch() != 0
                && !NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance()) && !NetworkUtils2.isCloudCardNetworkAvailable()) {
            ToastUtils.show(statusInfo.getCloudCardSimConnectNetworkToast(), Toast.LENGTH_LONG);
            Log.i(TAG, "don't have network, can't enable cloudsim");
            return;
        }
        if (isActivityAlive(activity)) {
            showSimSelectDialog(activity, true);
        }
        applySimSettings(activity, imsi, slot, true);
    }

    /**
     * Writes the system virtual SIM settings, then hands the work to EnableService. Enabling
     * stores the IMSI, MiSim id 0 (the value isMiSimActive tests) and the slot, clears a leftover
     * rebooting flag and sets enable reason 0. Disabling blanks the stored IMSI and sets disable
     * reason 0. In both cases the settings are written before the service starts.
     */
    private void applySimSettings(Activity activity, String imsi, int virtualSlot, boolean enabled) {
        if (enabled) {
            if (activity != null) {
                // Location permission is requested only when an activity exists; the result is not
                // awaited.
                PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
            }

            if (UserPreferenceManager.getRebootingFlag(VirtualSimApp.getInstance())) {
                UserPreferenceManager.deletetRebootingFlag(VirtualSimApp.getInstance());
            }
            MiuiSettings.VirtualSim.setMiSimImsi(VirtualSimApp.getInstance(), imsi);
            MiuiSettings.VirtualSim.setMiSimId(VirtualSimApp.getInstance(), 0);
            MiuiSettings.VirtualSim.setVirtualSimSlotId(VirtualSimApp.getInstance(), virtualSlot);

            NetworkUtils2.setEnableReason(0);
            EnableService.startService(VirtualSimApp.getInstance(), imsi, virtualSlot, true);
        } else {
            MiuiSettings.VirtualSim.setMiSimImsi(VirtualSimApp.getInstance(), "");
            NetworkUtils2.setDisableReason(0);
            EnableService.startService(VirtualSimApp.getInstance(), imsi, virtualSlot, false);
        }
    }

    /**
     * Dialogs are built only when this holds; callers otherwise fall back to toasts.
     */
    private boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    /**
     * checked selects the enable or disable wording. setCancelable(false) forces a choice between
     * the two buttons.
     */
    public void showAirModeDialog(Activity activity, boolean checked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.disable_air_mode_dailog_title);
        builder.setMessage(checked ?
                R.string.mm_disable_air_mode_enable_misim_dailog_description : R.string.mm_disable_air_mode_disable_misim_dailog_description);
        builder.setNegativeButton(R.string.cancel, this::onAirModeCancel);
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> onAirModeConfirm(checked, activity, dialog, which));
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Cancelling reports the failure to both errorListener and the event bus.
     */
    private void onAirModeCancel(DialogInterface dialog, int which) {
        if (errorListener != null) {
            errorListener.onError(MmConstants.ServerCode.ENABLE_FAILED, null);
        }
        EventBus.getDefault().post(new EventRequestMgr.RequestEvent(SIM_INFO_EVENT_CODE, MmConstants.ServerCode.ENABLE_FAILED, null, null));
    }
    /**
     * After SecretCodeSender.send, delayedEnable runs 500 ms later via ThreadUtils and reads the
     * airplane mode state again.
     */
    private void onAirModeConfirm(boolean checked, Activity activity, DialogInterface dialog, int which) {
        SecretCodeSender.send();
        ThreadUtils.postDelayed(() -> delayedEnable(checked, activity), 500);
    }

    /**
     * If airplane mode is now off, an enable that lacks account status or SIM info restarts
     * through enableSimChecked. Otherwise startEnableChecked is retried in the same direction. If
     * airplane mode is still on, the failure is reported just as a cancel would report it.
     */
    private void delayedEnable(boolean checked, Activity activity) {
        if (!NetworkUtils2.isAirplaneModeOn(VirtualSimApp.getInstance())) {
            if (checked && !canEnableSim()) {
                enableSimChecked(activity, checked);
            } else {
                startEnableChecked(activity, checked);
            }
        } else {
            if (errorListener != null) {
                errorListener.onError(MmConstants.ServerCode.ENABLE_FAILED, null);
            }
            EventBus.getDefault().post(new EventRequestMgr.RequestEvent(SIM_INFO_EVENT_CODE, MmConstants.ServerCode.ENABLE_FAILED, null, null));
        }
    }

    public void enableSimDefault(Activity activity) {
        showEnableFailedDialog(activity, null);
    }

    /**
     * A null or empty msg falls back to the generic error text.
     */
    public void showEnableFailedDialog(Activity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.mm_action_enable_failed);
        if (TextUtils.isEmpty(msg)) {
            builder.setMessage(R.string.mm_dialog_error_message);
        } else {
            builder.setMessage(msg);
        }
        builder.setNegativeButton(R.string.i_got_it, null);
        dialog = builder.create();
        dialog.show();
    }

    public void showLeakSimDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.mm_action_enable_failed);
        builder.setMessage(R.string.mm_dialog_leakSimCard);
        builder.setNegativeButton(R.string.i_got_it, null);
        dialog = builder.create();
        dialog.show();
    }

    public void showNoNetworkDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.mm_dialog_noNetwork_title);
        builder.setMessage(R.string.mm_dialog_noNetwork_message);
        builder.setNegativeButton(R.string.i_got_it, null);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Pre-selects SlotNames.getDefaultSlot and offers slots 0 and 1. The choice is kept in
     * selectedSlot until confirm. The title uses an inflated custom view.
     */
    private void showChooseSlotDialog(Activity activity, boolean checked) {
        selectedSlot = SlotNames.getDefaultSlot();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogTitleView = inflater.inflate(R.layout.choose_slotid_dialog_title_view, null);
        TextView dialogMessage = (TextView) dialogTitleView.findViewById(R.id.choose_slotid_dialog_message);
        dialogMessage.setText(R.string.mm_enable_dialog_title);
        builder.setCustomTitle(dialogTitleView);

        builder.setSingleChoiceItems(new CharSequence[]{SlotNames.getSlotName(0), SlotNames.getSlotName(1)},
                selectedSlot, this::onSlotSelected);

        // Html.fromHtml lets the button string carry markup.
        builder.setPositiveButton(Html.fromHtml(activity.getString(R.string.mm_enable_dialog_btn_ok)),
                (dialog, which) -> onSlotConfirm(activity, checked, dialog, which));
        builder.setNegativeButton(R.string.mm_enable_dialog_btn_cancel, this::onSlotCancel);

        // The dismiss listener also fires when confirm or cancel closes the dialog, so every way
        // out sends errorListener code -1.
        builder.setOnDismissListener(this::onSlotDismiss);

        dialog = builder.create();
        dialog.show();
    }

    private void onSlotSelected(DialogInterface dialog, int which) {
        selectedSlot = which;
    }
    /**
     * Without enough to enable, this applies for SIM info and then enables in the chosen slot.
     * Otherwise it enables directly with the stored IMSI.
     */
    private void onSlotConfirm(Activity activity, boolean checked, DialogInterface dialog, int which) {
        dismissEnableDialog();
        if (!canEnableSim()) {
            enableSimForSlot(activity, checked, selectedSlot);
        } else {
            enableCloudCardSim(activity, getImsi(), selectedSlot);
        }
    }

    /**
     * Cancelling posts the failure event and clears the dialog field.
     */
    private void onSlotCancel(DialogInterface dialog, int which) {
        EventBus.getDefault().post(new EventRequestMgr.RequestEvent(SIM_INFO_EVENT_CODE, MmConstants.ServerCode.ENABLE_FAILED, null, null));
        dismissEnableDialog();
    }

    private void onSlotDismiss(DialogInterface dialog) {
        if (errorListener != null) {
            // 手动点击取消弹框不在逻辑中处理，直接让前端取消开启入口的进度框
            errorListener.onError(-1, null);
        }
    }

    /**
     * This dialog isn't stored in the dialog field, so dismissEnableDialog and dismissAllDialogs
     * don't close it.
     */
    private void showDisableOtherSimDialog(Activity activity) {
        String disableOtherSim = VirtualSimApp.getInstance().getResources()
                .getString(R.string.enable_virtualsim_when_other_eanbled_title);
        String disableOtherSimMessage = VirtualSimApp.getInstance().getResources()
                .getString(R.string.enable_virtualsim_when_other_eanbled_content);

        new AlertDialog.Builder(activity)
                .setTitle(disableOtherSim)
                .setMessage(disableOtherSimMessage)
                .setPositiveButton(VirtualSimApp.getInstance().getResources().getString(R.string.disable_cloudsim_dialog),
                        (dialog, which) -> openCloudSim(activity, dialog, which))
                .setNegativeButton(VirtualSimApp.getInstance().getResources().getString(R.string.cancel),
                        (dialog, which) -> cancelDialog(dialog, which))
                .create()
                .show();
    }

    /**
     * Opens the cloud SIM app's screen with an account id derived from the roaming account name.
     * It does nothing when that app isn't installed, and a failed start is only logged.
     */
    private static void openCloudSim(Activity activity, DialogInterface dialog, int which) {
        if (NetworkUtils2.isCloudSimAppInstalled()) {
            try {
                Intent intent = new Intent("com.xiaomi.mimobile.cloudsim.CLOUD_SIM");
                intent.setPackage("com.xiaomi.mimobile.cloudsim");
                String iccid = VirtualSimAccountManager.getInstance().getRoamingAccountName();
                intent.putExtra("accountId", NetworkUtils2.getAccountId(VirtualSimApp.getInstance(), iccid));
                intent.putExtra("launchfrom", "VirtualSim");
                intent.putExtra("target", "CloudSim");
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    /**
     * Both cancel and dismiss are called, so the dialog's cancel and dismiss listeners both get
     * the chance to run.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
        dialog.dismiss();
    }

    /**
     * The message is formatted with the flow app name twice and the given ICCID. The positive
     * button turns the flow feature off and shows progress; the negative button only closes.
     */
    private void showDisableMisimDialog(final Activity activity, final String iccId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.mm_disable_misim_title);

        String appName = FlowUtils.getAppName();
        builder.setMessage(activity.getString(R.string.mm_disable_misim_content, appName, iccId, appName));

        // Two dismiss listeners are set. The builder keeps onMisimCancel, the later one, and it
        // calls onMisimDismiss itself.
        builder.setOnDismissListener(this::onMisimDismiss);

        builder.setPositiveButton(R.string.mm_disable_virtualsim_close, (dialog, which) -> onMisimClose(activity, dialog, which));
        builder.setNegativeButton(R.string.mm_cancel, null);
        builder.setOnDismissListener(this::onMisimCancel);

        dialog = builder.create();
        dialog.show();
    }

    private void onMisimDismiss(DialogInterface dialog) {
        dismissEnableDialog();
    }

    /**
     * The progress dialog is shown before the flow feature is disabled, so it covers the switch.
     */
    private void onMisimClose(Activity activity, DialogInterface dialog, int which) {
        // 关闭米流量，打开关闭虚拟流量
        showSimSelectDialogForSource("miroaming", activity);
        FlowUtils.disableMiFlow(activity);
    }

    /**
     * Runs on every dismissal, including after the close button. It clears the dialog field and
     * sends errorListener -1.
     */
    private void onMisimCancel(DialogInterface dialog) {
        onMisimDismiss(dialog);
        if (errorListener != null) {
            // 手动点击取消弹框不在逻辑中处理，直接让前端取消开启入口的进度框
            errorListener.onError(-1, null);
        }
    }

    /**
     * Asks the user to switch off a generic virtual SIM before MiSim can be enabled.
     */
    private void showDisableVirtualSimDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.mm_disable_virtualsim_title);
        builder.setMessage(R.string.mm_disable_virtualsim_content);

        builder.setPositiveButton(R.string.mm_disable_virtualsim_close, (dialog, which) -> onVirtualSimClose(activity, dialog, which));
        builder.setNegativeButton(R.string.mm_cancel, this::cancelCurrentDialog);
        builder.setOnDismissListener(this::onVirtualSimDismiss);

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Disables the current virtual SIM using the IMSI and slot read from settings, through
     * applySimSettings with enabled false.
     */
    private void onVirtualSimClose(Activity activity, DialogInterface dialog, int which) {
        if (isActivityAlive(activity)) {
            showSimSelectDialogForSource("miroaming", activity);
        }
        applySimSettings(activity, MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance()),
                MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance()), false);
    }

    /**
     * Cancels through the field, which showDisableVirtualSimDialog set to this same dialog.
     */
    private void cancelCurrentDialog(DialogInterface dialog, int which) {
        MmSimManager.this.dialog.cancel();
    }

    /**
     * Also fires after the close button dismisses the dialog, so errorListener gets ENABLE_FAILED
     * in that case too.
     */
    private void onVirtualSimDismiss(DialogInterface dialog) {
        if (errorListener != null) {
            errorListener.onError(MmConstants.ServerCode.ENABLE_FAILED, null);
        }
    }

    /**
     * selected true opens the progress dialog unless showAnimDialog is off or one is already up.
     * The dual or single card variant follows isMultiSimEnabled, and a slot counts as empty when
     * its ICCID is empty. The single-card variant always marks slot 2 empty. selected false closes
     * the dialog.
     */
    public void showSimSelectDialog(final Activity activity, boolean selected) {
        if (selected) {
            if (!showAnimDialog || isSimDialogShowing()) {
                return;
            }
            if (TelephonyManager.getDefault().isMultiSimEnabled()) {
                virtualSimDialog = new DualCardPhoneDialog(activity, true, "misim");
                String iccid1 = NetworkUtils2.getIccid(0);
                String iccid2 = NetworkUtils2.getIccid(1);
                virtualSimDialog.setSlotEmpty(iccid1.isEmpty(), iccid2.isEmpty());
            } else {
                String iccid1 = NetworkUtils2.getIccid(0);
                virtualSimDialog = new SingleCardPhoneDialog(activity, true, "misim");
                virtualSimDialog.setSlotEmpty(iccid1.isEmpty(), true);
            }
            virtualSimDialog.show();
        } else {
            dismissSimDialog();
        }
    }

    private boolean isSimDialogShowing() {
        return virtualSimDialog != null && virtualSimDialog.isShowing();
    }
    /**
     * Setting the field to null after dismissing makes isSimDialogShowing false, so a later call
     * can open a new dialog.
     */
    private void dismissSimDialog() {
        if (virtualSimDialog != null && virtualSimDialog.isShowing()) {
            virtualSimDialog.dismiss();
        }
        virtualSimDialog = null;

    }

    /**
     * Setting the field to null here also keeps later dismiss calls from reaching a stale dialog.
     */
    private void dismissEnableDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Closes both the prompt and the progress dialog held by this singleton.
     */
    public void dismissAllDialogs() {
        dismissEnableDialog();
        dismissSimDialog();
    }

    /**
     * Variant used when disabling. It passes false and the source label to the dialog, and reads
     * slot emptiness from stored flags rather than live ICCIDs. It ignores showAnimDialog.
     */
    private void showSimSelectDialogForSource(String source, Activity activity) {
        if (TelephonyManager.getDefault().isMultiSimEnabled()) {
            virtualSimDialog = new DualCardPhoneDialog(activity, false, source);
            virtualSimDialog.setSlotEmpty(UserPreferenceManager.getSlot1EmptyFlag(VirtualSimApp.getInstance()),
                    UserPreferenceManager.getSlot2EmptyFlag(VirtualSimApp.getInstance()));
        } else {
            virtualSimDialog = new SingleCardPhoneDialog(activity, false, source);
            virtualSimDialog.setSlotEmpty(UserPreferenceManager.getSlot1EmptyFlag(VirtualSimApp.getInstance()), true);
        }
        virtualSimDialog.show();
    }

    /**
     * Same as requestSimEnableWithRetry with retryResend false.
     */
    public void requestSimEnable(String imsi, boolean clear, Bundle extras, long seqId) {
        requestSimEnableWithRetry(imsi, clear, extras, seqId, false);
    }

    /**
     * Reports the SIM to the recycle endpoint. clearOld, sent as recyclable "1", is true when
     * clear is requested, or when MiSim is inactive, the IMSI differs from the current one, or
     * seqId differs from the account's mm id. For example, active MiSim with the same IMSI, a
     * matching seqId and clear false gives "0". The request goes out only when clearOld is true or
     * the stored recycleCallback flag is set; otherwise nothing happens.
     */
    public void requestSimEnableWithRetry(String imsi, boolean clear, Bundle extras, long seqId, boolean retryResend) {
        if (TextUtils.isEmpty(imsi)) {
            return;
        }

        boolean clearOld = false;
        if (clear) {
            clearOld = true;
        } else if (!isMiSimActive() || !imsi.equals(getImsi()) || seqId != MmAccountMgr.getInstance().getMmId()) {
            clearOld = true;
        }

        // Copied into a final local so the params lambda can capture it.
        final boolean finalClearOld = clearOld;
        if (clearOld || isRecycleCallback()) {
            CustomRequestMgr.send(Method.POST, ApiUrls.SIM_RECYCLE, true,
                    jso -> onSimQuerySuccess(imsi, extras, jso),
                    (errCode, msg, jso) -> onSimRequestResult(retryResend, imsi, extras, errCode, msg, jso),
                    () -> buildSimParams(imsi, finalClearOld));
        }
    }

    /**
     * On success the recycle timer stops, client recovery status becomes 1, and the SIM is
     * finished and cleared.
     */
    private void onSimQuerySuccess(String imsi, Bundle extras, JSONObject jso) {
        MmRecycleMgr.getInstance().stopRecycle();
        MmAccountMgr.getInstance().setClientRecoveryStatus(1);
        finishSimEnable(imsi, extras);
    }

    /**
     * With retryResend, an error is treated like success and the SIM is finished. Without it,
     * recycling restarts through startRecycle(false).
     */
    private void onSimRequestResult(boolean retryResend, String imsi, Bundle extras, int errCode, String msg, JSONObject jso) {
        if (retryResend) {
            MmRecycleMgr.getInstance().stopRecycle();
            MmAccountMgr.getInstance().setClientRecoveryStatus(1);
            finishSimEnable(imsi, extras);
        } else {
            MmRecycleMgr.getInstance().startRecycle(false);
        }
    }

    /**
     * Builds exactly two params; recyclable is "1" when clear is true and "0" otherwise.
     */
    private static Map buildSimParams(String imsi, boolean clear) {
        Map<String, String> params = new HashMap<>(2);
        params.put("imsi", imsi);
        params.put("recyclable", clear ? "1" : "0");
        return params;
    }

    /**
     * Decides whether the stored SIM should be recycled. The reference is the later of the active
     * and enable times, and the count starts at the beginning of the next day per
     * DateUtils.getStartOfDay. Example: a reference during day D gives day D+1 at 00:00. With a
     * recycle period of 172800000 ms, recycling needs trusted time at or after day D+3 at 00:00
     * and traffic since the reference below the threshold. Otherwise the one-point job is
     * rescheduled.
     */
    public void checkRecycle() {
        String imsi = getImsi();
        if (TextUtils.isEmpty(imsi)) {
            return;
        }

        long sysActiveTime = Math.max(getActiveTime(imsi), getEnableTime());
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(sysActiveTime);
        calendar.add(Calendar.DATE, 1);
        long timestamp = DateUtils.getStartOfDay(calendar.getTimeInMillis());
        long usedFlow = DataStatisticMgr.getTrafficBetween(imsi,
                sysActiveTime, TrustedTimeUtils.getInstance().getTrustedTimeMillis());
        if (TrustedTimeUtils.getInstance().getTrustedTimeMillis() - timestamp
                >= getRecyclePeriod() && usedFlow < getInstance().getThreshold()) {
            finishSimEnable(imsi, null);
        } else {
            startOnePointService();
        }
    }

    /**
     * A request whose IMSI no longer matches is ignored. Otherwise quality info is sampled, and if
     * MiSim is active it is disabled with no activity and the recycle notice is queued. Disabling
     * reads getImsi, so it happens before deleteSimInfo clears the saved SIM. The account refresh
     * comes last.
     */
    private void finishSimEnable(String imsi, Bundle extras) {
        if (!imsi.equals(getImsi())) {
            return;
        }
        long virtualSimId = MmAccountUtils.getMmId();
        VirtualSimInfoSampler.getInstance().sample(virtualSimId);

        if (isMiSimActive()) {
            startEnableChecked(null, false);
            scheduleRecycleDialog(extras);
        }

        deleteSimInfo();

        MmAccountMgr.getInstance().refresh();
    }

    /**
     * Writes 0 or false to each key instead of removing it, clears the saved SIM in ApplySimMgr
     * and cancels the one-point job.
     */
    public void deleteSimInfo() {
        Log.d(TAG, "deleteSimInfo: ");
        MmSettings.putSecureLong(PREF_ENABLE_TIME, 0L);
        MmSettings.putSecureLong(PREF_ACTIVE_TIME, 0L);
        MmSettings.putSecureLong(PREF_RECYCLE_PERIOD, 0L);
        MmSettings.putSecureBoolean(PREF_RECYCLE_CALLBACK, false);
        MmSettings.putSecureLong(PREF_THRESHOLD, 0L);
        MmSettings.putSecureLong(PREF_FLOW_FINISH_THRESHOLD, 0L);
        ApplySimMgr.getInstance().clearSavedSim();
        stopOnePointService();
    }

    /**
     * The notice appears 1000 ms later, posted through ThreadUtils.
     */
    private void scheduleRecycleDialog(Bundle extras) {
        ThreadUtils.postDelayed(() -> showRecycleDialog(extras), 1000);
    }

    /**
     * Starts MmDialogActivity from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
     * The positive button routes to XFRouterActivity by class name, and the dialog can't be
     * cancelled. extras, when present, are forwarded under the BUNDLE key.
     */
    private static void showRecycleDialog(Bundle extras) {
        Intent intent = new Intent(VirtualSimApp.getInstance(), MmDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TITLE, VirtualSimApp.getInstance().getString(R.string.mm_dialog_recycle_title));
        intent.putExtra(Intent.EXTRA_TEXT, VirtualSimApp.getInstance().getString(R.string.mm_dialog_recycle_message));
        intent.putExtra("com.miui.mimobile.extra.DIALOG_POSITIVE_TITLE",
                VirtualSimApp.getInstance().getString(R.string.mm_dialog_action_enable));
        intent.putExtra("com.miui.mimobile.extra.DIALOG_POSITIVE_ACTION", XFRouterActivity.class.getName());
        intent.putExtra("com.miui.mimobile.extra.DIALOG_POSITIVE_ACTION_TYPE", MmDialogActivity.ACTION_TYPE_CLASS_NAME);
        intent.putExtra("com.miui.mimobile.extra.DIALOG_NEGATIVE_TITLE",
                VirtualSimApp.getInstance().getString(R.string.i_got_it));
        intent.putExtra("com.miui.mimobile.extra.DIALOG_CANCELABLE", false);
        if (extras != null) {
            intent.putExtra("com.miui.mimobile.extra.BUNDLE", extras);
        }
        VirtualSimApp.getInstance().startActivity(intent);
    }

    /**
     * Stores the server's recycle config. Missing JSON keys become 0 or false through optLong and
     * optBoolean. An empty IMSI or null JSON keeps the old values.
     */
    public void saveRecycleConfig(String imsi, JSONObject jso) {
        if (TextUtils.isEmpty(imsi)) {
            return;
        }
        if (jso == null) {
            return;
        }
        MmSettings.putSecureLong(PREF_RECYCLE_PERIOD, jso.optLong("recyclePeriod"));
        MmSettings.putSecureBoolean(PREF_RECYCLE_CALLBACK, jso.optBoolean("recycleCallback"));
        MmSettings.putSecureLong(PREF_THRESHOLD, jso.optLong("threshold"));
        MmSettings.putSecureLong(PREF_FLOW_FINISH_THRESHOLD, jso.optLong("flowFinishThreshold"));
    }

    /**
     * Milliseconds, compared directly against a trusted-time difference in checkRecycle; defaults
     * to 0.
     */
    public long getRecyclePeriod() {
        return MmSettings.getSecureLong(PREF_RECYCLE_PERIOD, 0L);
    }

    public boolean isRecycleCallback() {
        return MmSettings.getSecureBoolean(PREF_RECYCLE_CALLBACK, false);
    }

    /**
     * Traffic limit checkRecycle compares against; defaults to 0.
     */
    public long getThreshold() {
        return MmSettings.getSecureLong(PREF_THRESHOLD, 0L);
    }

    public long getFlowFinishThreshold() {
        return MmSettings.getSecureLong(PREF_FLOW_FINISH_THRESHOLD, 0L);
    }

    /**
     * Stores trusted time, not the device clock; checkRecycle uses it as a lower bound for the
     * reference time.
     */
    public void saveEnableTime() {
        MmSettings.putSecureLong(PREF_ENABLE_TIME, TrustedTimeUtils.getInstance().getTrustedTimeMillis());
    }

    public long getEnableTime() {
        return MmSettings.getSecureLong(PREF_ENABLE_TIME, 0L);
    }

    /**
     * Stores nothing when no IMSI is saved.
     */
    public void saveActiveTime() {
        if (TextUtils.isEmpty(getImsi())) {
            return;
        }
        MmSettings.putSecureLong(PREF_ACTIVE_TIME, TrustedTimeUtils.getInstance().getTrustedTimeMillis());
    }

    /**
     * With an empty IMSI or no stored value, this returns the current trusted time. That makes
     * checkRecycle's reference "now" and pushes recycling back.
     */
    public long getActiveTime(String imsi) {
        if (TextUtils.isEmpty(imsi)) {
            return TrustedTimeUtils.getInstance().getTrustedTimeMillis();
        }
        return MmSettings.getSecureLong(PREF_ACTIVE_TIME, TrustedTimeUtils.getInstance().getTrustedTimeMillis());
    }

    /**
     * Cancels first, then schedules only if an IMSI is stored; with no IMSI the job stays
     * cancelled.
     */
    public void startOnePointService() {
        stopOnePointService();
        if (TextUtils.isEmpty(getInstance().getImsi())) {
            return;
        }
        OnePointService.scheduleOnePoint();
    }

    private void stopOnePointService() {
        OnePointService.cancelOnePoint();
    }

    /**
     * Cancels first, then schedules only while MiSim is active.
     */
    public void startZeroPointService() {
        stopZeroPointService();
        if (!getInstance().isMiSimActive()) {
            return;
        }
        ZeroPointService.scheduleZeroPoint();
    }

    public void stopZeroPointService() {
        ZeroPointService.cancelZeroPoint();
    }

    /**
     * Each call replaces the previous listener; passing null stops the callbacks.
     */
    public void setErrorListener(Request.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }
}
