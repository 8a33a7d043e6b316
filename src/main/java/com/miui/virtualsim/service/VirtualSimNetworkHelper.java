/*
 * Reports the mobile network operator code and derives the current MCC from it, falling back step
 * by step when live data is missing. getCurrentMcc tries, in order, a debug override, the live
 * operator, the MCC reported while in limited service, and finally the last MCC it saved. Each
 * successful live or limited-service result is saved so that later calls can fall back to it. The
 * two country checks compare that MCC with "460".
 */
package com.miui.virtualsim.service;

import android.text.TextUtils;

import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.RuntimePermissionsUtil;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.VirtualSimConstants;

import miui.telephony.TelephonyManager;

public class VirtualSimNetworkHelper {
    private static volatile VirtualSimNetworkHelper instance;

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully built instance.
     */
    public static VirtualSimNetworkHelper getInstance() {
        if (instance == null) {
            synchronized (VirtualSimNetworkHelper.class) {
                if (instance == null) {
                    instance = new VirtualSimNetworkHelper();
                }
            }
        }
        return instance;
    }


    public String getCurrentNetworkOperator(){
        // Without the phone-state permission the result is an empty string, which getCurrentMcc
        // treats the same as no operator.
        if (!RuntimePermissionsUtil.hasReadPhoneStatePermission()){
            return "";
        }
        String mccMnc = "";
        // On a multi-SIM device slot 0 is read first, and slot 1 is used only when slot 0 reports
        // nothing.
        if(TelephonyManager.getDefault().isMultiSimEnabled() && TelephonyManager.getDefault().getPhoneCount() > 1) {
            mccMnc = TelephonyManager.getDefault().getNetworkOperatorForSlot(0);
            if (TextUtils.isEmpty(mccMnc)){
                mccMnc = TelephonyManager.getDefault().getNetworkOperatorForSlot(1);
            }
        } else {
            mccMnc = TelephonyManager.getDefault().getNetworkOperator();
        }
        return mccMnc;
    }

    public String getCurrentMcc(){
        String mccMnc = "";
        if (VirtualSimConstants.IS_DEBUG){
            if (!TextUtils.isEmpty(UserPreferenceManager.getDebugMcc())){
                return UserPreferenceManager.getDebugMcc();
            }
        }
        mccMnc = getCurrentNetworkOperator();
        // Takes the first three digits, so "46001" gives "460"; a bare three-character value or
        // one starting with "000" is rejected and falls through to the fallbacks.
        if (!TextUtils.isEmpty(mccMnc) && mccMnc.length() > 3 && !mccMnc.startsWith("000")){
            String mcc = mccMnc.substring(0,3);
            UserPreferenceManager.saveUserCurrentCountryMcc(mcc);
            return mcc;
        } else{
            String mccInLimitService = CommonUtil.getMccInLimitService();
            if(!TextUtils.isEmpty(mccInLimitService)){
                UserPreferenceManager.saveUserCurrentCountryMcc(mccInLimitService);
                return mccInLimitService;
            }else{
                String lastCountryMcc = UserPreferenceManager.getUserCurrentCountryMcc();
                if (!TextUtils.isEmpty(lastCountryMcc)){
                    return lastCountryMcc;
                }
            }
        }
        // Null only when the live operator, the limited-service MCC and the saved MCC are all
        // empty.
        return null;
    }

    public boolean isInChina(){
        String mcc = getCurrentMcc();
        return "460".equals(mcc);
    }

    public boolean isNotInChinaMainland(){
        String mcc = getCurrentMcc();
        // An unknown (null or empty) MCC makes this false, so isInChina and this check can both be
        // false at the same time.
        return !TextUtils.isEmpty(mcc) && !mcc.equals("460");
    }

    public String getCurrentMccMncForSlot(int slotId){
        if (!RuntimePermissionsUtil.hasReadPhoneStatePermission()){
            return "";
        }
        String mccMnc = "";
        // Only slots 0 and 1 are queried; any other slot id returns an empty string.
        if(slotId == 0 || 1 == slotId) {
            mccMnc = TelephonyManager.getDefault().getNetworkOperatorForSlot(slotId);
        }
        return mccMnc;
    }

}
