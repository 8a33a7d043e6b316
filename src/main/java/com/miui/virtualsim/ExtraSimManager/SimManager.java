/*
 * Turns the phone's virtual SIM on and off and reports its state to screens. Purchased traffic
 * orders are enabled through an EnableVirtualSimWrap. Account-backed SIMs, found by IMSI through
 * XFAccountMgr, go through checkAndEnableSim, which either hands off to MmSimManager or
 * XFEnableMgr or stops early with a dialog, a toast or an error code on the caller's
 * IsimManagerCallback. The usage, status and display helpers read account sub info, the current
 * purchased order, and system settings for the active virtual SIM IMSI and slot. Between calls,
 * the shared singleton keeps the latest enable wrap.
 */
package com.miui.virtualsim.ExtraSimManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.mobile.businesshall.bean.SimInfo;
import com.miui.businesshall.util.DataFormatUtil;
import com.miui.businesshall.util.SimToolLauncher;
import com.miui.common.request.Request;
import com.miui.common.utils.ToastUtils;
import com.miui.flow.account.XFAccountMgr;
import com.miui.flow.account.XFAccountSubInfo;
import com.miui.flow.sim.XFDisableMgr;
import com.miui.flow.sim.XFEnableMgr;
import com.miui.flow.sim.XFSimMgr;
import com.miui.flow.util.FlowUtils;
import com.miui.flow.verify.XFVerifyHelper;
import com.miui.mimobile.control.MmSimConfig;
import com.miui.mimobile.control.MmSimManager;
import com.miui.mimobile.utils.Logger;
import com.miui.mimobile.utils.SlotNames;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.miui.virtualsim.utils.EnableVirtualSimWrap;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.PackageTextUtils;
import com.miui.virtualsim.utils.reflection.TelephonyManagerCompat;

import java.lang.ref.WeakReference;

import miui.telephony.SubscriptionManager;

public class SimManager {
    private static final String TAG = "BH-SimManager";
    /**
     * Latest wrap made by an enable method. enableVirtualSimWithCallback replaces it on every
     * call, while enableVirtualSimIfAbsent reuses it once it is set.
     */
    private EnableVirtualSimWrap enableWrap;
    boolean isEnabling = false;

    /**
     * The holder class is loaded on the first getInstance call, so the singleton is built lazily
     * and once, and JVM class initialization makes that thread-safe.
     */
    private static class Holder {
        static final SimManager INSTANCE = new SimManager();
    }

    public static SimManager getInstance() {
        return Holder.INSTANCE;
    }

    public void enableVirtualSimWithCallback(long orderId, Activity activityContext, IsimManagerCallback callback, String from) {
        // May be null when no current order matches the id; it is handed to the wrap as found.
        PurchasedTrafficPackageInfo activeOrder = PurchasedTrafficPackageList.getCurrentOrderBySimInfoId(orderId);
        WeakReference<Activity> activity = new WeakReference<>(activityContext);
        // A new wrap replaces any earlier one, so only this call's activity, callback and source
        // stay in use; the wrap's failure hook reports code 0.
        this.enableWrap = new EnableVirtualSimWrap(activity.get(), () -> {
            reportEnableFailure(callback);
        }, from);
        this.enableWrap.enableVirtualSim(activeOrder);
    }

    private static void reportEnableFailure(IsimManagerCallback callback) {
        callback.errorCallback(0);
    }

    /**
     * Once either enable method has created a wrap, the activity, callback and from given here are
     * ignored. Only the order is looked up again on each call.
     */
    public void enableVirtualSimIfAbsent(long orderId, Activity activity, IsimManagerCallback callback, String from) {
        PurchasedTrafficPackageInfo activeOrder = PurchasedTrafficPackageList.getCurrentOrderBySimInfoId(orderId);
        if (this.enableWrap == null) {
            this.enableWrap = new EnableVirtualSimWrap(activity, () -> {
                reportEnableFailureCode(callback);
            }, from);
        }
        this.enableWrap.enableVirtualSim(activeOrder);
    }

    private static void reportEnableFailureCode(IsimManagerCallback callback) {
        callback.errorCallback(0);
    }

    public void refreshAccountInfo(Request.SuccessListener successListener, Request.ErrorListener errorListener) {
        // With no Xiaomi account on the device nothing is requested and neither listener is ever
        // called; the check also refreshes the stored current account name.
        if (VirtualSimAccountManager.getInstance().hasXiaomiAccount()) {
            // The listeners given here go only to the account refresh, not to this bills request.
            NetworkRequestMgr.getInstance().requestActiveBills(101, 0L);
            XFAccountMgr.getInstance().refreshAccountInfo(successListener, errorListener);
        }
    }

