/*
 * Runs a single pending request to disable a virtual SIM, held in a singleton. disableSim records
 * the subscription and error listener, then handleDisable either asks the user to leave airplane
 * mode or, when airplane mode is off, shows a SIM dialog and hands the work to XFSimMgr.
 * Confirming the airplane-mode dialog sends a secret code and re-enters handleDisable after 500
 * ms, so the airplane check repeats. Dismissing the dialog without confirming reports a cancel
 * error.
 */
package com.miui.flow.sim;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.MiuiSettings;
import android.widget.Toast;

import com.miui.common.request.Request;
import com.miui.common.thread.ThreadUtils;
import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.secretcode.SecretCodeSender;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.view.AnimDialog;
import com.miui.virtualsim.view.DualCardPhoneDialog;
import com.miui.virtualsim.view.SingleCardPhoneDialog;

import miui.telephony.TelephonyManager;

import miuix.appcompat.app.AlertDialog;

public class XFDisableMgr {

    /**
     * The pending request, or null when there is none. It is cleared once the disable is handed
     * off or an error is reported; while it is set, a call for the same subMmId is ignored.
     */
    private DisableHolder disableHolder;
    private Dialog airModeDialog;
    private AnimDialog simDialog;

    public static XFDisableMgr getInstance() {
        return Holder.instance;
    }

    /**
     * A different subMmId replaces the pending request, and the replaced request's listener is
     * never called.
     */
    public void disableSim(Activity activity, String subMmId, Request.ErrorListener errorListener) {
        if (disableHolder != null && disableHolder.subMmId.equals(subMmId)) {
            return;
        }

        disableHolder = new DisableHolder(subMmId, errorListener);
        handleDisable(activity);
    }

    /**
     * Without a live activity, the airplane case cannot show a dialog, so it shows a toast and
     * reports error 10000 instead. The non-airplane path hands off to XFSimMgr even when no dialog
     * could be shown. It reads subMmId before clearing disableHolder and never reports success to
     * the listener.
     */
    private void handleDisable(Activity activity) {
        if (NetworkUtils2.isAirplaneModeOn(VirtualSimApp.getInstance())) {
            if (isActivityAlive(activity)) {
                showAirModeDialog(activity);
            } else {
                String message = VirtualSimApp.getInstance().getString(R.string.disable_air_mode_dailog_title);
                ToastUtils.show(message, Toast.LENGTH_LONG);
                notifyError(10000, message);
            }
        } else {
            if (isActivityAlive(activity)) {
                showSimDialog("misim", activity);
            }
            int slotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
            XFSimMgr.getInstance().disableSim(null, disableHolder.subMmId, slotId, false);
            disableHolder = null;
        }
    }

    private boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    /**
     * Clears the pending request even when there is no listener, so a later disableSim for the
     * same subMmId is accepted.
     */
    private void notifyError(int errorCode, String reason) {
        if (disableHolder != null && disableHolder.errorListener != null) {
            disableHolder.errorListener.onError(errorCode, reason);
        }
        disableHolder = null;
    }

    public void showAirModeDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.disable_air_mode_dailog_title);
        builder.setMessage(R.string.mm_disable_air_mode_enable_misim_dailog_description);
        builder.setOnDismissListener(dialog -> {
            onAirModeDialogDismissed(dialog);
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
            onAirModeDialogConfirmed(activity, dialog, which);
        });
        // Not cancelable, so the dialog closes only through its buttons, and each close runs the
        // dismiss listener.
        builder.setCancelable(false);
        airModeDialog = builder.create();
        // Reset before showing, so the dismiss listener reports a cancel unless confirm was
        // pressed.
        disableHolder.confirmed = false;
        airModeDialog.show();
    }

    private void onAirModeDialogDismissed(DialogInterface dialogInterface) {
        // Both buttons close the dialog; the confirmed flag is what tells a confirm apart from a
        // cancel.
        if (!disableHolder.confirmed) {
            notifyError(Request.Response.ERROR_CANCEL, null);
        }
        dismissAirModeDialog();
    }

    private void onAirModeDialogConfirmed(Activity activity, DialogInterface dialogInterface, int which) {
        disableHolder.confirmed = true;
        SecretCodeSender.send();
        // handleDisable runs again after 500 ms and rechecks airplane mode; if it is still on, the
        // dialog appears again.
        ThreadUtils.postDelayed(() -> retryDisable(activity), 500);
    }

    private void retryDisable(Activity activity) {
        handleDisable(activity);
    }

    private void dismissAirModeDialog() {
        if (airModeDialog != null && airModeDialog.isShowing()) {
            airModeDialog.dismiss();
        }
        airModeDialog = null;
    }

    private void showSimDialog(String iccId, Activity activity) {
        // Only one SIM dialog is shown at a time. A second request while one is showing gets no
        // new dialog, but handleDisable still proceeds with the disable.
        if (isSimDialogShowing()) {
            return;
        }
        if (TelephonyManager.getDefault().isMultiSimEnabled()) {
            simDialog = new DualCardPhoneDialog(activity, false, iccId);
            simDialog.setSlotEmpty(UserPreferenceManager.getSlot1EmptyFlag(VirtualSimApp.getInstance()),
                    UserPreferenceManager.getSlot2EmptyFlag(VirtualSimApp.getInstance()));
        } else {
            // On a single-SIM device, slot 2 is always passed as empty.
            simDialog = new SingleCardPhoneDialog(activity, false, iccId);
            simDialog.setSlotEmpty(UserPreferenceManager.getSlot1EmptyFlag(VirtualSimApp.getInstance()), true);
        }
        simDialog.setOnDismissListener(dialog -> onSimDialogDismissed(dialog));
        simDialog.show();
    }

    private void onSimDialogDismissed(DialogInterface dialogInterface) {
        dismissSimDialog();
    }

    private boolean isSimDialogShowing() {
        return simDialog != null && simDialog.isShowing();
    }

    private void dismissSimDialog() {
        if (simDialog != null && simDialog.isShowing()) {
            simDialog.dismiss();
        }
        simDialog = null;
    }

    /**
     * Initialization-on-demand holder: the instance is created when getInstance first loads this
     * class.
     */
    private static class Holder {
        static final XFDisableMgr instance = new XFDisableMgr();
    }

    /**
     * Per-request state: the target subMmId, the error listener, and whether the airplane dialog
     * was confirmed.
     */
    static class DisableHolder {

        String subMmId;
        boolean confirmed;
        Request.ErrorListener errorListener;

        public DisableHolder(String subMmId, Request.ErrorListener errorListener) {
            this.confirmed = false;
            this.subMmId = subMmId;
            this.errorListener = errorListener;
        }
    }

}
