/*
 * Drives enabling a flow SIM subscription from the UI through a chain of precondition checks. Each
 * failed check shows a dialog when the activity is alive, or a toast when it isn't, and reports
 * the failure to the caller's error listener. The singleton keeps one in-flight request in holder:
 * failures clear it through notifyError, and a hand-off to XFSimMgr.enable clears it in enableSim.
 * Dialogs that let the user clear a blocker (airplane mode, slot choice) call startEnable again on
 * confirm, so every check runs again from the top. The dialog field tracks the current alert, and
 * activeDialog tracks the phone-style progress or switch dialog.
 */
package com.miui.flow.sim;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MiuiSettings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.common.request.Request;
import com.miui.common.thread.MainHandler;
import com.miui.common.utils.ToastUtils;
import com.miui.flow.XFConstant;
import com.miui.flow.account.XFAccountMgr;
import com.miui.flow.account.XFAccountSubInfo;
import com.miui.flow.util.MiSimUtils;
import com.miui.mimobile.utils.SlotNames;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.secretcode.SecretCodeSender;
import com.miui.virtualsim.service.EnableService;
import com.miui.virtualsim.utils.PermissionUtils;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.view.AnimDialog;
import com.miui.virtualsim.view.DualCardPhoneDialog;
import com.miui.virtualsim.view.SingleCardPhoneDialog;

import miui.telephony.SubscriptionManager;
import miui.telephony.TelephonyManager;

import miuix.appcompat.app.AlertDialog;

import org.json.JSONObject;

public class XFEnableMgr {
    private static final String TAG = XFConstant.Log.getLogTag(XFEnableMgr.class);
    /**
     * Derived with String.hashCode of a fixed action name, so the value is the same on every run.
     */
    public static final int EVENT_CODE_DISABLE = "com.miui.virtualsim.flow.SIM_DISABLE".hashCode();
    /**
     * The alert currently on screen; each show method overwrites it, and dismissDialog clears it.
     */
    private Dialog dialog;
    /**
     * Non-null while an enable request is in progress; enable refuses new requests until it is
     * cleared.
     */
    private EnableHolder holder;
    /**
     * The phone-style progress or switch dialog; it is kept apart from dialog so both can exist at
     * once.
     */
    private AnimDialog activeDialog;
    // set by the home screen before an enable or disable: whether the progress dialog is wanted
    private boolean showAnimDialog = true;

    /**
     * Holder.INSTANCE is created when Holder is first touched, and JVM class initialisation makes
     * that creation happen once.
     */
    public static XFEnableMgr getInstance() {
        return Holder.INSTANCE;
    }

    public void setShowAnimDialog(boolean showAnimDialog) {
        this.showAnimDialog = showAnimDialog;
    }

    private XFEnableMgr() {
    }

    /**
     * A call made while another request is pending is dropped without invoking its listener.
     */
    public void enable(final Activity activity, final XFAccountSubInfo info,
                       final Request.ErrorListener listener) {
        if (holder != null) {
            return;
        }
        holder = new EnableHolder(info, listener);
        startEnable(activity);
    }

