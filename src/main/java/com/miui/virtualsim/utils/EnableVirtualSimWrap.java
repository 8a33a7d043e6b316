/*
 * Drives the user-facing flow that enables or disables a purchased traffic package's virtual SIM
 * for a host activity. enableVirtualSim and startUpNow check permissions, location, call state and
 * the current virtual SIM IMSI. They then either show a confirmation dialog (disable, close
 * another IMSI, cloud SIM, enable, choose slot) or go straight to enableOnAvailableSlot, which
 * picks a slot and calls enableVirtualSimOnSlot to start EnableService. The package passed in is
 * kept in packageInfo and read later by dialog callbacks, slot selection and the retry, so it must
 * be set before those run. When no IMSI is available yet, a server fetch is requested and
 * pendingRetry is armed; registerStatusListener must have been called for onViewReset to replay
 * the enable on a later view reset.
 */
package com.miui.virtualsim.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.common.thread.ThreadUtils;
import com.miui.common.utils.ToastUtils;
import com.miui.flow.util.FlowUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.security.AccountStateManager;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.quality.VirtualSimInfoSampler;
import com.miui.virtualsim.service.EnableService;
import com.miui.virtualsim.service.SimServiceManager;
import com.miui.virtualsim.ui.ViewStatusController;
import com.miui.virtualsim.view.AnimDialog;
import com.miui.virtualsim.view.DualCardPhoneDialog;
import com.miui.virtualsim.view.SingleCardPhoneDialog;

import miui.os.Build;
import miui.telephony.SubscriptionInfo;
import miui.telephony.SubscriptionManager;
import miui.telephony.TelephonyManager;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;

import org.json.JSONArray;

public class EnableVirtualSimWrap implements ViewStatusController.ViewStatusListener {

    /**
     * Callback the host implements to refresh its own UI; the alert dialogs call it from their
     * dismiss listeners, whichever button closed them.
     */
    public interface OnUpdataViewStatus {
        void updateStatus();
    }

    private static final String TAG = "vs_EnableVirtualSimWrap";
    /**
     * Host activity used to build dialogs, start intents and request permissions; the enable paths
     * cast it to AppCompatActivity, so it must be one.
     */
    private Activity activity;
    /**
     * Receives updateStatus after dialogs close.
     */
    private OnUpdataViewStatus listener;
    /**
     * Package being enabled or disabled, set by enableVirtualSim and startUpNow; later dialog
     * callbacks and the retry use whichever package was set last.
     */
    private PurchasedTrafficPackageInfo packageInfo;
    /**
     * Slot marked in the choose-slot dialog, seeded from getAvailableSlot and updated on each
     * radio tap; confirmSlotChoice enables on it.
     */
    private int selectedSlot;

    /**
     * Armed only when enableVirtualSimOnSlot has asked the server for SIM info; cleared by each
     * new enableVirtualSim call and by onViewReset before it schedules its single retry.
     */
    private boolean pendingRetry = false;

    /**
     * Distinct request codes, 4097 and 4098, sent with the permission request from the enable flow
     * and the start-up flow respectively, so the two can be told apart in the result.
     */
    public static final int REQUEST_CODE_ENABLE = 4097;
    public static final int REQUEST_CODE_START_UP = 4097+1;
    /**
     * Last progress dialog from showVirtualSimDialog, kept so dismissDialogs can close it.
     */
    AnimDialog simDialog;
    /**
     * Last disable or enable confirmation, kept for dismissDialogs; the other dialogs are not
     * stored.
     */
    AlertDialog alertDialog;
    /**
     * Source tag forwarded to recordEvent with each enable or disable event.
     */
    private String from;

    public EnableVirtualSimWrap(Activity activity, OnUpdataViewStatus listener, String from) {
        this.activity = activity;
        this.listener = listener;
        this.from = from;
    }

    /**
     * Pair with unregisterStatusListener; only while registered can onViewReset trigger the retry.
     */
    public void registerStatusListener() {
        ViewStatusController.getInstance().addListener(this);
    }

    public void unregisterStatusListener() {
        ViewStatusController.getInstance().removeListener(this);
    }