    public void startVerifyActivity(Activity activity, String imsi) {
        XFAccountSubInfo accountInfo = XFAccountMgr.getInstance().findSubInfo(imsi);
        XFVerifyHelper helper = new XFVerifyHelper(imsi);
        // Verification starts only when sub info exists for the IMSI; its result comes back to the
        // activity's onActivityResult under request code 10001.
        if (accountInfo != null) {
            Intent verifyIntent = helper.getTargetIntent(accountInfo, true);
            activity.startActivityForResult(verifyIntent, 10001);
        }
    }

    /**
     * Most refusals report -1 at once. A hand-off to MmSimManager reports only through its error
     * listener, and the XFEnableMgr path forwards its status code unchanged.
     */
    public void checkAndEnableSim(Activity activity, String imsi, IsimManagerCallback callback) {
        XFAccountSubInfo accountInfo = XFAccountMgr.getInstance().findSubInfo(imsi);
        if (accountInfo == null) {
            ToastUtils.show("数据初始化异常", Toast.LENGTH_LONG);
            callback.errorCallback(-1);
            return;
        }

        if (accountInfo.canEnable()) {
            // While MmSimManager reports its SIM active, enabling is refused and a dialog offers
            // the network settings.
            if (MmSimManager.getInstance().isMiSimActive()) {
                Resources resources = VirtualSimApp.getInstance().getResources();
                // By showConfirmDialog's parameter order, the dialog-message string fills the
                // title, the cancel label fills the message, and the confirm label with the
                // settings listener forms the negative button; no positive button is added.
                showConfirmDialog(activity,
                        resources.getString(R.string.xf_sim_disable_dialog_message),
                        resources.getString(R.string.xf_action_cancel),
                        null, null,
                        resources.getString(R.string.xf_action_confirm),
                        (dialog, which) -> openNetworkSettings(activity, dialog, which),
                        dialog -> reportDialogCancel(callback, dialog));
                // Runs right after the dialog is shown, before any answer; the dismiss listener
                // reports -1 again when the dialog closes, so the callback can hear -1 twice.
                callback.errorCallback(-1);
            } else {
                // Halted or restricted blocks only when verification is off or already done; for
                // example halted, verify switch on and not verified falls through to the balance
                // check and may still reach enabling.
                if (accountInfo.isHalted() || MmSimConfig.isEnableRestricted()) {
                    if ((!accountInfo.isVerifySwitch() || accountInfo.isVerified())) {
                        showEnableError(activity, accountInfo, imsi);
                        callback.errorCallback(-1);
                        return;
                    }
                }

                // Only an inited account with zero or negative balance is refused; an account not
                // yet inited passes whatever its balance.
                if (accountInfo.isInited() && accountInfo.getBalance() <= 0) {
                    showEnableError(activity, accountInfo, imsi);
                    callback.errorCallback(-1);
                } else {
                    // Set before starting, so errors raised during the start reach the callback;
                    // every error becomes -1, and status and message are dropped.
                    MmSimManager.getInstance().setErrorListener((status, message) -> reportErrorWithMessage(callback, status, message));
                    // An applied SIM resumes with startEnableChecked, otherwise enableSimChecked
                    // runs; both pass true.
                    if (MmSimManager.getInstance().isSimApplied()) {
                        MmSimManager.getInstance().startEnableChecked(activity, true);
                    } else {
                        MmSimManager.getInstance().enableSimChecked(activity, true);
                    }
                }
            }
        } else if (XFSimMgr.getInstance().isSimEnabled(accountInfo.getImsi())) {
            Resources resources = VirtualSimApp.getInstance().getResources();
            showConfirmDialog(activity,
                    resources.getString(R.string.xf_sim_disable_dialog_message),
                    resources.getString(R.string.xf_action_cancel),
                    null, null,
                    resources.getString(R.string.xf_action_confirm),
                    (dialog, which) -> openNetworkSettingsFromDialog(activity, dialog, which),
                    dialog -> reportDialogCancelCode(callback, dialog)
            );
            callback.errorCallback(-1);
        } else {
            // Neither enable-able nor enabled: the same halt and balance checks, but without the
            // restriction flag, then XFEnableMgr enables.
            if (accountInfo.isHalted()) {
                if (!accountInfo.isVerifySwitch() || accountInfo.isVerified()) {
                    showEnableError(activity, accountInfo, imsi);
                    callback.errorCallback(-1);
                    return;
                }
            }
            if (accountInfo.isInited() && accountInfo.getBalance() <= 0) {
                showEnableError(activity, accountInfo, imsi);
                callback.errorCallback(-1);
                return;
            }
            XFEnableMgr.getInstance().enable(activity, accountInfo, (status, message) -> reportResultCode(callback, status, message));
        }
    }

    private static void openNetworkSettings(Activity activity, DialogInterface dialog, int which) {
        FlowUtils.openNetworkSettings(activity);
    }

