/*
 * Static helpers that work out which virtual SIM, if any, is active. They route enable, disable
 * and lookup calls either to the mobile side (MmSimManager, MmAccountUtils) or to the flow side
 * (XFEnableMgr, XFDisableMgr, XFPreferenceUtil). A stored MiSim id equal to MISIMID_MOBILE selects
 * the mobile side, and any other id means a flow sub-SIM. The enabled flow sub-info is kept in
 * preferences under two keys; storeEnabledSubInfo writes both and clearEnabledSubInfo removes
 * both.
 */
package com.miui.flow.util;

import android.app.Activity;
import android.util.Log;

import com.miui.common.request.Request;
import android.provider.MiuiSettings;
import com.miui.flow.XFConstant;
import com.miui.flow.account.XFAccountMgr;
import com.miui.flow.account.XFAccountSubInfo;
import com.miui.flow.net.XFRequestEventInfo;
import com.miui.flow.sim.XFDisableMgr;
import com.miui.flow.sim.XFEnableMgr;
import com.miui.mimobile.control.MmAccountUtils;
import com.miui.mimobile.control.MmSimManager;
import com.miui.mimobile.utils.MmPreferenceUtil;
import com.miui.mimobile.utils.MmReqUrls;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.CommonUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class XFMiSimUtils {

    public static final int MISIMID_MOBILE = 0;

    public static boolean isUsing() {
        return MiuiSettings.VirtualSim.isMiSimEnabled(VirtualSimApp.getInstance());
    }

    /**
     * Returns -1 when not enabled from MiSim. An id of 0 is replaced by the mobile mmId, and any
     * other id is returned as is, for example 42 stays 42.
     */
    public static long getSimInfoIdIfEnabledFromMiSim() {
        if (!CommonUtil.isEnableFromMiSim()) {
            return -1;
        }
        long id = MiuiSettings.VirtualSim.getMiSimId(VirtualSimApp.getInstance());
        return (id == MISIMID_MOBILE) ? MmAccountUtils.getMmId() : id;
    }

    /**
     * Returns an empty string when not enabled. For id 0 it returns the mobile mmId as decimal
     * text. Otherwise it returns the sub mmId saved by storeEnabledSubInfo, which is also empty if
     * nothing was stored.
     */
    public static String getSubMmIdIfEnabledFromMiSim() {
        if (!CommonUtil.isEnableFromMiSim()) {
            return "";
        }
        if (MiuiSettings.VirtualSim.getMiSimId(VirtualSimApp.getInstance()) == MISIMID_MOBILE) {
            return Long.toString(MmAccountUtils.getMmId());
        } else {
            return retrieveEnabledSubInfoSubMmId();
        }
    }

    /**
     * Gives "misim" for the mobile id and "newMisim" for any other id.
     */
    public static String getServiceIdIfEnabledFromMiSim() {
        if (!CommonUtil.isEnableFromMiSim()) {
            return "";
        }
        if (MiuiSettings.VirtualSim.getMiSimId(VirtualSimApp.getInstance()) == MISIMID_MOBILE) {
            return "misim";
        } else {
            return "newMisim";
        }
    }

    /**
     * A null subInfo is ignored and errorListener is not called. The mobile path does not receive
     * errorListener either, so only flow failures can reach it.
     */
    public static void enable(Activity activity, XFAccountSubInfo subInfo, Request.ErrorListener errorListener) {
        if (subInfo == null) {
            return;
        }
        if (subInfo.isMiMobile()) {
            MmSimManager.getInstance().startEnableChecked(activity, true);
        } else {
            XFEnableMgr.getInstance().enable(activity, subInfo,errorListener);
        }
    }

    public static void disable(Activity activity, XFAccountSubInfo subInfo, Request.ErrorListener errorListener) {
        if (subInfo == null) {
            return;
        }
        if (subInfo.isMiMobile()) {
            MmSimManager.getInstance().startEnableChecked(activity, false);
        } else {
            XFDisableMgr.getInstance().disableSim(activity, subInfo.getImsi(), errorListener);
        }
    }

    /**
     * Does nothing unless a MiSim is in use. It marks the matching sub-info as applied and posts
     * an EVENT_CODE_DISABLE event with error code 0, all before the disable is started.
     */
    public static void disable(Activity activity, String subMmId) {
        if (!isUsing()) {
            return;
        }
        String selectImsi = CommonUtil.getMiMobileImsi();
        try {
            XFAccountSubInfo subInfo = XFAccountMgr.getInstance().findSubInfo(XFAccountMgr.typeImsi, selectImsi);
            if (subInfo != null) {
                subInfo.setSimStatus(XFAccountSubInfo.SIM_STATUS_APPLIED);
            }
            JSONObject responseObj = new JSONObject();
            // Falls back to the caller's subMmId when no sub-info matches the current IMSI.
            responseObj.put("submmid", subInfo != null ? subInfo.getSubMmId() : subMmId);
            EventBus.getDefault().post(new XFRequestEventInfo(XFEnableMgr.EVENT_CODE_DISABLE, 0, null, responseObj));
        } catch (Exception e) {
            Log.i("beryl", "disable" + e);
        }
        // The route is chosen by whether MiSim is active, not by the sub-info type as in the other
        // disable overload.
        if (MmSimManager.getInstance().isMiSimActive()) {
            MmSimManager.getInstance().startEnableChecked(activity, false);
        } else {
            XFDisableMgr.getInstance().disableSim(activity, selectImsi, null);
        }
    }

    /**
     * Returns true for the mobile mmId; other ids fall through to the flow check.
     */
    public static boolean isMiSim(long mmID) {
        if (MmAccountUtils.getMmId() == mmID) {
            return true;
        }
        // Also matches when mmID equals the stored flow mmId.
        if (mmID == XFPreferenceUtil.getFlowMmId()) {
            return true;
        }
        return false;
    }

    /**
     * The mobile mmId gets the MmReqUrls upload URL, and every other id, including unknown ones,
     * gets the flow upload URL.
     */
    public static String getUploadDataUrl(long mmId) {
        if (MmAccountUtils.getMmId() == mmId) {
            return MmReqUrls.UPLOAD_DATA_URL;
        } else {
            return XFConstant.URL.uploadDataUrl;
        }
    }

    /**
     * Returns false whenever MiSim is inactive, whatever notAllowToUse would report.
     */
    public static boolean isNotAllowToUse() {
        boolean isNotAllowToUse = MmSimManager.getInstance().isMiSimActive() && MmAccountUtils.notAllowToUse();
        return isNotAllowToUse;
    }

    /**
     * subInfo and its product info must both be non-null.
     */
    public static void storeEnabledSubInfo(XFAccountSubInfo subInfo) {
        XFPreferenceUtil.putString("subinfo.enabled", subInfo.getSubMmId());
        XFPreferenceUtil.putString("subinfo.enabled.product_name", subInfo.getProductInfo().getProductName());
    }

    public static void clearEnabledSubInfo() {
        XFPreferenceUtil.remove("subinfo.enabled");
        XFPreferenceUtil.remove("subinfo.enabled.product_name");
    }

    public static String retrieveEnabledSubInfoSubMmId() {
        return XFPreferenceUtil.getString("subinfo.enabled", "");
    }

    /**
     * When MiSim is active, the name comes from the mobile preferences. Otherwise it comes from
     * the stored flow entry, which is empty if absent.
     */
    public static String retrieveEnableSubInfoProductName() {
        if (MmSimManager.getInstance().isMiSimActive()) {
            return MmPreferenceUtil.getProductName();
        } else {
            return XFPreferenceUtil.getString("subinfo.enabled.product_name", "");
        }
    }
}