    /**
     * Returns true and shows a toast when the phone is not idle, so nothing starts during a call.
     * The toast says disabling is blocked only if a virtual SIM is on and its IMSI belongs to
     * packageInfo; otherwise it says enabling is blocked. packageInfo must already be set.
     */
    private boolean blockIfInCall() {
        boolean enabled = MiuiSettings.VirtualSim.isVirtualSimEnabled(VirtualSimApp.getInstance());
        if (TelephonyManager.getDefault().getCallState() != android.telephony.TelephonyManager.CALL_STATE_IDLE) {
            boolean imsiIncluded = false;
            if (enabled) {
                String imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
                if (!TextUtils.isEmpty(imsi) && packageInfo.contains(imsi)) {
                    imsiIncluded = true;
                }
            }
            ToastUtils.show(imsiIncluded ? R.string.not_disable_vsim_during_calling : R.string.not_enable_vsim_during_calling, Toast.LENGTH_LONG);
            return true;
        }
        return false;
    }

    /**
     * Acts as a toggle: with a virtual SIM already on it leads to a disable or conflict dialog,
     * otherwise to enabling. The permission and location checks apply only when nothing is
     * enabled, so they never block a disable; the call check applies both ways.
     */
    public void enableVirtualSim(PurchasedTrafficPackageInfo info) {
        if (info == null) {
            Log.i(TAG, "PurchasedTrafficPackageInfo == null");
            return;
        }
        this.packageInfo = info;
        // A fresh user request cancels any retry armed by an earlier fetch.
        pendingRetry = false;
        boolean enabled = MiuiSettings.VirtualSim.isVirtualSimEnabled(VirtualSimApp.getInstance());
        // READ_PHONE_STATE gets its own dialog leading to settings. The remaining permissions go
        // through the system request with REQUEST_CODE_ENABLE. Either way this call returns, and
        // nothing here resumes the flow.
        if (!enabled && !PermissionUtils.hasPhoneStatePermission()) {
            Log.i(TAG, "enable failure,have not READ_PHONE_STATE permission");
            showPermissionDialog();
            return;
        }
        if (!enabled && !PermissionUtils.hasRequiredPermissions(activity)) {
            PermissionUtils.requestRequiredPermissions(activity, REQUEST_CODE_ENABLE);
            return;
        }
        if (!enabled && !NetworkUtils2.isLocationEnabled(activity)) {
            showGpsDialog();
            return;
        }
        if (blockIfInCall()) {
            return;
        }
        if (enabled) {
            String enabledImsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
            int slotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
            // An IMSI that is set but not part of this package means another package's virtual SIM
            // is on. The user is sent to the cloud SIM app when cloud SIM is enabled, and is
            // otherwise asked to close the other IMSI. An empty IMSI falls through to the disable
            // dialog.
            if (!TextUtils.isEmpty(enabledImsi) && !info.contains(enabledImsi)) {
                if (NetworkUtils2.isCloudSimEnabled()) {
                    showCloudSimDialog();
                } else {
                    showCloseOtherImsiDialog(enabledImsi, slotId);
                }
                return;
            }
            showDisableDialog(enabledImsi, slotId);
            NetworkUtils2.recordEvent(from, AppConstants.EVENT_DISABLE, NetworkUtils2.getCommonParams());
        } else {
            // Root-restricted devices get a toast and no enable, and no event is recorded.
            if (NetworkUtils2.isRootRestricted("miroaming")) {
                ToastUtils.show(R.string.toast_root_error, Toast.LENGTH_LONG);
            } else {
                // Refuses to enable when the purchase time is later than the trusted clock, e.g.
                // bought at 1,000,000 ms while trusted time reads 999,000 ms; it returns before
                // the event is recorded.
                if (info.getBuyTimeLong() > TrustedTimeUtils.getInstance().getTrustedTimeMillis()) {
                    Log.i(TAG, "local time is less than buy time");
                    ToastUtils.show(R.string.toast_enable_fail, Toast.LENGTH_LONG);
                    return;
                }
                // A package enabled before skips the explanation dialog and goes to slot
                // selection; a first-time enable sees showEnableDialog.
                if (NetworkUtils2.hasEnabledBefore(Long.toString(info.getSimInfoId()))) {
                    this.enableOnAvailableSlot(false);
                } else {
                    showEnableDialog();
                }
                NetworkUtils2.recordEvent(from, AppConstants.EVENT_ENABLE, NetworkUtils2.getCommonParams());
            }
        }

    }