    private static void reportDialogCancel(IsimManagerCallback callback, DialogInterface dialog) {
        callback.errorCallback(-1);
    }

    private static void reportErrorWithMessage(IsimManagerCallback callback, int status, String message) {
        callback.errorCallback(-1);
    }

    private static void openNetworkSettingsFromDialog(Activity activity, DialogInterface dialog, int which) {
        FlowUtils.openNetworkSettings(activity);
    }

    private static void reportDialogCancelCode(IsimManagerCallback callback, DialogInterface dialog) {
        callback.errorCallback(-1);
    }

    private static void reportResultCode(IsimManagerCallback callback, int status, String message) {
        callback.errorCallback(status);
    }

    /**
     * Returns true on every path, so the result tells nothing about success. The Mi SIM path does
     * not call the callback here; the XFSimMgr path disables by the IMSI from NetworkUtils2 and
     * forwards the status; with no IMSI, or nothing enabled, nothing happens and the callback is
     * never called.
     */
    public boolean disableVirtualSim(Activity activity, IsimManagerCallback callback) {
        if (MmSimManager.getInstance().isMiSimActive()) {
            MmSimManager.getInstance().startEnableChecked(activity, false);
            return true;
        }
        if (XFSimMgr.getInstance().isSimEnabled()) {
            String imsi = NetworkUtils2.getMiSimImsi();
            if (!TextUtils.isEmpty(imsi)) {
                XFDisableMgr.getInstance().disableSim(activity, imsi,
                        (status, message) -> reportDisableResult(callback, status, message));
                return true;
            }
        }
        return true;
    }

    private static void reportDisableResult(IsimManagerCallback callback, int status, String message) {
        callback.errorCallback(status);
    }

