/*
 * Gathers crypto helpers. It offers AES-CBC string encryption that stores a random IV next to the
 * ciphertext, and RSA encryption and decryption with keys kept in AndroidKeyStore under an alias.
 * It also creates that RSA pair and provides hex, Base64 and MD5 helpers. encryptAesCbc and
 * decryptAesCbc share the format Base64 IV, DELIMITER, Base64 ciphertext. The RSA methods need a
 * pair created first by generateRsaPairWithGenerator under the same alias. The AES and RSA string
 * methods rethrow checked failures wrapped in RuntimeException.
 */
package com.miui.virtualsim.security;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.miui.virtualsim.algorithm.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Provider.Service;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

public class Crypto {
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

    private static final String TAG = Crypto.class.getSimpleName();
    /**
     * Separates the IV from the ciphertext. The Base64 alphabet never contains ']', so well-formed
     * text splits into exactly two parts.
     */
    private static String DELIMITER = "]";

    /**
     * Shared random source for the IVs that generateIv makes.
     */
    private static SecureRandom random = new SecureRandom();

    private Crypto() {
    }

    /**
     * Logs each security provider, then its services as type/algorithm/class in sorted order. A
     * non-null filter keeps only services whose algorithm name contains it, ignoring case; null
     * lists all services.
     */
    public static void listAlgorithms(String fltr) {
        for (Provider provider : Security.getProviders()) {
            final String provHead = String.format("%s/%s/%f\n", provider.getName(), provider.getInfo(), provider.getVersion());

            Log.d(TAG, provHead);

            Set<Service> services = provider.getServices();
            List<String> serviceStrings = new ArrayList<String>();

            for (Service service : services) {
                String entry = null;

                if (fltr != null) {
                    if (service.getAlgorithm().toLowerCase().contains(fltr.toLowerCase()))
                        entry = String.format("\t%s/%s/%s", service.getType(), service.getAlgorithm(), service.getClassName());
                } else {
                    entry = String.format("\t%s/%s/%s", service.getType(), service.getAlgorithm(), service.getClassName());
                }

                if (entry != null)
                    serviceStrings.add(entry);
            }

            Collections.sort(serviceStrings);
            for (String entry : serviceStrings)
                Log.d(TAG, "\t" + entry);
            Log.d(TAG, "");
        }
    }

