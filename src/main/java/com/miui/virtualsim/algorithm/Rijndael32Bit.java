package com.miui.virtualsim.algorithm;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Rijndael block cipher with a 128-bit key and block, the kernel function of MILENAGE
 * (3GPP TS 35.206). One 16-byte block is encrypted per call, as the MILENAGE functions need.
 */
public class Rijndael32Bit {
    private Cipher cipher;

    public void init(byte[] key) {
        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES is not available", e);
        }
    }

    /**
     * Encrypts the first 16 bytes of the input under the key given to init.
     */
    public byte[] encrypt(byte[] input) {
        try {
            return cipher.doFinal(input, 0, 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("failed to encrypt a block", e);
        }
    }
}
