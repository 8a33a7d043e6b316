/*
 * Holds one AES key per process, made on first use and reused by the encrypt and decrypt helpers.
 * The key is also wrapped with an RSA public key taken from the stored transfer key.
 */
package com.miui.virtualsim.utils;

import android.text.TextUtils;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.security.AESUtil;
import com.miui.virtualsim.security.RSAUtils;

public class AESKeyUtil {
    public static String AES_KEY;

    public static String getAESKey() {
        // Created lazily with size 128 and then reused, so data encrypted earlier in the process
        // still decrypts.
        if (TextUtils.isEmpty(AES_KEY)) {
            AES_KEY = AESUtil.generateAesKey(128);
        }

        return AES_KEY;
    }

    public static String getEncryptAESKey() {
        String keyStr = UserPreferenceManager.getTransferKey(VirtualSimApp.getInstance());
        return getEncryptAESKey(keyStr);
    }

    public static String getEncryptAESKey(String keyStr) {
        String keyAes = getAESKey();
        // With no transfer key the result is "", yet getAESKey above has still created the key.
        if (!TextUtils.isEmpty(keyStr)) {
            return RSAUtils.encryptByPublicKey(keyAes, keyStr);
        }
        return "";
    }

    public static String encryptByAESKey(String resp) {
        String data = resp;
        String keyAes = getAESKey();
        data = AESUtil.encryptV2(data, keyAes);
        return data;
    }

    public static String decryptByAESKey(String encryptData) {
        String keyAes = getAESKey();
        String data = AESUtil.decryptV2(encryptData, keyAes);
        return data;
    }
}
