/*
 * Computes MD5 and SHA-1 digests of files, strings and byte arrays and returns them as lowercase
 * hexadecimal text. File hashing maps the whole file into memory and feeds it to one shared MD5
 * digest created when the class loads, so those calls are serialized on a lock. String and byte
 * hashing create a fresh digest on each call. Both MD5 paths format through bufferToHex, which
 * turns each byte into two characters from hexDigits, while SHA1 formats with Integer.toHexString
 * and zero padding.
 */
package com.miui.common.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5FileUtil {

    /**
     * Guards messageDigest, which keeps internal state between update and digest and is shared by
     * every caller of getFileMD5String.
     */
    private static final Object LOCK = new Object();
    protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
            'b', 'c', 'd', 'e', 'f' };

    private static final String TAG = "VS-MD5FileUtil";

    private static MessageDigest messageDigest = null;

    static {
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is expected to always be available
        }
    }

    /**
     * Returns "" for a file that does not exist and null when opening, mapping or reading fails,
     * so callers can tell the two cases apart.
     */
    public static String getFileMD5String(File f) {
        if (!f.exists()) {
            return "";
        }
        String result = null;
        synchronized (LOCK) {
            FileInputStream in = null;
            FileChannel ch = null;
            try {
                in = new FileInputStream(f);
                ch = in.getChannel();
                // Maps the entire file length read-only, so the whole content is hashed in a
                // single update.
                MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, f.length());
                messageDigest.update(byteBuffer);
                // digest() also resets the shared digest, leaving it ready for the next caller
                // under the lock.
                result = bufferToHex(messageDigest.digest());
                in.close();
            } catch (FileNotFoundException e) {
                Log.w(TAG, e);
            } catch (IOException e) {
                Log.w(TAG, e);
            } finally {
                IOUtils.closeQuietly(ch);
                IOUtils.closeQuietly(in);
            }
        }
        return result;
    }

    public static String getMD5String(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // getBytes() uses the platform default charset, so the hash of non-ASCII text depends on
        // it.
        return getMD5String(text.getBytes());
    }

    public static String getMD5String(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            return bufferToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String SHA1(String info) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(info.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops a negative byte from sign-extending; byte 0x0a gives
                // "a", so a zero is prepended to make "0a".
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                if (shaHex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(shaHex);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    /**
     * m is the start index and n the number of bytes; each byte yields two characters, hence the
     * capacity of 2 * n.
     */
    private static String bufferToHex(byte bytes[], int m, int n) {
        StringBuffer stringBuffer = new StringBuffer(2 * n);
        int k = m + n;
        for (int l = m; l < k; l++) {
            appendHexPair(bytes[l], stringBuffer);
        }
        return stringBuffer.toString();
    }

    private static void appendHexPair(byte bt, StringBuffer stringBuffer) {
        // For byte 0xAB the high nibble (0xA0 >> 4) is 10, giving 'a', and the low nibble 11 gives
        // 'b'.
        char c0 = hexDigits[(bt & 0xf0) >> 4];
        char c1 = hexDigits[bt & 0xf];
        stringBuffer.append(c0);
        stringBuffer.append(c1);
    }
}