    /**
     * Runs the checks in a fixed order: subscription available, airplane mode, another SIM
     * enabled, slot. Only then does it show progress and enable. It is also re-entered from the
     * airplane and slot dialogs, so holder must be non-null on entry.
     */
    private void startEnable(final Activity activity) {
        if (!holder.info.isAvailable()) {
            final String msg = getString(R.string.mm_dialog_error_message);
            if (isActivityAlive(activity)) {
                showEnableFailedDialog(activity, msg);
            } else {
                ToastUtils.show(msg, Toast.LENGTH_LONG);
            }
            notifyError(10000, msg);
            return;
        }

        // With a live activity no error is sent here. The airplane dialog's dismiss listener
        // reports 10005 if the user cancels, or retries if the user confirms.
        if (NetworkUtils2.isAirplaneModeOn(VirtualSimApp.getInstance())) {
            if (isActivityAlive(activity)) {
                showAirplaneModeDialog(activity);
            } else {
                ToastUtils.show(R.string.disable_air_mode_dailog_title, Toast.LENGTH_LONG);
                notifyError(10000, getString(R.string.disable_air_mode_dailog_title));
            }
            return;
        }

        // The error is reported at once even while the dialog is shown. holder is therefore
        // already null when the user presses the dialog's buttons, and those actions never resume
        // this request.
        if (XFSimMgr.getInstance().isOtherSimEnabled()) {
            if (isActivityAlive(activity)) {
                if (NetworkUtils2.isCloudSimEnabled()) {
                    showCloudSimEnabledDialog(activity);
                } else if (MiSimUtils.isMiSimEnabled()) {
                    showDisableMiSimDialog(activity, holder.info.getProductInfo().getProductName());
                } else {
                    showDisableVirtualSimDialog(activity);
                }
            } else {
                ToastUtils.show(R.string.mm_disable_virtualsim_content, Toast.LENGTH_LONG);
            }
            notifyError(10000, getString(R.string.mm_disable_virtualsim_content));
            return;
        }

        // A slot already picked in the choose-slot dialog is kept. Only an unset slot is filled
        // from NetworkUtils2, and if that also gives none the user is asked.
        if (holder.slotId == SubscriptionManager.INVALID_SLOT_ID) {
            holder.slotId = NetworkUtils2.getAvailableSlotId();
        }
        if (holder.slotId == SubscriptionManager.INVALID_SLOT_ID) {
            if (!isActivityAlive(activity)) {
                ToastUtils.show(R.string.mm_enable_dialog_title, Toast.LENGTH_LONG);
                notifyError(10000, getString(R.string.mm_enable_dialog_title));
            } else {
                showChooseSlotDialog(activity);
            }
            return;
        }

        // The progress dialog is skipped when the home screen turned it off or the activity is
        // gone; onRequestError dismisses it on failure.
        if (showAnimDialog && isActivityAlive(activity)) {
            showSimDialog(activity, true);
        }
        // The network fetch is skipped only when the profile for this IMSI is already downloaded
        // and the subscription does not need an update.
        if (XFSimMgr.getInstance().isProfileDownloaded(holder.info.getImsi()) && !holder.info.needsUpdate()) {
            enableSim(holder.info, activity, holder.info.getImsi(), holder.slotId);
        } else {
            // These callbacks keep the activity and may run after it is finished, which is why the
            // handlers check isActivityAlive again.
            XFSimMgr.getInstance().requestProfile(holder.info, jo -> onRequestSuccess(activity, jo),
                    (code, msg) -> onRequestError(activity, code, msg));
        }
    }

    /**
     * Stores the subscription info before enabling, with false as the second argument; enableSim
     * then clears holder.
     */
    private void onRequestSuccess(final Activity activity, JSONObject jo) {
        XFAccountMgr.getInstance().storeSubInfo(holder.info, false);
        enableSim(holder.info, activity, holder.info.getImsi(), holder.slotId);
    }

    /**
     * Dismisses progress first so the failure dialog is not shown under it, then forwards the
     * request's own code and message.
     */
    private void onRequestError(final Activity activity, int code, String msg) {
        if (isSimDialogShowing()) {
            dismissSimDialog();
        }
        if (isActivityAlive(activity)) {
            showEnableFailedDialog(activity, msg);
        } else {
            ToastUtils.show(msg, Toast.LENGTH_LONG);
        }
        notifyError(code, msg);
    }

    /**
     * Asks for fine location without waiting for the answer, clears a leftover rebooting flag, and
     * hands off to XFSimMgr. It then clears holder so a new enable can start. The listener is not
     * called on success.
     */
    private void enableSim(final XFAccountSubInfo info, final Activity activity, final String imsi, final int simSlot) {
        if (isActivityAlive(activity)) {
            PermissionUtils.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"});
        }
        if (UserPreferenceManager.getRebootingFlag(VirtualSimApp.getInstance())) {
            UserPreferenceManager.deletetRebootingFlag(VirtualSimApp.getInstance());
        }
        XFSimMgr.getInstance().enable(info, imsi, simSlot, true);
        holder = null;
    }

