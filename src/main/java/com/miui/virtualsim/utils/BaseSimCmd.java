package com.miui.virtualsim.utils;

import com.miui.virtualsim.base.VirtualSimApp;

/**
 * How SIM commands are handled apart from the ordinary card answer.
 */
public class BaseSimCmd {

    /**
     * A cloud SIM answers the modem's authentication from the network. With the cloud SIM on and
     * no network the command cannot be answered, so it is refused at once instead of waiting.
     */
    public static boolean processCloudSimBehavior(byte[] command) {
        return command != null && CommonUtil.isCloudSimEnabled()
                && !NetworkUtils.isNetworkAvailable(VirtualSimApp.getInstance());
    }
}