    /**
     * Uses the framework AlertDialog rather than the miuix one. The positive button opens the
     * per-app permission editor for this package, and any dismiss refreshes the host.
     */
    private void showPermissionDialog() {
        new android.app.AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.permission_dailog_title))
                .setMessage(activity.getResources().getString(R.string.permission_dailog_desc_read_phone_state))
                .setPositiveButton(activity.getResources().getString(R.string.permission_dailog_positive_button), this::openPermissionSettings)
                .setNegativeButton(activity.getResources().getString(R.string.cancel), EnableVirtualSimWrap::dismissPermissionDialog)
                .setOnDismissListener(this::onPermissionDialogDismiss)
                .create()
                .show();
    }

    private void openPermissionSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        activity.startActivity(intent);
    }

    /**
     * Cancel flags the close as a cancellation before dismissing; either way the dismiss listener
     * refreshes the host.
     */
    private static void dismissPermissionDialog(DialogInterface dialog, int which) {
        dialog.cancel();
        dialog.dismiss();
    }

    private void onPermissionDialogDismiss(DialogInterface dialog) {
        listener.updateStatus();
    }

    /**
     * Shown when location services are off; on tablets the decor background is swapped for the
     * app's dialog shape before showing.
     */
    private void showGpsDialog() {
        AlertDialog gpsDialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.open_gps_dialog_title))
                .setMessage(activity.getResources().getString(R.string.open_gps_dialog_desc))
                .setPositiveButton(activity.getResources().getString(R.string.permission_dailog_positive_button), this::openLocationSettings)
                .setNegativeButton(activity.getResources().getString(R.string.cancel), EnableVirtualSimWrap::dismissGpsDialog)
                .setOnDismissListener(this::onGpsDialogDismiss)
                .create();
        if (Build.IS_TABLET) {
            gpsDialog.getWindow().getDecorView().setBackgroundResource(R.drawable.shape_dialog_bg);
        }
        gpsDialog.show();
    }

    /**
     * Opens the system location settings; nothing here resumes the enable afterwards.
     */
    private void openLocationSettings(DialogInterface dialog, int which) {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(locationIntent);
    }

    private static void dismissGpsDialog(DialogInterface dialog, int which) {
        dialog.cancel();
        dialog.dismiss();
    }

    private void onGpsDialogDismiss(DialogInterface dialog) {
        listener.updateStatus();
    }

    /**
     * Enable-only entry. Unlike enableVirtualSim, it checks permissions and location even when a
     * virtual SIM is on, then does nothing at all if one is enabled. It passes fromStartUp=true so
     * order type 5 can fall back to the default data slot. It records no event and does not reset
     * pendingRetry.
     */
    public void startUpNow(PurchasedTrafficPackageInfo info) {
        if (!PermissionUtils.hasPhoneStatePermission()) {
            Log.i(TAG, "startUpNow failure,have not READ_PHONE_STATE permission");
            showPermissionDialog();
            return;
        }
        if (!PermissionUtils.hasRequiredPermissions(activity)) {
            PermissionUtils.requestRequiredPermissions(activity, REQUEST_CODE_START_UP);
            return;
        }
        if (!NetworkUtils2.isLocationEnabled(activity)) {
            showGpsDialog();
            return;
        }
        // Set only after the checks, so returning on a permission or location check leaves the
        // previous package in place.
        packageInfo = info;
        if (!MiuiSettings.VirtualSim.isVirtualSimEnabled(VirtualSimApp.getInstance())) {
            if (blockIfInCall()) {
                return;
            }
            // Order type 5 is handled like a repeat enable and skips the explanation dialog.
            if (NetworkUtils2.hasEnabledBefore(Long.toString(info.getSimInfoId()))
                    || info.getOrderType() == 5) {
                this.enableOnAvailableSlot(true);
            } else {
                showEnableDialog();
            }
        }
    }

    /**
     * When NetworkUtils2 reports a usable slot, stores it as the virtual SIM slot, enables there
     * and saves the other slot's SIM display name (empty if it has no subscription). Otherwise the
     * user picks a slot, except for a start-up with order type 5, which uses the default data slot
     * without asking.
     */
    private void enableOnAvailableSlot(boolean fromStartUp) {
        int availableSlot = NetworkUtils2.getAvailableSlotId();
        if (availableSlot != SubscriptionManager.INVALID_SLOT_ID) {
            MiuiSettings.VirtualSim.setVirtualSimSlotId(VirtualSimApp.getInstance(), availableSlot);
            enableVirtualSimOnSlot((AppCompatActivity) activity, packageInfo, availableSlot);
            // Two slots are assumed: slot 0 maps to 1, and any other value maps to 0.
            int otherSlot = (availableSlot == 0) ? 1 : 0;
            SubscriptionInfo info = SubscriptionManager.getDefault().getSubscriptionInfoForSlot(otherSlot);
            if (info != null) {
                UserPreferenceManager.savePhysicalBySlot("" + info.getDisplayName().toString(), otherSlot);
            } else {
                UserPreferenceManager.savePhysicalBySlot("", otherSlot);
            }
        } else {
            if (!fromStartUp) {
                showChooseSlotDialog();
                return;
            }
            if (packageInfo.getOrderType() == 5) {
                int defaultSlot = SubscriptionManager.getDefault().getDefaultDataSlotId();
                MiuiSettings.VirtualSim.setVirtualSimSlotId(VirtualSimApp.getInstance(), defaultSlot);
                enableVirtualSimOnSlot((AppCompatActivity) activity, packageInfo, defaultSlot);
                // The toast shows the 1-based slot number. Default data slot 1 is shown as "2".
                ToastUtils.show(activity.getString(R.string.activate_double_cassette_free_tips, String.valueOf(defaultSlot + 1)), Toast.LENGTH_LONG);
            } else {
                showChooseSlotDialog();
            }
        }
    }

    /**
     * Asks to turn off a virtual SIM belonging to another package; MiSim mode uses different title
     * and message texts.
     */
    private void showCloseOtherImsiDialog(String imsi, int slotId) {
        String title;
        String desc;
        if (NetworkUtils2.isMiSimMode()) {
            title = activity.getResources().getString(R.string.enable_misim_when_other_eanbled_title);
            desc = activity.getResources().getString(R.string.enable_misim_when_other_eanbled_content);
        } else {
            title = activity.getResources().getString(R.string.enable_virtualsim_when_other_eanbled_title);
            desc = activity.getResources().getString(R.string.enable_virtualsim_when_other_eanbled_content);
        }

        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(desc)
                .setPositiveButton(activity.getResources().getString(R.string.disable_multisim_dialog), (d, i) -> confirmCloseOtherImsi(imsi, slotId, d, i))
                .setNegativeButton(activity.getResources().getString(R.string.cancel), EnableVirtualSimWrap::dismissOtherImsiDialog)
                .setOnDismissListener(this::onOtherImsiDialogDismiss)
                .create();
        if (Build.IS_TABLET) {
            dialog.getWindow().getDecorView().setBackgroundResource(R.drawable.shape_dialog_bg);
        }
        dialog.show();
    }

    /**
     * In MiSim mode this hands off to the MiSim page. Otherwise it starts EnableService with false
     * for the other IMSI and its slot, the same form the disable dialog uses. The status dialog
     * appears only if the start reports success. Enabling this package does not continue from
     * here.
     */
    private void confirmCloseOtherImsi(String imsi, int slotId, DialogInterface dialog, int which) {
        Log.i(TAG, "EnableService.startService in showCloseOtherImsiDialog");
        if (NetworkUtils2.isMiSimMode()) {
            if (this.activity instanceof Activity) {
                FlowUtils.openMiSimPage(this.activity);
            } else {
                FlowUtils.openMiSimPage((Activity) null);
            }
        } else {
            NetworkUtils2.setDisableReason(0);
            if (EnableService.startService(VirtualSimApp.getInstance(), imsi, slotId, false)) {
                showSimStatusDialog();
            }
        }
    }

    private static void dismissOtherImsiDialog(DialogInterface dialog, int which) {
        dialog.cancel();
        dialog.dismiss();
    }

    private void onOtherImsiDialogDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.updateStatus();
        }
    }

    /**
     * Reuses the other-IMSI texts, but its button opens the cloud SIM app instead of disabling
     * anything here.
     */
    private void showCloudSimDialog() {
        String title = activity.getResources().getString(R.string.enable_virtualsim_when_other_eanbled_title);
        String desc = activity.getResources().getString(R.string.enable_virtualsim_when_other_eanbled_content);
        new AlertDialog.Builder(activity).setTitle(title).setMessage(desc)
                .setPositiveButton(activity.getResources().getString(R.string.disable_cloudsim_dialog), this::openCloudSim)
                .setNegativeButton(activity.getResources().getString(R.string.cancel), EnableVirtualSimWrap::dismissCloudSimDialog)
                .setOnDismissListener(this::onCloudSimDialogDismiss)
                .create().show();
    }

    /**
     * Does nothing if the cloud SIM app is missing. The intent targets that app's package and
     * carries the account id for the roaming account; any launch failure is logged and swallowed.
     */
    private void openCloudSim(DialogInterface dialog, int which) {
        if (NetworkUtils2.isCloudSimAppInstalled()) {
            try {
                Intent intent = new Intent("com.xiaomi.mimobile.cloudsim.CLOUD_SIM");
                intent.setPackage("com.xiaomi.mimobile.cloudsim");
                String accountName = VirtualSimAccountManager.getInstance().getRoamingAccountName();
                intent.putExtra("accountId", NetworkUtils2.getAccountId(VirtualSimApp.getInstance(), accountName));
                intent.putExtra("launchfrom", "VirtualSim");
                intent.putExtra("target", "CloudSim");
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    private static void dismissCloudSimDialog(DialogInterface dialog, int which) {
        dialog.cancel();
        dialog.dismiss();
    }

    private void onCloudSimDialogDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.updateStatus();
        }
    }

    /**
     * Shown after a disable starts. Multi-SIM phones get the dual-card layout with both slots'
     * stored empty flags; other phones get the single-card layout with the second slot forced
     * empty.
     */
    private void showSimStatusDialog() {
        AnimDialog simDialog;
        if (TelephonyManager.getDefault().isMultiSimEnabled()) {
            simDialog = new DualCardPhoneDialog(activity, false, "miroaming");
            simDialog.setSlotEmpty(
                    UserPreferenceManager.getSlot1EmptyFlag(VirtualSimApp.getInstance()),
                    UserPreferenceManager.getSlot2EmptyFlag(VirtualSimApp.getInstance()));
        } else {
            simDialog = new SingleCardPhoneDialog(activity, false, "miroaming");
            simDialog.setSlotEmpty(UserPreferenceManager.getSlot1EmptyFlag(VirtualSimApp.getInstance()), true);
        }
        simDialog.show();
    }

    /**
     * Confirms turning off this package's virtual SIM; confirm starts EnableService in the disable
     * form for the current IMSI and slot.
     */
    private void showDisableDialog(String imsi, int slotId) {
        String title = activity.getResources().getString(R.string.virtualsim_disable_dailog_title);
        String desc = activity.getResources().getString(R.string.virtualsim_disable_dailog_description);
        alertDialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(desc)
                .setPositiveButton(activity.getResources().getString(R.string.confirm), (d, i) -> confirmDisable(imsi, slotId, d, i))
                .setNegativeButton(activity.getResources().getString(R.string.cancel), EnableVirtualSimWrap::dismissDisableDialog)
                .setOnDismissListener(this::onDisableDialogDismiss)
                .create();
        boolean isTablet = Build.IS_TABLET;
        alertDialog.show();
    }

    private void confirmDisable(String imsi, int slotId, DialogInterface dialog, int which) {
        Log.i(TAG, "EnableService.startService in showCloseDialog");
        NetworkUtils2.setDisableReason(0);
        if (EnableService.startService(VirtualSimApp.getInstance(), imsi, slotId, false)) {
            showSimStatusDialog();
        }
    }

    private static void dismissDisableDialog(DialogInterface dialog, int which) {
        dialog.cancel();
        dialog.dismiss();
    }

    private void onDisableDialogDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.updateStatus();
        }
    }

    /**
     * Explains the enable before its first use. When isInChina is false, different title and
     * description texts apply. In region, a phone with two slots and two inserted cards gets a
     * separate description.
     */
    private void showEnableDialog() {
        String title = activity.getResources().getString(R.string.virtualsim_enable_dailog_title);
        String desc = activity.getResources().getString(R.string.virtualsim_enable_dailog_description);
        if (!isInChina()) {
            title = activity.getResources().getString(R.string.virtualsim_enable_dialog_inchina_title);
            desc = activity.getResources().getString(R.string.virtualsim_enable_dialog_inchina_description);
        } else if (TelephonyManager.getDefault().getPhoneCount() == 2 && TelephonyManager.getDefault().getIccCardCount() == 2) {
            desc = activity.getResources().getString(R.string.virtualsim_enable_dailog_description_choose_forbidden);
        }
        alertDialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(desc)
                .setPositiveButton(activity.getResources().getString(R.string.button_quick_start), this::confirmQuickStart)
                .setNegativeButton(activity.getResources().getString(R.string.cancel), EnableVirtualSimWrap::dismissEnableDialog)
                .setOnDismissListener(this::onEnableDialogDismiss)
                .create();
        boolean isTablet = Build.IS_TABLET;
        alertDialog.show();
        // Set after show, with a null check, so any links in the message respond to taps.
        TextView messageView = alertDialog.getMessageView();
        if (messageView != null) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Quick start goes to slot selection as a non-start-up, so the chooser appears when no usable
     * slot is found.
     */
    private void confirmQuickStart(DialogInterface dialog, int which) {
        this.enableOnAvailableSlot(false);
        dialog.dismiss();
    }

    private static void dismissEnableDialog(DialogInterface dialog, int which) {
        dialog.cancel();
        dialog.dismiss();
    }

    private void onEnableDialogDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.updateStatus();
        }
    }

    /**
     * In oversea mode, any MCC other than "460" (including an empty one) returns true at once;
     * otherwise an empty MCC gives false. Each MCC+MNC entry in the package's JSON array is then
     * prefix-tested, e.g. MCC "123" matches "12345". For a regional MCC, the first entry that
     * fails the prefix test decides the result by a region check on its first three digits, so
     * later entries are not examined.
     */
    private boolean isInChina() {
        String simOperator = SimServiceManager.getInstance().getCurrentMcc();
        if (NetworkUtils2.isOverseaMode() && !"460".equals(simOperator)) {
            return true;
        }
        if (TextUtils.isEmpty(simOperator)) {
            return false;
        }
        try {
            JSONArray mccMncArray = new JSONArray(packageInfo.getMccMnc());
            for (int i = 0; i < mccMncArray.length(); ++i) {
                // A non-string or missing entry throws; the catch logs it and the method returns
                // false.
                String mccMnc = (String) mccMncArray.opt(i);
                if (mccMnc.startsWith(simOperator)) {
                    return true;
                }
                if (MccUtils.isRegionalMcc(simOperator)) {
                    return MccUtils.isSameRegionMcc(mccMnc.substring(0, 3));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "failed to parse MccmncStr", e);
        }
        return false;
    }

    /**
     * Offers slots 0 and 1 with getAvailableSlot preselected. A radio tap only updates
     * selectedSlot, and nothing is enabled until the positive button; dismissing refreshes the
     * host even after a confirm.
     */
    private void showChooseSlotDialog() {
        selectedSlot = getAvailableSlot();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View titleView = LayoutInflater.from(activity).inflate(R.layout.choose_slotid_dialog_title_view, null);
        TextView titleTextView = titleView.findViewById(R.id.textTitle);
        titleTextView.setText(R.string.choose_slot_id_dialog_title);
        builder.setCustomTitle(titleView);
        builder.setSingleChoiceItems(new CharSequence[]{getSlotLabel(0), getSlotLabel(1)}, selectedSlot, this::onSlotSelected);
        builder.setPositiveButton(Html.fromHtml(activity.getString(R.string.mm_enable_dialog_btn_ok)), this::confirmSlotChoice);
        builder.setNegativeButton(R.string.mm_enable_dialog_btn_cancel, EnableVirtualSimWrap::dismissSlotDialog);
        builder.setOnDismissListener(this::onSlotDialogDismiss);
        builder.show();
    }

    private void onSlotSelected(DialogInterface dialog, int which) {
        this.selectedSlot = which;
    }

    private void confirmSlotChoice(DialogInterface dialog, int which) {
        MiuiSettings.VirtualSim.setVirtualSimSlotId(VirtualSimApp.getInstance(), selectedSlot);
        enableVirtualSimOnSlot((AppCompatActivity) activity, packageInfo, selectedSlot);
        dialog.dismiss();
    }

    private static void dismissSlotDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onSlotDialogDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.updateStatus();
        }
    }

    /**
     * The label is the slot name, plus the subscription display name when present. The slot that
     * getAvailableSlot picks gets a recommendation suffix, with an extra marker when it is also
     * the default data slot. Slot ids other than 0 and 1 start from an empty name.
     */
    private String getSlotLabel(int slotId) {
        String slotLabel = "";
        if (slotId == 0) {
            slotLabel = VirtualSimApp.getInstance().getResources().getString(R.string.card_slot_1);
        } else if (slotId == 1) {
            slotLabel = VirtualSimApp.getInstance().getResources().getString(R.string.card_slot_2);
        }
        SubscriptionInfo info = SubscriptionManager.getDefault().getSubscriptionInfoForSlot(slotId);
        if (info != null && !TextUtils.isEmpty(info.getDisplayName())) {
            slotLabel = slotLabel + " " + info.getDisplayName().toString() + " ";
        }
        if (slotId == getAvailableSlot()) {
            if (slotId == SubscriptionManager.getDefault().getDefaultDataSlotId()) {
                slotLabel = slotLabel + "(上网卡 建议选择)";
            } else {
                slotLabel = slotLabel + "(建议选择)";
            }
        }
        return slotLabel;
    }

    /**
     * Starts from the default data slot. Only when multi-SIM is on and more than one card is
     * present are slots 0 and 1 checked. An inactive subscription replaces the result, and slot 1,
     * checked last, wins when both are inactive. E.g. default data 0, slot 0 active, slot 1
     * inactive gives 1.
     */
    public int getAvailableSlot() {
        int availableSlot = SubscriptionManager.getDefault().getDefaultDataSlotId();
        if (TelephonyManager.getDefault().isMultiSimEnabled() && TelephonyManager.getDefault().getIccCardCount() > 1) {
            for (int i = 0; i <= 1; ++i) {
                SubscriptionInfo info = SubscriptionManager.getDefault().getSubscriptionInfoForSlot(i);
                if (info != null && !info.isActivated()) {
                    availableSlot = i;
                }
            }
        }
        return availableSlot;
    }

    /**
     * Does nothing until the account is ready. With an IMSI available, it clears any rebooting
     * flag, records the SIM info id and starts EnableService with true, showing the progress
     * dialog on success. Without an IMSI but with stored SIM data, a logged-in user triggers a
     * server fetch and arms the retry, while a logged-out user is sent to log in with no retry
     * armed. With no SIM data, the loss is recorded and a dialog shown.
     */
    public void enableVirtualSimOnSlot(Activity activity, PurchasedTrafficPackageInfo info, int slotId) {
        if (!AccountStateManager.getInstance().isAccountReady()) {
            return;
        }
        String imsi = info.getAvailableImsi();
        if (!TextUtils.isEmpty(imsi)) {
            if (UserPreferenceManager.getRebootingFlag(VirtualSimApp.getInstance())) {
                UserPreferenceManager.deletetRebootingFlag(VirtualSimApp.getInstance());
            }
            NetworkUtils2.saveSimInfoId(Long.toString(info.getSimInfoId()), Long.toString(info.getSimInfoId()));
            Log.i(TAG, "EnableService.startService in enableVirtualSim");
            NetworkUtils2.setEnableReason(0);
            if (EnableService.startService(activity, imsi, slotId, true)) {
                showVirtualSimDialog(activity);
            }
            // Fine location is requested whether or not the service started.
            PermissionUtils.requestPermissions(this.activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        } else if (NetworkUtils2.hasSimData(VirtualSimApp.getInstance())) {
            if (AccountStateManager.getInstance().isLoggedIn()) {
                // onViewReset requires this id to be set (not -1) before it retries.
                UserPreferenceManager.saveEnablingBusinessSimInfoId(info.getSimInfoId());
                NetworkRequestMgr.getInstance().requestSimInfo(info.getSimInfoId());
                pendingRetry = true;
                // Set before notifyViewReset so the reset it triggers does not retry yet;
                // onViewReset skips while the status is activating.
                VirtualSimConstants.sOperatorStatus = VirtualSimConstants.OPERATOR_STATUS_ACTIVING;
                ViewStatusController.getInstance().notifyViewReset();
            } else {
                AccountStateManager.getInstance().requestLogin();
            }
        } else {
            Log.w(TAG, "sim data loss");
            VirtualSimInfoSampler.getInstance().recordDataLoss(info.getSimInfoId());
            showDataLossDialog(activity);
            ViewStatusController.getInstance().notifyViewReset();
        }
    }

    /**
     * Kept in simDialog for dismissDialogs. The empty flags come from each slot's current IMSI,
     * with the second slot forced empty on single-SIM phones.
     */
    private void showVirtualSimDialog(Activity activity) {
        if (TelephonyManager.getDefault().isMultiSimEnabled()) {
            simDialog = new DualCardPhoneDialog(activity, true, "miroaming");
            String imsi0 = NetworkUtils2.getImsiBySlot(0);
            String imsi1 = NetworkUtils2.getImsiBySlot(1);
            simDialog.setSlotEmpty(imsi0.isEmpty(), imsi1.isEmpty());
        } else {
            String imsi0 = NetworkUtils2.getImsiBySlot(0);
            simDialog = new SingleCardPhoneDialog(activity, true, "miroaming");
            simDialog.setSlotEmpty(imsi0.isEmpty(), true);
        }
        simDialog.show();
    }

    /**
     * Framework dialog with only a positive button; closing it refreshes the host.
     */
    private void showDataLossDialog(Activity activity) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.virtualsim_data_loss_dialog_title);
        builder.setMessage(R.string.virtualsim_data_loss_dialog_descrption);
        builder.setPositiveButton(activity.getResources().getString(R.string.virtualsim_data_loss_dialog_btn_txt), EnableVirtualSimWrap::dismissDataLossDialog)
                .setOnDismissListener(this::onDataLossDialogDismiss);
        builder.show();
    }

    private static void dismissDataLossDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onDataLossDialogDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.updateStatus();
        }
    }

    /**
     * View changes need no work; only resets drive the retry.
     */
    @Override
    public void onViewChanged() {
    }

    /**
     * Retries at most once, 1 s after a view reset. It needs no virtual SIM IMSI set, no server
     * fetch pending (state 3), the enabling SIM info id still kept (a failed fetch deletes it) and
     * a retry armed. The flag is cleared first so repeated resets do not queue duplicates.
     */
    @Override
    public void onViewReset() {
        if (TextUtils.isEmpty(MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance()))
                && VirtualSimConstants.sOperatorStatus != VirtualSimConstants.OPERATOR_STATUS_ACTIVING
                && UserPreferenceManager.getEnablingBusinessSimInfoId() != -1
                && pendingRetry) {
            pendingRetry = false;
            ThreadUtils.postDelayed(this::enableFromSimInfo, 1000);
        }
    }

    /**
     * Repeats the enable branch of enableVirtualSim for the package held in packageInfo, but skips
     * the permission, call and time checks and records no event.
     */
    private void enableFromSimInfo() {
        if (NetworkUtils2.hasEnabledBefore(Long.toString(packageInfo.getSimInfoId()))) {
            enableOnAvailableSlot(false);
        } else {
            showEnableDialog();
        }
    }

    /**
     * Closes the stored confirmation and progress dialogs if they are showing; dialogs not kept in
     * fields are not touched.
     */
    public void dismissDialogs() {
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        if (this.simDialog != null && this.simDialog.isShowing()) {
            this.simDialog.dismiss();
        }
    }
}
