/*
 * Wraps SecurityDeviceCredentialManager to get the device id and its MD5 and to sign with the
 * device credential. Each call into the manager catches its remote, interrupt and operation
 * failures, logs them and returns false or null, so callers see failure only as a missing value.
 * The id and its MD5 are cached both in fields and in UserPreferenceManager. Signing goes through
 * signData, which returns a Base64 string; isKeyProvisioned judges success only by whether that
 * string is empty.
 */
package com.miui.virtualsim.control;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.miui.common.utils.BuildUtils;
import com.miui.common.utils.MD5FileUtil;
import com.miui.virtualsim.security.Crypto;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.LogUtil;
import com.xiaomi.security.devicecredential.SecurityDeviceCredentialManager;

import java.io.UnsupportedEncodingException;

public class SecurityDeviceMgr {
    static final String logTag = "VS-SecurityDeviceMgr";

    private String deviceId;
    private String deviceIdMd5;

    public static SecurityDeviceMgr getInstance() {
        return Holder.instance;
    }

    private SecurityDeviceMgr() {
    }

    /**
     * Any failure while asking counts as unsupported.
     */
    public boolean isDeviceSupported() {
        try {
            return SecurityDeviceCredentialManager.isThisDeviceSupported();
        } catch (RemoteException e) {
            Log.e(logTag, "failed to get isThisDeviceSupported", e);
        } catch (InterruptedException e) {
            Log.e(logTag, "failed to get isThisDeviceSupported", e);
        } catch (SecurityDeviceCredentialManager.OperationFailedException e) {
            Log.e(logTag, "failed to get isThisDeviceSupported", e);
        }
        return false;
    }

    public boolean isKeyProvisioned() {
        // Signs fixed probe bytes: development builds sign without the device id flag and other
        // builds with it. A null or empty signature counts as not provisioned and writes a
        // provision-exception entry to the current SIM's network log.
        boolean withDeviceId = !BuildUtils.isDevelopmentBuild();
        String signString = signData("012ABC".getBytes(), withDeviceId);
        if (TextUtils.isEmpty(signString)) {
            Log.i(logTag, "isKeyProvisioned is false");
            LogUtil.writeLog(NetworkUtils2.getCurrentSimInfoId(),
                    "type_network_log",
                    "tz_key_provision_exception",
                    null);
            return false;
        }
        Log.i(logTag, "isKeyProvisioned is true");
        return true;
    }

    /**
     * Checks the field, then saved preferences, then the credential manager; only a non-empty id
     * from the manager is saved to preferences.
     */
    public String getDeviceId() {
        try {
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
            deviceId = UserPreferenceManager.getFID();
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }

            deviceId = SecurityDeviceCredentialManager.getSecurityDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                UserPreferenceManager.saveFID(deviceId);
            }

            return deviceId;
        } catch (RemoteException e) {
            Log.e(logTag, "failed to get getSecurityDeviceId", e);
        } catch (InterruptedException e) {
            Log.e(logTag, "failed to get getSecurityDeviceId", e);
        } catch (SecurityDeviceCredentialManager.OperationFailedException e) {
            Log.e(logTag, "failed to get getSecurityDeviceId", e);
        }
        return null;
    }

    public String getDeviceIdMd5() {
        if (!TextUtils.isEmpty(deviceIdMd5)) {
            return deviceIdMd5;
        }
        deviceIdMd5 = UserPreferenceManager.getFIDMd5();
        if (!TextUtils.isEmpty(deviceIdMd5)) {
            return deviceIdMd5;
        }
        // Only a non-empty hash is saved, so a failed lookup is tried again on the next call.
        deviceIdMd5 = MD5FileUtil.getMD5String(getDeviceId());
        if (!TextUtils.isEmpty(deviceIdMd5)) {
            UserPreferenceManager.saveFIDMd5(deviceIdMd5);
        }
        return deviceIdMd5;
    }

    public String getTzSign(String deviceId, String bankcardNum, String sn) {
        try {
            // The signed text is sn, then the card number, then the device id, joined with no
            // separator and encoded as UTF-8, and signed with withDeviceId set to true.
            String tempSignData = sn+bankcardNum+deviceId;
            byte[] signBytes = tempSignData.getBytes("UTF-8");
            return getInstance().signData(signBytes, true);
        } catch (UnsupportedEncodingException e) {
            Log.e(logTag, "failed to get getTzSign", e);
        }
        return null;
    }

    /**
     * Signs with withDeviceId set to false.
     */
    public String sign(byte[] data) {
        return signData(data, false);
    }

    public String signData(byte[] data, boolean withDeviceId) {
        try {
            byte[] sign = SecurityDeviceCredentialManager.signWithDeviceCredential(data, withDeviceId);
            // Returns the raw signature as Base64, or null when the manager call fails.
            return Crypto.toBase64(sign);
        } catch (RemoteException e) {
            Log.e(logTag, "failed to get signWithDeviceCredential", e);
        } catch (InterruptedException e) {
            Log.e(logTag, "failed to get signWithDeviceCredential", e);
        } catch (SecurityDeviceCredentialManager.OperationFailedException e) {
            Log.e(logTag, "failed to get signWithDeviceCredential", e);
        }
        return null;
    }

    /**
     * Failures are only logged; the caller is not told whether the reload worked.
     */
    public void reloadCredential() {
        try {
            SecurityDeviceCredentialManager.forceReload();
        } catch (RemoteException e) {
            Log.e(logTag, "failed to get forceReload", e);
        } catch (InterruptedException e) {
            Log.e(logTag, "failed to get forceReload", e);
        } catch (SecurityDeviceCredentialManager.OperationFailedException e) {
            Log.e(logTag, "failed to get forceReload", e);
        }
    }

    private static class Holder {
        static final SecurityDeviceMgr instance = new SecurityDeviceMgr();
    }
}