    public void showEnableError(Activity activity, XFAccountSubInfo accountInfo, String imsi) {
        // Launches the SIM tool when the account could be enabled or has status 1 or 10000, and
        // verification is off or done. Otherwise it toasts the first non-empty of the verify and
        // availability messages, then the verify info's message whenever verify info exists; if
        // none applies, nothing is shown.
        if ((accountInfo.canEnable() || accountInfo.getSimStatus() == 1 || accountInfo.getSimStatus() == 10000)
                && (!accountInfo.isVerifySwitch() || accountInfo.hasVerified())) {
            SimToolLauncher.launch(activity, imsi);
        } else if (!TextUtils.isEmpty(accountInfo.getVerifyMsg())) {
            Toast.makeText(activity, accountInfo.getVerifyMsg(), Toast.LENGTH_LONG).show();
        } else if (!TextUtils.isEmpty(accountInfo.getAvlMsg())) {
            Toast.makeText(activity, accountInfo.getAvlMsg(), Toast.LENGTH_LONG).show();
        } else if (accountInfo.getVerifyInfo() != null) {
            Toast.makeText(activity, accountInfo.getVerifyInfo().getVerifyMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public boolean isMiuiSimActive() {
        return MmSimManager.getInstance().isMiSimActive();
    }

    public boolean isSimInUse(String imsi) {
        return XFSimMgr.getInstance().isSimEnabled(imsi);
    }

    public void showConfirmDialog(Activity activity, String title, String message,
                                  String positiveText,
                                  DialogInterface.OnClickListener positiveListener,
                                  String negativeText,
                                  DialogInterface.OnClickListener negativeListener,
                                  DialogInterface.OnDismissListener dismissListener) {

        // Each part is added only when given, so empty text drops its button along with that
        // button's listener. The dismiss listener fires on every close, including after a button
        // press.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        if (dismissListener != null) {
            builder.setOnDismissListener(dismissListener);
        }
        builder.show();
    }


    public boolean isVirtualSimActiveForOrder(long simInfoId) {
        PurchasedTrafficPackageInfo purchasedOrder = PurchasedTrafficPackageList.getCurrentOrderBySimInfoId(simInfoId);
        String currentImsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        // True only when the order exists, a virtual SIM IMSI is set in system settings, and the
        // order contains that IMSI.
        return purchasedOrder != null && !TextUtils.isEmpty(currentImsi) && purchasedOrder.contains(currentImsi);
    }

    public boolean isPackageActive(String accountId) {
        XFAccountSubInfo accountInfo = XFAccountMgr.getInstance().findSubInfo(accountId);
        // Missing sub info counts as not active.
        return accountInfo != null && accountInfo.isShowCard();
    }

    public Pair<String, String> getOrderDisplayInfo(long simInfoId) {
        PurchasedTrafficPackageInfo purchasedOrder = PurchasedTrafficPackageList.getCurrentOrderBySimInfoId(simInfoId);
        // Null when no current order matches the id.
        return purchasedOrder != null ? PackageTextUtils.getUsageTexts(purchasedOrder) : null;
    }

    public long getTodayUsed(String accountId) {
        XFAccountSubInfo accountInfo = XFAccountMgr.getInstance().findSubInfo(accountId);
        if (accountInfo != null) {
            // The larger of the two, not the sum: client 300 and today 500 gives 500.
            return Math.max(accountInfo.getClientFlow(), accountInfo.getTodayFlow());
        }
        return 0L;
    }

    public long getMonthUsed(String accountId) {
        XFAccountSubInfo accountInfo = XFAccountMgr.getInstance().findSubInfo(accountId);
        if (accountInfo != null) {
            // A sum: month 2000 plus client 300 gives 2300; 0 is returned when there is no sub
            // info.
            return accountInfo.getMonthFlow() + accountInfo.getClientFlow();
        }
        return 0L;
    }

    /**
     * Returns a string resource id, or -1 when no virtual SIM IMSI is set, which is not a resource
     * id. The checks run in priority order: airplane mode, data on the physical card with Wi-Fi
     * off, data switch off with normal operator status and Wi-Fi off, and otherwise in use.
     */
    public int getSimStatusText() {
        String currentImsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        if (!TextUtils.isEmpty(currentImsi)) {
            if (NetworkUtils2.isAirplaneModeOn(VirtualSimApp.getInstance())) {
                return R.string.bh_flight_mode_on;
            }
            if (!isWifiOn() && isDataInRealCard()) {
                return R.string.bh_data_in_real_card;
            }
            if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_NORMAL && !TelephonyManagerCompat.getDataEnabled() && !isWifiOn()) {
                return R.string.bh_data_switch_off;
            }
            return R.string.text_status_using;
        }
        return -1;
    }

    public boolean isDataInRealCard() {
        boolean result = false;
        // Always false on single-SIM phones. On multi-SIM it is true only when mobile data is on
        // and the default data slot differs from the virtual SIM slot, e.g. virtual slot 1 and
        // data slot 0 give true.
        if (SlotNames.isMultiSim()) {
            int vSimSlotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
            int defaultDataSlotId = SubscriptionManager.getDefault().getDefaultDataSlotId();
            if (TelephonyManagerCompat.getDataEnabled() && defaultDataSlotId != vSimSlotId) {
                result = true;
            }
        }
        return result;
    }

    public boolean isWifiOn() {
        // "wifi" is the value of Context.WIFI_SERVICE; the service is taken from the application
        // context.
        WifiManager wifiManager = (WifiManager) VirtualSimApp.getInstance().getApplicationContext().getSystemService("wifi");
        return wifiManager.isWifiEnabled();
    }

    public void refreshSimInfo(SimInfo simInfo) {
        // Stamped first, so the time changes even when no record is found. "MS" SIMs are filled
        // from sub info looked up by type 2 and IMSI, all others from the current purchased order
        // for the IMSI.
        simInfo.setAdjustTime(System.currentTimeMillis());
        if ("MS".equals(simInfo.getOperation())) {
            XFAccountSubInfo accountInfo = XFAccountMgr.getInstance().findSubInfo(2, simInfo.getImsi());
            if (accountInfo != null) {
                simInfo.setVsimId(accountInfo.getSubMmId());
                simInfo.setPackageName(accountInfo.getProductInfo().getProductName());
                simInfo.setBillValue(DataFormatUtil.BillFormatter.formatBill(accountInfo.getBalance()));
                simInfo.setTodayUsed(Math.max(accountInfo.getClientFlow(), accountInfo.getTodayFlow()));
                simInfo.setTodayBill(DataFormatUtil.BillFormatter.formatBill(accountInfo.getTodayFee()));
                // Month used is set only when the account cannot be enabled; otherwise the earlier
                // value stays.
                if (!accountInfo.canEnable()) {
                    simInfo.setMonthUsed(accountInfo.getMonthFlow() + accountInfo.getClientFlow());
                }
            }
        } else {
            PurchasedTrafficPackageInfo purchasedOrder = PurchasedTrafficPackageList.getCurrentOrderByImsi(simInfo.getImsi());
            if (purchasedOrder != null) {
                simInfo.setVsimId(purchasedOrder.getSimInfoId().toString());
                simInfo.setPackageName(purchasedOrder.getAreaName());
                simInfo.setTimeRemaining(purchasedOrder.getRemainTimeLong());
                simInfo.setTotalLimit(purchasedOrder.getTotalTraffic());
                // Limited-traffic orders get the remaining traffic; any other product type is
                // marked as package type 2 and leaves remaining untouched.
                if ("limitTrafficPackage".equals(purchasedOrder.getProductType())) {
                    simInfo.setRemaining(PackageTextUtils.getRemainingTraffic(purchasedOrder));
                } else {
                    simInfo.setPackageType(2);
                }
            }
        }
        if (AppConstants.DEBUG) {
            Logger.log("BH-SimManager", "refreshVsimSimInfo: simInfo=" + simInfo);
        }
    }
}
