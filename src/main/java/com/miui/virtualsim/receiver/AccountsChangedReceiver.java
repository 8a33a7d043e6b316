/*
 * Reacts to account login and logout broadcasts by emptying per-account state and, on login,
 * setting it up again for the new account. onReceive checks the sender and the action, then passes
 * the update-type extra to onLogin or onLogout. Both handlers call clearAccountData, which
 * disables an active virtual SIM, drops cached accounts and unsets push registration. onLogin
 * moves push binding, login timestamps and the role request onto a ThreadUtils worker, while
 * onLogout runs entirely on the calling thread. registerAccountReceiver adds a runtime
 * registration for the platform action only when DeviceUtils.isAtLeastO() is true.
 */
package com.miui.virtualsim.receiver;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.android.volley.Request;
import com.miui.common.service.UploadLogService;
import com.miui.common.thread.ThreadUtils;
import com.miui.flow.account.XFAccountMgr;
import com.miui.mimobile.utils.MmPushUtils;
import com.miui.virtualsim.account.AccountStore;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.dao.PurchasedTrafficPackageDao;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.network.CustomRequestMgr;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.service.EnableService;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.DeviceUtils;
import com.miui.virtualsim.utils.IntentUtils;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.miui.virtualsim.verify.VerifyMgr;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountsChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "VS-AccountsChanged";

    /**
     * Values matched against the "extra_update_type" extra; any other value, including the default
     * -1 when the extra is absent, is ignored by onReceive.
     */
    public static final int UPDATE_TYPE_LOGOUT = 1;
    public static final int UPDATE_TYPE_LOGIN = 2;

    /**
     * Overwritten on every onReceive; the static handlers take their context as a parameter
     * instead of reading this field.
     */
    public Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        if (intent == null) {
            return;
        }

        // Returns before the action is read, so on unsupported devices neither login nor logout
        // handling runs.
        if (!NetworkUtils2.isVirtualSimSupported()) {
            return;
        }

        String action = intent.getAction();
        // Two routes decode the same extra: a broadcast from the account package is acted on only
        // for the platform action, and any other sender only for the app-private action. Example:
        // the account package sending the app-private action takes the first branch, fails its
        // action check, and nothing happens.
        if (TextUtils.equals(IntentUtils.getSender(intent),
                "com.xiaomi.account")) {
            if ("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED".equals(action)) {
                int updateType = intent.getIntExtra("extra_update_type", -1);
                if (updateType == UPDATE_TYPE_LOGIN) {
                    onLogin(context);
                } else if (updateType == UPDATE_TYPE_LOGOUT) {
                    onLogout(context);
                }
            }

        } else if ("com.miui.virtualsim.LOGIN_ACCOUNTS_POST_CHANGED".equals(action)) {
            int updateType = intent.getIntExtra("extra_update_type", -1);
            if (updateType == UPDATE_TYPE_LOGIN) {
                onLogin(context);
            } else if (updateType == UPDATE_TYPE_LOGOUT) {
                onLogout(context);
            }
        }
    }

    /**
     * Each call registers a new receiver instance against the given context; nothing here
     * unregisters it, so its lifetime follows that context.
     */
    public static void registerAccountReceiver(Context context) {
        if (!DeviceUtils.isAtLeastO()) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED");
        context.registerReceiver(new AccountsChangedReceiver(), intentFilter);
    }

    /**
     * Old account data is cleared synchronously first, so the background sync started last works
     * on emptied caches.
     */
    public static void onLogin(Context context) {
        Log.i(TAG, "mi account login" + System.currentTimeMillis());
        clearAccountData(context);

        XFAccountMgr.getInstance().onAccountAdd();
        UploadLogService.schedule(context);
        ThreadUtils.execute(() -> syncAccountState(context));
    }

    /**
     * Marks both account kinds as needing a service token and stamps each login time. It then
     * binds push user account and alias to the current name, asks listeners to refresh, requests
     * the user role and stores the name.
     */
    private static void syncAccountState(Context context) {
        VirtualSimAccountManager.getInstance().getMiroamingAccount().setLoginState(VirtualSimConstants.OBTAINSERVICETOKEN);
        NetworkUtils2.saveSetting(AppConstants.ACCOUNT_SETTINGS, AppConstants.KEY_MIROAMING_LOGIN, NetworkUtils2.getTimestamp());

        VirtualSimAccountManager.getInstance().getMisimAccount().setLoginState(VirtualSimConstants.OBTAINSERVICETOKEN);
        NetworkUtils2.saveSetting(AppConstants.ACCOUNT_SETTINGS, AppConstants.KEY_MISIM_LOGIN, NetworkUtils2.getTimestamp());

        String username = VirtualSimAccountManager.getInstance().getRoamingAccountName();
        // An empty name skips all push binding, but the name is still passed to AccountStore at
        // the end.
        if (!TextUtils.isEmpty(username)) {
            if (UserPreferenceManager.getShouldSetMipushUserAccount(context)) {
                MiPushClient.setUserAccount(VirtualSimApp.getInstance(), username, null);
            }
            // Alias binding and the notification upload happen only when an id is derived;
            // setAlias computes the id again with the same arguments.
            String id = NetworkUtils2.getAccountId(VirtualSimApp.getInstance(), username);
            if (null != id) {
                MiPushClient.setAlias(VirtualSimApp.getInstance(), NetworkUtils2.getAccountId(VirtualSimApp.getInstance(),
                        username), null);
                MmPushUtils.syncAlias();
                uploadNotificationSetting(id);
            }
        }

        // Subscribers match on the hash of the string key, so a listener must hash the same
        // literal; 2000 is passed as the event's second argument.
        EventBus.getDefault().post(
                new EventRequestMgr.RequestEvent("update_store_update_view".hashCode(), 2000, "", null));

        NetworkRequestMgr.getInstance().requestUserRole();

        AccountStore.setAccountName(username);

    }

    /**
     * Remote role refresh and manager callbacks run before local data is cleared; subscribers get
     * the logout event only after clearing finishes.
     */
    public static void onLogout(Context context) {
        Log.i(TAG, "mi account logout");

        NetworkRequestMgr.getInstance().requestUserRole();
        VerifyMgr.getInstance().onAccountRemove();

        XFAccountMgr.getInstance().onAccountRemove();
        UploadLogService.schedule(context);

        clearAccountData(context);

        // eventbus
        EventBus.getDefault().post(
                new EventRequestMgr.RequestEvent("action_logout".hashCode(),
                        0, "", null));

        // Stores an empty string here, whereas clearAccountData sets
        // VirtualSimAccountManager.currentAccountName to null.
        AccountStore.setAccountName("");
    }

    private static void uploadNotificationSetting(String id) {
        // isOpen is false only when the stored value equals DISABLE_NOTIFICATION_FLAG; any other
        // stored value reports "on".
        boolean isOpen = !(UserPreferenceManager.getNotificationTime(VirtualSimApp.getInstance(), "purchased_notification", VirtualSimConstants.NOTIFY_PACKAGE_CAN_BE_PURCHASED) == UserPreferenceManager.DISABLE_NOTIFICATION_FLAG);
        // Sent as a GET; the parameter map is supplied through a lambda, so
        // buildNotificationParams runs when the request manager asks for it.
        CustomRequestMgr.sendRequest(Request.Method.GET, AppConstants.NOTIFICATION_SETTING_URL, true, response -> onUploadSuccess(response), (errorType, errorMessage, response) -> onUploadError(errorType, errorMessage, response), () -> buildNotificationParams(isOpen, id));
    }

    private static void onUploadError(int errorType, String errorMessage, JSONObject response) {
    }

    private static void onUploadSuccess(JSONObject response) {
    }

    /**
     * Raw map with string values: "on" or "off" and the account id.
     */
    private static Map buildNotificationParams(boolean isOpen, String id) {
        Map map = new HashMap();
        map.put("isOpen", isOpen ? "on" : "off");
        map.put("accountId", id);
        return map;
    }

    /**
     * Keeps only the application context, so the thread does not hold on to whatever context
     * created it.
     */
    static class DeleteRemovedAccounts extends Thread {
        Context context;

        public DeleteRemovedAccounts(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void run() {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Wipes the app's user data, then the process is killed at once with its own pid.
            am.clearApplicationUserData();

            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Order: cookies removed, any active virtual SIM disabled, then static name, authenticated SIM
     * data, purchased package caches, the four cached accounts and push registration cleared.
     */
    private static void clearAccountData(Context context) {
        CookieManager.getInstance().removeAllCookie();
        String imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        // Skipped when no virtual SIM IMSI is stored or a disable is already under way, so no
        // second EnableService start is issued; 5 is recorded as the disable reason.
        if (!TextUtils.isEmpty(imsi) && !NetworkUtils2.isSimDisabling()) {
            int slotId = MiuiSettings.VirtualSim
                    .getVirtualSimSlotId(VirtualSimApp.getInstance());//get虚拟SIM卡ID
            UserPreferenceManager.saveAutoCloseSimType(imsi, "logout_miaccount");
            Log.i(TAG, "EnableService.startService in mi account logout");
            NetworkUtils2.setDisableReason(5);
            EnableService.startService(VirtualSimApp.getInstance(), imsi, slotId, false);
        }
        VirtualSimAccountManager.currentAccountName = null;
        UserPreferenceManager.clearAuthenticationSimData();
        PurchasedTrafficPackageDao.clearAll();
        PurchasedTrafficPackageList.clearCurrentOrderList();
        // Each cached account is cleared only if its getter returns non-null.
        if (VirtualSimAccountManager.getInstance().getCachedMiroamingAccount() != null) {
            VirtualSimAccountManager.getInstance().getCachedMiroamingAccount().clearAccountInfo();
        }
        if (VirtualSimAccountManager.getInstance().getCachedMisimAccount() != null) {
            VirtualSimAccountManager.getInstance().getCachedMisimAccount().clearAccountInfo();
        }
        if (VirtualSimAccountManager.getInstance().getCachedMiflowAccount() != null) {
            VirtualSimAccountManager.getInstance().getCachedMiflowAccount().clearAccountInfo();
        }
        if (VirtualSimAccountManager.getInstance().getCachedBusinessHallAccount() != null) {
            VirtualSimAccountManager.getInstance().getCachedBusinessHallAccount().clearAccountInfo();
        }

        // The push user account is unset under the same preference that allowed setting it; the
        // alias is unset unconditionally.
        if (UserPreferenceManager.getShouldSetMipushUserAccount(context)) {
            NetworkUtils2.unsetMiPushUserAccount();
        }
        NetworkUtils2.unsetMiPushAlias();
    }

    /**
     * Returns the name of the first account of type "com.xiaomi" in AccountManager order, or an
     * empty string when there are none.
     */
    public static String getXiaomiAccountName(Context context) {
        String username = "";
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
        if (accounts == null || accounts.length < 1) {
            return username;
        }
        username = accounts[0].name;
        return username;
    }
}
