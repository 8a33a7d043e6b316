/*
 * Keeps one lazily built VirtualSimAccountImpl per account type, chosen by type strings such as
 * misim, miroaming and mibusinesshall. It checks through the system AccountManager whether the
 * device holds a Xiaomi account. Callers get accounts through the typed getters or
 * getAccountForType, which sends users with no account outside the global region to the datastat
 * account. The getCached getters read a slot without creating it. The found account name is kept
 * in a static field shared by all callers.
 */
package com.miui.virtualsim.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.RegionUtils;
import com.xiaomi.accountsdk.account.ChildAccount;

public class VirtualSimAccountManager {
    private static final String TAG = "VS-AccountManager";
    /**
     * Name of the first Xiaomi account, written by each successful hasXiaomiAccount call; a failed
     * check leaves the earlier value in place.
     */
    public static String currentAccountName;

    private volatile VirtualSimAccountImpl businessHallAccount;
    private volatile VirtualSimAccountImpl datastatAccount;
    private volatile VirtualSimAccountImpl miflowAccount;
    private volatile VirtualSimAccountImpl miroamingAccount;
    private volatile VirtualSimAccountImpl misimAccount;

    private static class VirtualSimAccountManagerHolder {
        public static final VirtualSimAccountManager INSTANCE = new VirtualSimAccountManager();
    }

    public static VirtualSimAccountManager getInstance() {
        return VirtualSimAccountManagerHolder.INSTANCE;
    }

    public boolean hasXiaomiAccount() {
        AccountManager accountManager = AccountManager.get(VirtualSimApp.getInstance());
        // When several accounts exist, only the first one returned is used.
        Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
        if (accounts == null || accounts.length < 1) {
            return false;
        }
        currentAccountName = accounts[0].name;
        return true;
    }

    public AbsVirtualSimAccount getRoamingAccount() {
        // Both roaming getters return the same miroaming instance.
        return getOrCreateAccount("miroaming");
    }

    public AbsVirtualSimAccount getMiroamingAccount() {
        return getOrCreateAccount("miroaming");
    }

    public AbsVirtualSimAccount getMisimAccount() {
        return getOrCreateAccount("misim");
    }

    public AbsVirtualSimAccount getBusinessHallAccount() {
        return getOrCreateAccount("mibusinesshall");
    }

    public AbsVirtualSimAccount getGuestAccount() {
        // In the global region no lookup happens and null is returned.
        if (!RegionUtils.isGlobalRegion()) {
            return getOrCreateAccount("guestaccount");
        }
        return null;
    }

    public AbsVirtualSimAccount getAccountForType(String type) {
        // For example, with no account, outside the global region, "miflow" yields the datastat
        // account. An account on the device, the global region, or type misim, miroaming or
        // mibusinesshall yields that type's own instance. The account check runs on every call.
        if (!hasXiaomiAccount() && !"misim".equals(type) && !"miroaming".equals(type) && !RegionUtils.isGlobalRegion() && !"mibusinesshall".equals(type)) {
            return getOrCreateAccount("datastat");
        }
        return getOrCreateAccount(type);
    }

    /**
     * Double-checked locking. The fields are volatile so another thread never sees a half-built
     * instance. All types share one class-level lock. Any unlisted type returns null.
     */
    public AbsVirtualSimAccount getOrCreateAccount(String type) {
        if ("miroaming".equals(type)) {
            if (this.miroamingAccount == null) {
                synchronized (VirtualSimAccountManager.class) {
                    if (this.miroamingAccount == null) {
                        this.miroamingAccount = new VirtualSimAccountImpl(AppConstants.MIROAMING_ACCOUNT_TAG);
                    }
                }
            }
            return this.miroamingAccount;
        } else if ("misim".equals(type)) {
            if (this.misimAccount == null) {
                synchronized (VirtualSimAccountManager.class) {
                    if (this.misimAccount == null) {
                        this.misimAccount = new VirtualSimAccountImpl(AppConstants.MISIM_ACCOUNT_TAG);
                    }
                }
            }
            return this.misimAccount;
        } else if ("miflow".equals(type)) {
            if (this.miflowAccount == null) {
                synchronized (VirtualSimAccountManager.class) {
                    if (this.miflowAccount == null) {
                        this.miflowAccount = new VirtualSimAccountImpl(AppConstants.MIFLOW_ACCOUNT_TAG);
                    }
                }
            }
            return this.miflowAccount;
        } else if ("datastat".equals(type)) {
            if (this.datastatAccount == null) {
                synchronized (VirtualSimAccountManager.class) {
                    if (this.datastatAccount == null) {
                        this.datastatAccount = new VirtualSimAccountImpl(AppConstants.DATASTAT_ACCOUNT_TAG);
                    }
                }
            }
            return this.datastatAccount;
        } else if ("mibusinesshall".equals(type)) {
            if (this.businessHallAccount == null) {
                synchronized (VirtualSimAccountManager.class) {
                    if (this.businessHallAccount == null) {
                        this.businessHallAccount = new VirtualSimAccountImpl(AppConstants.BUSINESSHALL_ACCOUNT_TAG);
                    }
                }
            }
            return this.businessHallAccount;
        } else {
            Log.i(TAG, "unknow type " + type);
            return null;
        }
    }

    public Account getAccount(Context context) {
        AbsVirtualSimAccount roamingAccount = getRoamingAccount();
        // The instanceof test also covers a null account.
        if (roamingAccount instanceof VirtualSimAccountImpl) {
            return ((VirtualSimAccountImpl) roamingAccount).getXiaomiAccount(context);
        }
        return null;
    }

    /**
     * The cached getters may return null and never create an account.
     */
    public AbsVirtualSimAccount getCachedMiroamingAccount() {
        return this.miroamingAccount;
    }

    public AbsVirtualSimAccount getCachedMisimAccount() {
        return this.misimAccount;
    }

    public AbsVirtualSimAccount getCachedMiflowAccount() {
        return this.miflowAccount;
    }

    public AbsVirtualSimAccount getCachedBusinessHallAccount() {
        return this.businessHallAccount;
    }

    public String getRoamingAccountName() {
        return getAccountNameFor("miroaming");
    }

    public String getAccountNameFor(String type) {
        // Returns the first device Xiaomi account name whatever type is given, or an empty string
        // when there is no account.
        if (hasXiaomiAccount()) {
            return currentAccountName;
        }
        return "";
    }

    /**
     * The phone's Xiaomi account belongs to a child.
     */
    public boolean isChildAccount() {
        return ChildAccount.is(VirtualSimApp.getInstance());
    }

    public void addXiaomiAccount(Activity activity) {
        // Takes the account manager from the given activity rather than the app, and starts the
        // login flow with no callback.
        AccountManager accountManager = AccountManager.get(activity);
        accountManager.addAccount("com.xiaomi", null, null, null, activity, null, null);
    }

}
