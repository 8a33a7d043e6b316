/*
 * Starts a batch of start-up requests from one static call. User role, privacy policy and app
 * config requests go out through the network managers. A pool task then binds a push alias for the
 * current account. Last, an update check starts with a fixed source tag.
 */
package com.miui.virtualsim.runnable;

import com.miui.common.thread.ThreadPool;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.VersionUpdateMgr;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.xiaomi.mipush.sdk.MiPushClient;

public class ConfigureRequest {

    public static void commonRequest() {
        NetworkRequestMgr.getInstance().requestUserRole();
        EventRequestMgr.postSecure(VirtualSimConstants.GET_PRIVACY_POLICY, null);
        NetworkRequestMgr.getInstance().getAppConfig();
        // The alias work runs on the thread pool, so commonRequest returns without waiting for it.
        // The alias is set only when an account exists and CommonUtil.getAlias returns non-null
        // for that account name.
        ThreadPool.runOnPool(new Runnable() {
            @Override
            public void run() {
                if (VirtualSimAccountManager.getInstance().getMiroamingAccount() != null) {
                    String uid = VirtualSimAccountManager.getInstance().getMiroamingAccount().getAccountName();
                    if (CommonUtil.getAlias(VirtualSimApp.getInstance(), uid) != null) {
                        MiPushClient.setAlias(VirtualSimApp.getInstance(), CommonUtil.getAlias(VirtualSimApp.getInstance(), uid), null);
                    }
                }
            }
        });
        VersionUpdateMgr.getInstance().checkUpdateFrom(true, "qqsw");
    }
}
