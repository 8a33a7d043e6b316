package com.miui.flow.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.text.TextUtils;

import com.miui.flow.XFConstant;
import com.miui.flow.entry.XFRouterActivity;
import com.miui.flow.sim.XFDisableMgr;
import com.miui.flow.sim.XFSimMgr;
import com.miui.mimobile.control.MmAccountUtils;
import com.miui.mimobile.control.MmSimManager;
import com.miui.mimobile.utils.MmReqUrls;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.CommonUtil;

/**
 * The XF flow service ("Mi flow") as the rest of the app sees it: whether it holds the virtual SIM
 * slot, how to turn it off, its pages and its server addresses.
 */
public class FlowUtils {

    private FlowUtils() {
    }

    /**
     * True while an XF SIM is the enabled virtual SIM.
     */
    public static boolean isMiFlowEnabled() {
        return XFSimMgr.getInstance().isSimEnabled();
    }

    /**
     * True while any virtual SIM is enabled: roaming, Mi Mobile or XF.
     */
    public static boolean isVirtualSimEnabled() {
        return MiuiSettings.VirtualSim.isVirtualSimEnabled(VirtualSimApp.getInstance());
    }

    public static String getAppName() {
        return VirtualSimApp.getInstance().getString(R.string.xf_app_name);
    }

    /**
     * Switches off whichever SIM of the Mi SIM family holds the slot, with the usual dialogs when
     * the activity is alive.
     */
    public static void disableVirtualSim(Activity activity) {
        if (MmSimManager.getInstance().isMiSimActive()) {
            MmSimManager.getInstance().startEnableChecked(activity, false);
        } else if (XFSimMgr.getInstance().isSimEnabled()) {
            disableMiFlow(activity);
        }
    }

    /**
     * Switches the enabled XF SIM off.
     */
    public static void disableMiFlow(Activity activity) {
        String imsi = CommonUtil.getMiMobileImsi();
        if (!TextUtils.isEmpty(imsi)) {
            XFDisableMgr.getInstance().disableSim(activity, imsi, null);
        }
    }

    /**
     * Opens the XF home, where the Mi SIM family's SIMs are switched.
     */
    public static void openMiSimPage(Activity activity) {
        Context context = activity != null ? activity : VirtualSimApp.getInstance();
        Intent intent = new Intent(context, XFRouterActivity.class);
        intent.putExtra("launchfrom", "miroaming");
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the system's mobile network settings, where the virtual SIM in use can be turned off.
     */
    public static void openNetworkSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * The network-log upload address for a flow SIM: the same path as the roaming upload, on the
     * Mi Mobile server for the Mi Mobile SIM and on the XF server for the others.
     */
    public static String getNetworkLogUrl(long simInfoId) {
        String path = Uri.parse(AppConstants.URL_UPLOAD_NETWORK_LOG).getPath();
        if (simInfoId == MmAccountUtils.getMmId()) {
            return MmReqUrls.BASE_URL + path;
        }
        return XFConstant.URL.apiBaseUrl + path;
    }

    /**
     * The id traffic is reported under while a Mi SIM family SIM is enabled: the Mi Mobile mmId or
     * the XF SIM's id. "" when none is enabled.
     */
    public static String getUserId() {
        long id = XFMiSimUtils.getSimInfoIdIfEnabledFromMiSim();
        return id > 0 ? String.valueOf(id) : "";
    }
}
