/*
 * Provides two sets of string encryption, both taking and returning Base64 text. The plain encrypt
 * and decrypt overloads turn a password into a PBEWITHMD5andDES key and use 100 iterations. They
 * take either the fixed DEFAULT_SALT or a Base64 salt from the caller, and they throw on failure.
 * The V2 methods take a Base64 AES key, such as one from generateAesKey, and use
 * AES/ECB/PKCS5Padding with UTF-8 text. They return null instead of throwing. V2 does its Base64
 * conversion through Crypto.
 */
package com.miui.virtualsim.security;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    private static final String TAG = "VS-AESUtil";
    private static final String KEY_ALGORITHM = "AES";
    /**
     * Key size in bits that getSecretKey passes to the KeyGenerator.
     */
    private static final Integer SECRET_KEY_LENGTH = 128;
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    /**
     * Base64 salt shared by the two-argument encrypt and decrypt. It is public and not final, so
     * reassigning it changes the salt for both, and text encrypted under the old value stops
     * decrypting.
     */
    public static String DEFAULT_SALT = "ZdyUFX2d3u4=";
    private static final String CHAR_SET = "UTF-8";

    /**
     * Returns 8 random bytes. To use them with the three-argument encrypt or decrypt, the caller
     * must Base64-encode them first, because those methods decode the salt string.
     */
    public static byte[] initSalt() throws Exception {
        byte[] salt = new byte[8];
        Random random = new Random();
        random.nextBytes(salt);

        return salt;
    }

    /**
     * Wraps the password characters as the key. The salt and iteration count are not part of the
     * key; they are supplied later through PBEParameterSpec at cipher init.
     */
    private static Key toKey(String password) throws Exception {
        PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWITHMD5andDES");
        SecretKey key = keyFactory.generateSecret(keySpec);
        return key;
    }

    public static String encrypt(String input, String password) throws Exception {
        Key key = toKey(password);

        // Both directions use the platform default charset (getBytes here, new String in decrypt),
        // so the text comes back the same when both run on one device.
        byte[] inputByte = input.getBytes();
        // The salt and the 100-iteration count must match between encrypt and decrypt; both
        // two-argument methods decode the same DEFAULT_SALT.
        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(Base64.decode(DEFAULT_SALT, Base64.NO_WRAP), 100);

        Cipher cipher = Cipher.getInstance("PBEWITHMD5andDES");
        cipher.init(Cipher.ENCRYPT_MODE, key, pbeParamSpec);
        byte[] cipherResult = cipher.doFinal(inputByte);

        return Base64.encodeToString(cipherResult, Base64.NO_WRAP);
    }

    public static String decrypt(String input, String password) throws Exception {
        Key key = toKey(password);

        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(Base64.decode(DEFAULT_SALT, Base64.NO_WRAP), 100);

        Cipher cipher = Cipher.getInstance("PBEWITHMD5andDES");
        cipher.init(Cipher.DECRYPT_MODE, key, pbeParamSpec);
        // The input is Base64-decoded before decryption. A wrong password, or input that is not
        // valid Base64, surfaces as an exception to the caller.
        byte[] cipherResult = cipher.doFinal(Base64.decode(input, Base64.NO_WRAP));

        return new String(cipherResult);
    }

    /**
     * Same as the two-argument form, except the salt comes from the caller as Base64. The same
     * salt string must be passed to the matching decrypt.
     */
    public static String encrypt(String input, String password, String salt) throws Exception {
        Key key = toKey(password);

        byte[] inputByte = input.getBytes();
        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(Base64.decode(salt, Base64.NO_WRAP), 100);

        Cipher cipher = Cipher.getInstance("PBEWITHMD5andDES");
        cipher.init(Cipher.ENCRYPT_MODE, key, pbeParamSpec);
        byte[] cipherResult = cipher.doFinal(inputByte);

        return Base64.encodeToString(cipherResult, Base64.NO_WRAP);
    }

    public static String decrypt(String input, String password, String salt) throws Exception {
        Key key = toKey(password);

        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(Base64.decode(salt, Base64.NO_WRAP), 100);

        Cipher cipher = Cipher.getInstance("PBEWITHMD5andDES");
        cipher.init(Cipher.DECRYPT_MODE, key, pbeParamSpec);
        byte[] cipherResult = cipher.doFinal(Base64.decode(input, Base64.NO_WRAP));

        return new String(cipherResult);
    }

    /**
     * Draws a SECRET_KEY_LENGTH-bit AES key from a SecureRandom seeded with the password bytes,
     * then rewraps its encoded bytes as a SecretKeySpec.
     */
    private static SecretKeySpec getSecretKey(final String password) throws NoSuchAlgorithmException {
        KeyGenerator keyGen = KeyGenerator.getInstance(KEY_ALGORITHM);
        SecureRandom secureRandomPassword = new SecureRandom(password.getBytes());
        keyGen.init(SECRET_KEY_LENGTH, secureRandomPassword);
        SecretKey secretKey = keyGen.generateKey();
        return new SecretKeySpec(secretKey.getEncoded(), KEY_ALGORITHM);
    }

    /**
     *
     * @param keyLen which 128 | 192 | 256
     * @return  AES key , BASE64 format
     */
    public static String generateAesKey(int keyLen) {
        // keyLen goes straight to KeyGenerator.init, and an unsupported length is caught, so the
        // method returns null. Example: 128 gives 16 key bytes, which is 24 Base64 characters.
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM);
            keyGenerator.init(keyLen);
            return Crypto.toBase64(keyGenerator.generateKey().getEncoded());
        } catch (Exception e) {
            Log.e(TAG, "generateAesKey exception ", e);
            return null;
        }
    }

    /**
     * encrypt string using AES key and return base64 string
     * @param content   content need encrypt
     * @param aesKey    BASE64 string format
     * @return BASE64 String format
     */
    public static String encryptV2(String content, String aesKey) {
        // Null or empty content or key returns null without encrypting, so an empty string cannot
        // be encrypted by this method.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(aesKey)) {
            Log.e(TAG, "AES encryption params is null");
            return null;
        }

        try {
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            byte[] byteContent = content.getBytes(CHAR_SET);
            // The decoded key length picks the AES variant: 16, 24 or 32 bytes. Any other length
            // fails at init and the method returns null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Crypto.fromBase64(aesKey), KEY_ALGORITHM));

            byte[] result = cipher.doFinal(byteContent);
            // ECB uses no IV, so the output is only the ciphertext. Example: 5 bytes of content
            // pad to one 16-byte block, which is 24 Base64 characters.
            return Crypto.toBase64(result);

        } catch (Exception e) {
            Log.e(TAG, "AES encryption operation has exception", e);
            return null;
        }
    }

    /**
     * decrypt BASE64 string and return string
     * @param content    BASE64 string format,content need decrypt
     * @param aesKey   BASE64 string format
     * @return  content string
     */
    public static String decryptV2(String content, String aesKey) {
        // Same guard as encryptV2. Because a null return also covers bad Base64, a wrong key or
        // bad padding, callers cannot tell these failures apart from empty input.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(aesKey)) {
            Log.e(TAG, "AES decryption params is null");
            return null;
        }

        try {
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Crypto.fromBase64(aesKey), KEY_ALGORITHM));

            byte[] result = cipher.doFinal(Crypto.fromBase64(content));
            return new String(result, CHAR_SET);

        } catch (Exception e) {
            Log.e(TAG, "AES encryption operation has exception,content:" + content, e);
            return null;
        }
    }

}