    private String getString(int id) {
        return VirtualSimApp.getInstance().getString(id);
    }

    /**
     * A null, destroyed or finishing activity all count as not alive; callers use this to choose
     * between a dialog and a toast.
     */
    private boolean isActivityAlive(final Activity activity) {
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    /**
     * Calls the listener at most once per request, because holder is cleared right after. A second
     * call does nothing.
     */
    private void notifyError(int code, String msg) {
        if (holder != null && holder.listener != null) {
            holder.listener.onError(code, msg);
        }
        holder = null;
    }

    /**
     * A null or empty msg falls back to the generic error text. The dismiss listener only clears
     * the dialog field; the error was already reported by the caller.
     */
    public void showEnableFailedDialog(final Activity activity, final String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.mm_action_enable_failed);
        builder.setOnDismissListener(di -> onEnableFailedDialogDismiss(di));
        if (TextUtils.isEmpty(msg)) {
            builder.setMessage(R.string.mm_dialog_error_message);
        } else {
            builder.setMessage(msg);
        }
        builder.setNegativeButton(R.string.i_got_it, null);
        dialog = builder.create();
        dialog.show();
    }

    private void onEnableFailedDialogDismiss(DialogInterface di) {
        dismissDialog();
    }

    /**
     * The dialog cannot be cancelled, so only its buttons close it. confirmed is reset before show
     * so that the dismiss listener can tell confirm from cancel. This relies on holder being
     * non-null.
     */
    public void showAirplaneModeDialog(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.disable_air_mode_dailog_title);
        builder.setMessage(R.string.mm_disable_air_mode_enable_misim_dailog_description);
        builder.setOnDismissListener(di -> onAirplaneModeDialogDismiss(di));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.confirm,(di, which) -> onAirplaneModeConfirm(activity, di, which));
        builder.setCancelable(false);
        dialog = builder.create();
        holder.confirmed = false;
        dialog.show();
    }

    /**
     * Dismiss runs after either button. Only a cancel reports 10005, with a null message.
     */
    private void onAirplaneModeDialogDismiss(DialogInterface di) {
        if (!holder.confirmed) {
            notifyError(10005, null);
        }
        dismissDialog();
    }

    /**
     * confirmed is set before the dialog's dismiss runs. After 500 ms every check runs again, so
     * if airplane mode is still on, the airplane dialog is shown again.
     */
    private void onAirplaneModeConfirm(final Activity activity, DialogInterface di, int which) {
        holder.confirmed = true;
        SecretCodeSender.send();
        MainHandler.postDelayed(() -> retryEnable(activity), 500);
    }

    private void retryEnable(Activity activity) {
        startEnable(activity);
    }

    /**
     * By the time this shows, notifyError has already cleared holder, so this dialog only offers a
     * way out and does not resume the enable.
     */
    private void showCloudSimEnabledDialog(final Activity activity) {
        String title = VirtualSimApp.getInstance().getResources().getString(R.string.enable_virtualsim_when_other_eanbled_title);
        String message = VirtualSimApp.getInstance().getResources().getString(R.string.enable_virtualsim_when_other_eanbled_content);
        dialog = new AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setOnDismissListener(di -> onCloudSimDialogDismiss(di))
            .setPositiveButton(VirtualSimApp.getInstance().getResources().getString(R.string.disable_cloudsim_dialog),
                    (di, which) -> onCloudSimDisableClick(activity, di, which))
            .setNegativeButton(VirtualSimApp.getInstance().getResources().getString(R.string.cancel), null)
            .create();
        dialog.show();
    }

    private void onCloudSimDialogDismiss(DialogInterface di) {
        dismissDialog();
    }

    /**
     * Does nothing if the cloud SIM app is missing. Any exception from reading the account or
     * starting the activity is logged and swallowed, so the click has no effect beyond the log.
     */
    private static void onCloudSimDisableClick(final Activity activity, DialogInterface di, int which) {
        if (NetworkUtils2.isCloudSimAppInstalled()) {
            try {
                Intent intent = new Intent("com.xiaomi.mimobile.cloudsim.CLOUD_SIM");
                intent.setPackage("com.xiaomi.mimobile.cloudsim");
                String accountName = VirtualSimAccountManager.getInstance().getRoamingAccountName();
                intent.putExtra("accountId",
                    NetworkUtils2.getAccountId(VirtualSimApp.getInstance(), accountName));
                intent.putExtra("launchfrom", "VirtualSim");
                intent.putExtra("target", "CloudSim");
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    /**
     * The format string gets the MiSim name twice, with the product name passed in as productName
     * placed between them.
     */
    private void showDisableMiSimDialog(final Activity activity, final String productName) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.mm_disable_misim_title);
        String miSimName = MiSimUtils.getMiSimName();
        builder.setMessage(activity.getString(R.string.mm_disable_misim_content, miSimName, productName, miSimName));
        builder.setOnDismissListener(di -> onDisableMiSimDialogDismiss(di));
        builder.setPositiveButton(R.string.mm_disable_virtualsim_close,(di, which) -> onDisableMiSimClick(activity, di, which));
        builder.setNegativeButton(R.string.mm_cancel, null);
        dialog = builder.create();
        dialog.show();
    }

    private void onDisableMiSimDialogDismiss(DialogInterface di) {
        dismissDialog();
    }

    /**
     * Puts up the switch dialog with source "miroaming" before the disable starts, so progress is
     * visible during it. The enable is not resumed afterwards.
     */
    private void onDisableMiSimClick(final Activity activity, DialogInterface di, int which) {
        showSwitchDialog("miroaming", activity);
        MiSimUtils.disableMiSim(activity);
    }

    private void showDisableVirtualSimDialog(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.mm_disable_virtualsim_title);
        builder.setMessage(R.string.mm_disable_virtualsim_content);
        builder.setOnDismissListener(di -> onDisableVirtualSimDialogDismiss(di));
        builder.setPositiveButton(R.string.mm_disable_virtualsim_close,(di, which) -> onDisableVirtualSimClick(activity, di, which));
        builder.setNegativeButton(R.string.mm_cancel, null);
        dialog = builder.create();
        dialog.show();
    }

    private void onDisableVirtualSimDialogDismiss(DialogInterface di) {
        dismissDialog();
    }

    /**
     * Reads the currently enabled virtual SIM's IMSI and slot from system settings, sets enable
     * reason 0, and starts EnableService with false to turn that SIM off.
     */
    private void onDisableVirtualSimClick(final Activity activity, DialogInterface di, int which) {
        showSwitchDialog("miroaming", activity);
        String imsiNum = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        int slotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
        NetworkUtils2.setEnableReason(0);
        EnableService.startService(VirtualSimApp.getInstance(), imsiNum, slotId, false);
    }

    /**
     * Preselects the default slot and writes it to holder.slotId, so confirming without tapping
     * uses the default. For example, default 1 shows the second entry checked, and confirm re-runs
     * startEnable with slotId 1. Only slots 0 and 1 are offered.
     */
    private void showChooseSlotDialog(final Activity activity) {
        holder.slotId = SlotNames.getDefaultSlot();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View titleView = LayoutInflater.from(activity).inflate(R.layout.choose_slotid_dialog_title_view, null);
        TextView textView = titleView.findViewById(R.id.simslot_dialog_textview);
        textView.setText(R.string.mm_enable_dialog_title);
        builder.setCustomTitle(titleView);
        builder.setSingleChoiceItems(new CharSequence[] { SlotNames.getSlotName(0), SlotNames.getSlotName(1) }, holder.slotId,
                (di, which) -> onSlotChosen(di, which));
        builder.setOnDismissListener(di -> onChooseSlotDialogDismiss(di));
        builder.setPositiveButton(Html.fromHtml(activity.getString(R.string.mm_enable_dialog_btn_ok)),
                (di, which) -> onChooseSlotConfirm(activity, di, which));
        builder.setNegativeButton(R.string.mm_enable_dialog_btn_cancel, null);
        dialog = builder.create();
        holder.confirmed = false;
        dialog.show();
    }

    /**
     * A tap only records the choice in holder; the dialog stays open until a button is pressed.
     */
    private void onSlotChosen(DialogInterface di, int which) {
        holder.slotId = which;
    }

    /**
     * holder can already be null here, because the confirm path may have ended the request in
     * enableSim or notifyError before dismiss fires.
     */
    private void onChooseSlotDialogDismiss(DialogInterface di) {
        if (holder != null && holder.confirmed == false) {
            notifyError(10005, null);
        }
        dismissDialog();
    }

    /**
     * confirmed must be set before startEnable, so the dismiss that follows the click does not
     * report a cancel; startEnable then finds slotId already set.
     */
    private void onChooseSlotConfirm(final Activity activity, DialogInterface di, int which) {
        holder.confirmed = true;
        startEnable(activity);
    }

    /**
     * When called from a dismiss listener, isShowing is already false, so only the field is
     * cleared.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void dismissSimDialog() {
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
        activeDialog = null;
    }

    /**
     * Asking to show is a no-op while one is already visible. Dual or single layout follows
     * multi-SIM support, and a slot counts as empty when its ICCID string is empty. A single-card
     * phone always marks the second slot empty. Passing false dismisses it.
     */
    public void showSimDialog(final Activity activity, boolean show) {
        if (show) {
            if (isSimDialogShowing()) {
                return;
            }
            if (TelephonyManager.getDefault().isMultiSimEnabled()) {
                activeDialog = new DualCardPhoneDialog(activity, true, "misim");
                String simUniqueStr1 = NetworkUtils2.getIccid(0);
                String simUniqueStr2 = NetworkUtils2.getIccid(1);
                activeDialog.setSlotEmpty(simUniqueStr1.isEmpty(), simUniqueStr2.isEmpty());
            } else {
                String simUniqueStr1 = NetworkUtils2.getIccid(0);
                activeDialog = new SingleCardPhoneDialog(activity, true, "misim");
                activeDialog.setSlotEmpty(simUniqueStr1.isEmpty(), true);
            }
            activeDialog.setOnDismissListener(di -> onSimDialogDismiss(di));
            activeDialog.show();
        } else {
            dismissSimDialog();
        }
    }

    private void onSimDialogDismiss(DialogInterface di) {
        dismissSimDialog();
    }

    private boolean isSimDialogShowing() {
        return activeDialog != null && activeDialog.isShowing();
    }

    /**
     * Unlike showSimDialog, slot emptiness comes from stored preference flags, and any existing
     * activeDialog is replaced without being checked.
     */
    private void showSwitchDialog(String source, final Activity activity) {
        if (TelephonyManager.getDefault().isMultiSimEnabled()) {
            activeDialog = new DualCardPhoneDialog(activity, false, source);
            activeDialog.setSlotEmpty(UserPreferenceManager.getSlot1EmptyFlag(VirtualSimApp.getInstance()),
                    UserPreferenceManager.getSlot2EmptyFlag(VirtualSimApp.getInstance()));
        } else {
            activeDialog = new SingleCardPhoneDialog(activity, false, source);
            activeDialog.setSlotEmpty(UserPreferenceManager.getSlot1EmptyFlag(VirtualSimApp.getInstance()), true);
        }
        activeDialog.setOnDismissListener(di -> onSwitchDialogDismiss(di));
        activeDialog.show();
    }

    private void onSwitchDialogDismiss(DialogInterface di) {
        dismissSimDialog();
    }

    private static class Holder {
        final static XFEnableMgr INSTANCE = new XFEnableMgr();
    }

    /**
     * Per-request state. slotId starts invalid so that startEnable resolves it, and confirmed is
     * reset by each dialog that reads it on dismiss.
     */
    static class EnableHolder {
        boolean confirmed = false;
        int slotId = SubscriptionManager.INVALID_SLOT_ID;
        XFAccountSubInfo info;
        Request.ErrorListener listener;

        public EnableHolder(XFAccountSubInfo info, Request.ErrorListener listener) {
            this.info = info;
            this.listener = listener;
        }
    }
}
