package com.miui.flow.sim;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request.Method;
import com.miui.common.request.Request;
import com.miui.flow.XFConstant;
import com.miui.flow.account.XFAccountSubInfo;
import com.miui.flow.net.XFRequestHelper;
import com.miui.flow.util.XFMiSimUtils;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.SimDataStoreMgr;
import com.miui.virtualsim.model.SimInfo;
import com.miui.virtualsim.model.SimInfoList;
import com.miui.virtualsim.service.EnableService;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.PermissionUtils;
import com.miui.virtualsim.utils.UserPreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * State and switching of the XF virtual SIMs. An XF SIM is a Mi SIM slot entry whose id is the
 * sub account's simInfoId; id 0 (XFMiSimUtils.MISIMID_MOBILE) is the Mi Mobile SIM, which
 * MmSimManager runs. Profiles are stored with the "misim" security platform, keyed by IMSI.
 */
public class XFSimMgr {
    private static final String TAG = XFConstant.Log.getLogTag(XFSimMgr.class);
    private static final String SECURITY_TYPE = "misim";

    public static XFSimMgr getInstance() {
        return Holder.INSTANCE;
    }

    private XFSimMgr() {
    }

    /**
     * True while an XF SIM, not the Mi Mobile SIM, is the enabled virtual SIM.
     */
    public boolean isSimEnabled() {
        Context context = VirtualSimApp.getInstance();
        return MiuiSettings.VirtualSim.isMiSimEnabled(context)
                && MiuiSettings.VirtualSim.getMiSimId(context) != XFMiSimUtils.MISIMID_MOBILE;
    }

    /**
     * True while the XF SIM with this IMSI is the enabled virtual SIM. An empty IMSI is never
     * enabled.
     */
    public boolean isSimEnabled(String imsi) {
        return !TextUtils.isEmpty(imsi) && isSimEnabled() && imsi.equals(CommonUtil.getMiMobileImsi());
    }

    /**
     * True when some other virtual SIM holds the slot: a roaming SIM, the Mi Mobile SIM or the
     * cloud SIM. Only one virtual SIM can be enabled at a time.
     */
    public boolean isOtherSimEnabled() {
        boolean virtualSimEnabled = MiuiSettings.VirtualSim.isVirtualSimEnabled(VirtualSimApp.getInstance());
        return (virtualSimEnabled && !isSimEnabled()) || CommonUtil.isCloudSimEnabled();
    }

    /**
     * Bytes used by the SIM with this IMSI since the start of the current day's cycle.
     */
    public long getDataUsage(String imsi) {
        if (TextUtils.isEmpty(imsi)) {
            return 0L;
        }
        return XFFlowMgr.getInstance().getFlow(imsi);
    }

    /**
     * True when the profile for this IMSI has been downloaded and stored on the device.
     */
    public boolean isProfileDownloaded(String imsi) {
        return !TextUtils.isEmpty(imsi) && SimInfoList.getSimInfo(imsi) != null;
    }

    /**
     * Downloads the SIM profile of a sub account from the XF server and stores it. The success
     * listener gets the server response once the profile is stored; a response without a usable
     * profile fails with code 2.
     */
    public void requestProfile(final XFAccountSubInfo subInfo, final Request.SuccessListener successListener,
                               final Request.ErrorListener errorListener) {
        XFRequestHelper.send(Method.POST, XFConstant.URL.applySimUrl, true,
                response -> onProfileResponse(subInfo, response, successListener, errorListener),
                errorListener,
                () -> buildProfileParams(subInfo));
    }

    private static Map<String, String> buildProfileParams(XFAccountSubInfo subInfo) {
        Map<String, String> params = new HashMap<>(2);
        params.put("subMmId", subInfo.getSubMmId());
        params.put("productId", subInfo.getProductInfo().getProductId());
        return params;
    }

    private void onProfileResponse(XFAccountSubInfo subInfo, org.json.JSONObject response,
                                   Request.SuccessListener successListener, Request.ErrorListener errorListener) {
        SimInfo simInfo = SimInfo.parse(response);
        if (simInfo == null || TextUtils.isEmpty(simInfo.getImsi())) {
            Log.e(TAG, "no profile in applySim response for " + subInfo.getSubMmId());
            if (errorListener != null) {
                errorListener.onError(2, null);
            }
            return;
        }
        SimDataStoreMgr.getInstance().saveSimInfo(simInfo, SECURITY_TYPE);
        subInfo.setImsi(simInfo.getImsi());
        if (successListener != null) {
            successListener.onSuccess(response);
        }
    }

    /**
     * Switches the sub account's SIM on (enabled true) or off in the given slot. Enabling records
     * the SIM as the enabled XF sub account, then EnableService does the switching and reports
     * through the STATUS_CHANGE broadcast.
     */
    public void enable(XFAccountSubInfo subInfo, String imsi, int slotId, boolean enabled) {
        if (enabled) {
            XFMiSimUtils.storeEnabledSubInfo(subInfo);
        }
        applySimSettings(null, subInfo.getSimInfoId(), imsi, slotId, enabled);
    }

    /**
     * Switches the XF SIM with this IMSI to the given state in the given slot; callers turning it
     * off pass false.
     */
    public void disableSim(Activity activity, String imsi, int slotId, boolean enabled) {
        applySimSettings(activity, SimInfoList.getSimInfoId(imsi), imsi, slotId, enabled);
    }

    /**
     * The IMSI, the SIM id and the slot are written before EnableService starts, because
     * isSimEnabled() reads them. Turning off clears only the IMSI and the stored sub account.
     */
    private void applySimSettings(Activity activity, long simInfoId, String imsi, int slotId, boolean enabled) {
        Context context = VirtualSimApp.getInstance();
        if (enabled) {
            if (activity != null) {
                PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
            }
            if (UserPreferenceManager.getRebootingFlag(context)) {
                UserPreferenceManager.deletetRebootingFlag(context);
            }
            MiuiSettings.VirtualSim.setMiSimImsi(context, imsi);
            MiuiSettings.VirtualSim.setMiSimId(context, simInfoId);
            MiuiSettings.VirtualSim.setVirtualSimSlotId(context, slotId);
        } else {
            MiuiSettings.VirtualSim.setMiSimImsi(context, "");
            XFMiSimUtils.clearEnabledSubInfo();
        }
        EnableService.startService(context, imsi, slotId, enabled);
    }

    /**
     * Drops the stored profile of this IMSI.
     */
    public void removeSim(String imsi) {
        if (TextUtils.isEmpty(imsi)) {
            return;
        }
        SimDataStoreMgr.getInstance().removeSimInfo(imsi, SECURITY_TYPE);
    }

    /**
     * The server cancelled the sub account of this IMSI: its SIM is switched off if it is in use,
     * and its profile is removed.
     */
    public void onAccountCancelled(String imsi) {
        if (isSimEnabled(imsi)) {
            int slotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
            disableSim(null, imsi, slotId, false);
        }
        removeSim(imsi);
    }

    private static class Holder {
        static final XFSimMgr INSTANCE = new XFSimMgr();
    }
}