    public static SecretKey generateAesKey() {
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            // Makes a 256-bit key for encryptAesCbc and decryptAesCbc; a missing AES algorithm
            // becomes a RuntimeException.
            keyGen.init(256);
            SecretKey key = keyGen.generateKey();
            return key;
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static byte[] generateIv(int size) {
        byte[] iv = new byte[size];
        random.nextBytes(iv);
        return iv;
    }

    public static String encryptAesCbc(String data, SecretKey key) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // The IV is as long as the cipher block, 16 bytes for AES, and is new for every call.
            // The same text therefore encrypts differently each time, and the IV has to travel
            // with the ciphertext.
            byte[] iv = generateIv(cipher.getBlockSize());
            Log.d(TAG, "IV: " + Crypto.toHex(iv));
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            Log.d(TAG, "Cipher IV: " + (cipher.getIV() == null ? null : Crypto.toHex(cipher.getIV())));
            byte[] cipherText = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // Example: a 16-byte IV gives 24 Base64 characters, then ']', then the ciphertext.
            // "hello" pads to one 16-byte block, also 24 characters, so the result is 49
            // characters.
            return String.format("%s%s%s", Crypto.toBase64(iv), DELIMITER, Crypto.toBase64(cipherText));
        } catch (GeneralSecurityException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Encrypts with the public key of the alias's keystore entry using RSA/ECB/PKCS1Padding. The
     * plain text is encoded in the platform charset and must fit in one block. That limit is the
     * key size in bytes minus 11, so 245 bytes for a 2048-bit key.
     */
    public static String encryptRsaOaep(String plainText, String alias) {
        try {
            byte[] plainTextbytes = plainText.getBytes();


            // If no entry exists for the alias, loadPublicKey throws NullPointerException, which
            // is not among the caught types and propagates as is.
            PublicKey publicKey = loadPublicKey(alias);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(plainTextbytes);

            return Crypto.toBase64(encrypted);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        } catch (NoSuchPaddingException ex) {
            throw new RuntimeException(ex);
        } catch (InvalidKeyException ex) {
            throw new RuntimeException(ex);
        } catch (GeneralSecurityException ex) {
            throw new RuntimeException(ex);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Reverses encryptRsaOaep: it Base64-decodes the text and decrypts with the private key under
     * the same alias. The bytes are then decoded in the platform charset, to match the encoding
     * side.
     */
    public static String decryptRsaOaep(String encString, String alias) {
        try {
            byte[] encryptedBytes = Crypto.fromBase64(encString);

            PrivateKey privateKey = loadPrivateKey(alias);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] decrypted = cipher.doFinal(encryptedBytes);

            return new String(decrypted);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        } catch (NoSuchPaddingException ex) {
            throw new RuntimeException(ex);
        } catch (InvalidKeyException ex) {
            throw new RuntimeException(ex);
        } catch (GeneralSecurityException ex) {
            throw new RuntimeException(ex);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Reads the bytes as text in the platform charset and hands that string to
     * Utils.hexStringToBytes.
     */
    public static byte[] convertByte(byte[] bt) {
        String hex = new String(bt);
        byte[] key = Utils.hexStringToBytes(hex);
        return key;
    }

    /**
     * Writes two uppercase hex digits per byte, so {0x0A, 0xFF} gives "0AFF".
     * ByteUtils.bytesToHexString gives lowercase instead.
     */
    public static String toHex(byte[] bytes) {
        StringBuffer retValue = new StringBuffer();

        for (int i = 0, length = bytes.length; i < length; i++) {
            retValue.append(String.format("%02X", bytes[i]));
        }

        return retValue.toString();
    }

    /**
     * NO_WRAP keeps the result on one line with no line breaks, so it can be joined around
     * DELIMITER; fromBase64 uses the same flag.
     */
    public static String toBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] fromBase64(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    public static String decryptAesCbc(String encyptedText, SecretKey key) {
        try {
            // The split argument is a regex, in which a lone ']' matches literally. Trailing empty
            // parts are dropped, so "abc]" gives one token and is rejected like text with no
            // delimiter.
            String[] tokens = encyptedText.split(DELIMITER);

            if (tokens.length != 2)
                throw new IllegalArgumentException("Invalid encypted text format");

            byte[] iv = Crypto.fromBase64(tokens[0]);
            byte[] cipherText = Crypto.fromBase64(tokens[1]);

            Cipher cipherDecrypt = Cipher.getInstance(CIPHER_ALGORITHM);
            // The IV taken from the first token must be the one used for encryption, or the
            // decrypted text will not match.
            cipherDecrypt.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            Log.d(TAG, "Cipher IV: " + Crypto.toHex(cipherDecrypt.getIV()));

            byte[] plainText = cipherDecrypt.doFinal(cipherText);

            return new String(plainText, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Creates a 2048-bit RSA pair inside AndroidKeyStore under the alias. Its self-signed
     * certificate runs from now for 10 years, with subject CN=alias, OU=package name and serial 1.
     * loadPublicKey and loadPrivateKey later find the pair by the same alias.
     */
    public static KeyPair generateRsaPairWithGenerator(Context context, String alias) throws Exception {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 10);
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal(String.format("CN=%s, OU=%s", alias, context.getPackageName())))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .setKeySize(2048)
                .build();
        KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        kpGenerator.initialize(spec);
        KeyPair kp = kpGenerator.generateKeyPair();
        return kp;
    }

    /**
     * Casts the loaded key, so an entry whose public key is not RSA throws ClassCastException.
     */
    public static RSAPublicKey loadRsaPublicKey(String alias) throws GeneralSecurityException, IOException {
        return (RSAPublicKey) loadPublicKey(alias);
    }

    public static PublicKey loadPublicKey(String alias) throws GeneralSecurityException, IOException {
        // AndroidKeyStore must be loaded with null before it can be queried. getEntry returns null
        // for an unknown alias, and the next line then throws NullPointerException.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
        PublicKey publicKey = entry.getCertificate().getPublicKey();
        return publicKey;
    }

    public static PrivateKey loadPrivateKey(String alias) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
        PrivateKey privateKey = entry.getPrivateKey();
        return privateKey;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the text, encoded in the platform charset. It
     * returns null for null or empty input, or when MD5 is unavailable.
     */
    public static String getMd5(String plainText) {
        try {
            if (TextUtils.isEmpty(plainText)) {
                return null;
            }

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte b[] = md5.digest(plainText.getBytes());

            int i;
            StringBuilder buf = new StringBuilder(b.length << 1);

            for (byte value : b) {
                i = value;

                // Bytes are signed, so adding 256 maps -1 to 255. A value below 16 gets a leading
                // '0', keeping two characters per byte; for example, 0x0A becomes "0a".
                if (i < 0) {
                    i += 256;
                }

                if (i >> 4 == 0) {
                    buf.append("0");
                }

                buf.append(Integer.toHexString(i));
            }

            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
