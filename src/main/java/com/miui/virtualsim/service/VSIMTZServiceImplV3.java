/*
 * Maps the VSIMTZService operations onto a vendor AIDL service that is looked up by name through
 * ServiceManager; each call goes through getService, which turns a missing binder into a checked
 * exception. IMSI and ICCID byte arrays become Strings using the platform default charset before
 * they are sent. Most public methods catch any exception, log it and return null or false instead
 * of throwing it. Enrollment chooses between enroll and enroll_v3 by the TZ public key length, and
 * isSupportEnrollV3 uses reflection to check whether the bound interface exposes enroll_v3.
 */
package com.miui.virtualsim.service;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.miui.virtualsim.security.TZUtil;
import com.miui.virtualsim.utils.reflection.ReflectionUtils;

import java.lang.reflect.Method;

import vendor.xiaomi.hardware.vsimapp.IVSIMService;

public class VSIMTZServiceImplV3 extends VSIMTZService {
    private static final String TAG = "VS-VSIMTZServiceImplV3";
    private static IVSIMService vsimService;
    private static final String VSIMSERVICE_AIDL_INTERFACE = "vendor.xiaomi.hardware.vsimapp.IVSIMService/default";


    @Override
    public String enroll() {
        try {
            // Any key length other than 1024 goes to enroll_v3 with that length, so a length of
            // 2048 calls enroll_v3(2048) and only 1024 uses the plain enroll call; the length is
            // read a second time for the call.
            if (TZUtil.getTzPublicKeyLength() != 1024){
                return enroll(TZUtil.getTzPublicKeyLength());
            }else {
                return getService().enroll();
            }

        } catch (Exception e) {
            Log.e(TAG, "failed to enroll", e);
        }

        // Also reached when the service is unavailable, because getService's exception is caught
        // above.
        return null;
    }

    private String enroll(int publicKeyLength) throws VSIMServiceNotAvailableException, RemoteException {
        Log.i(TAG, "use enroll_v3 ,publicKeyLength:" + publicKeyLength);
        return getService().enroll_v3(publicKeyLength);
    }

    @Override
    public boolean isEnrolled() {
        try {
            int isEnrolled = getService().is_enrolled();
            Log.i(TAG, "isEnrolled " + isEnrolled);
            // Any non-zero reply counts as enrolled; a reply of 0 and any failure both give false.
            return isEnrolled != 0;
        } catch (Exception e) {
            Log.e(TAG, "failed to get isEnrolled state", e);
        }

        return false;
    }

    @Override
    public boolean simAdd(byte[] simdata) throws VSIMServiceNotAvailableException {
        try {
            // An error code of 0 means success; any other code is logged and becomes false, as do
            // exceptions, so the declared checked exception is not actually thrown from here.
            int errcode = getService().sim_add(simdata);

            if (errcode == 0) {
                return true;
            } else {
                Log.e(TAG, "failed to add sim to TZ, errcode " + errcode);
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to add sim to TZ", e);
        }

        return false;
    }

    @Override
    public boolean simDel(byte[] imsiBytes) {
        try {
            // Decoded with the platform default charset; the resulting String is the key the
            // service uses to find the stored entry.
            String imsi = new String(imsiBytes);
            int errcode = getService().sim_del(imsi);

            if (errcode == 0) {
                return true;
            } else {
                Log.e(TAG, "failed to del sim to TZ, errcode " + errcode);
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to del sim to TZ", e);
        }

        return false;
    }

    @Override
    public byte[] simGet(byte[] imsiBytes) {
        try {
            String imsi = new String(imsiBytes);
            byte[] simdata = getService().sim_get(imsi);

            // A null reply is logged and returned as null, which gives the same result as a failed
            // call.
            if (simdata != null) {
                return simdata;
            } else {
                Log.w(TAG, "sim_get from TZ result is empty, imsi is " + imsi.substring(10));
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to get simdata from TZ", e);
        }

        return null;
    }

    @Override
    public String simList() {
        try {
            return getService().sim_list();
        } catch (Exception e) {
            Log.e(TAG, "failed to get simlist from TZ", e);
        }

        return null;
    }

    @Override
    public String auth(byte[] imsiBytes, byte[] encryptedData) {
        try {
            String imsi = new String(imsiBytes);
            String data = new String(encryptedData);

            String result = getService().auth(imsi, data);
            return result;
        } catch (Exception e) {
            Log.e(TAG, "failed to auth from TZ", e);
        }

        return null;
    }

    @Override
    public int activateDone() throws VSIMServiceNotAvailableException {
        return 0;
    }

    @Override
    public byte[] active(byte[] data) throws VSIMServiceNotAvailableException {
        return null;
    }

    @Override
    public String auth(byte[] imsiBytes, byte[] iccidBytes, byte[] data) {
        try {
            String imsi = new String(imsiBytes);
            String iccidStr = new String(iccidBytes);

            // The payload length is passed next to the array; null data throws here and is caught,
            // so the result is null.
            return getService().auth2(imsi, iccidStr, data.length, data);
        } catch (Exception e) {
            Log.e(TAG, "failed to auth from TZ", e);
        }
        return null;
    }

    /**
     * Turns a null lookup into VSIMServiceNotAvailableException, so callers reach their catch
     * blocks instead of dereferencing null.
     */
    private IVSIMService getService() throws VSIMServiceNotAvailableException {
        IVSIMService service = getIVSIMService();
        if (service != null){
            return service;
        }else {
            throw new VSIMServiceNotAvailableException("IVSIMService not available. ");
        }
    }

    /**
     * The binder is looked up again on every call; vsimService keeps the last bound interface, so
     * a lookup that fails still returns an interface bound by an earlier call, or null if none was
     * bound.
     */
    private IVSIMService getIVSIMService() {
        IBinder service;
        try {
            service = ServiceManager.getService(VSIMSERVICE_AIDL_INTERFACE);
            if (service == null) {
                Log.e(TAG, "Getting "+VSIMSERVICE_AIDL_INTERFACE+" service daemon binder failed!");
            } else {
                vsimService = IVSIMService.Stub.asInterface(service);
                if (vsimService == null) {
                    Log.e(TAG, "Getting IVSIMService AIDL daemon interface failed!");
                } else {
                    Log.d(TAG, "IVSIMService AIDL daemon interface is binded!");
                }
            }
            return vsimService;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean isSupportEnrollV3() {
        try {
            IVSIMService miVsimService = getService();
            // Looks for enroll_v3(int) on the runtime class of the bound proxy; a null result
            // means the method is absent.
            Method enroll_v3 = ReflectionUtils.findMethod(miVsimService.getClass(),"enroll_v3",int.class);
            if (enroll_v3 != null){
                Log.i(TAG, "support enroll_v3, 2048");
                return true;
            }else {
                Log.i(TAG, "don't support enroll_v3, 1024");
                return false;
            }
        } catch (Exception e) {
            // Service lookup failures and reflection errors are also reported as no support.
            Log.i(TAG, "don't support enroll_v3, 1024");
            return false;
        }
    }
}
