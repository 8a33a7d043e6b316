/*
 * Computes SIM, USIM and CSIM authentication responses through one of two native libraries, chosen
 * when the class loads. The public authUsim and authCsim re-check the same flag. One branch hands
 * the raw request to a native routine unchanged. The other gathers the SKB version, the decoded
 * private key, the plain identity key and the enabled card's secrets from preferences and
 * SimInfoList, cuts challenge fields out of the request, and passes them all to a native routine.
 * Each missing input yields the same two-byte result {0x64, 0x00} instead of an exception.
 */
package com.miui.virtualsim.auth;

import android.util.Log;

import com.miui.virtualsim.algorithm.Utils;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.SimInfoList;
import com.miui.virtualsim.security.Crypto;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.VirtualSimConstants;

import java.io.UnsupportedEncodingException;

public class AuthSkb {

    private static final String TAG = "VS-AuthSkb";

    static {
        // The library is loaded once, at class initialization, so it has to match the branch the
        // entry points take later; both read CommonUtil.useAppLibDirSkb().
        if (CommonUtil.useAppLibDirSkb()) {
            Log.i(TAG, "load libskbcli.so");
            System.loadLibrary("skbcli");
        } else {
            Log.i(TAG, "load libvsim_auth.so");
            System.loadLibrary("vsim_auth");
        }
    }

    /**
     * These private natives take the key material as explicit arguments and are reached only
     * through the Internal methods; authUsimR15 differs from authUsim only by its extra r15
     * argument.
     */
    private static native byte[] authUsim(int skbVersion, byte[] skb_prikey, byte[] ki, byte[] skb_identity_key, byte[] rand, byte[] opc, byte[] amf, byte[] sqn);
    private static native byte[] authUsimR15(int skbVersion, byte[] skb_prikey, byte[] ki, byte[] skb_identity_key, byte[] rand, byte[] opc, byte[] amf, byte[] sqn, byte[] r15);
    private static native byte[] authCsim(int skbVersion, byte[] skb_prikey, byte[] hrpdss, byte[] skb_identity_key, byte[] data);
    private static native byte[] authSim(int skbVersion, byte[] skb_prikey, byte[] ki, byte[] skb_identity_key, byte[] rand);
    /**
     * These public natives take only the raw request and serve the branch where the flag loaded
     * vsim_auth.
     */
    public static native byte[] authenticationUsim(byte[] data);
    public static native byte[] authenticationCsim(byte[] data);

    /**
     * Routing is decided on each call rather than cached, so the flag is read for every
     * authentication.
     */
    public static byte[] authUsim(byte[] data) {
        if (CommonUtil.useAppLibDirSkb()) {
            Log.i(TAG, "use app lib dir skb");
            return authUsimInternal(data);
        } else {
            Log.i(TAG, "use system or data lib dir skb");
            return authenticationUsim(data);
        }
    }

    public static byte[] authCsim(byte[] data) {
        if (CommonUtil.useAppLibDirSkb()) {
            Log.i(TAG, "use app lib dir skb");
            return authCsimInternal(data);
        } else {
            Log.i(TAG, "use system or data lib dir skb");
            return authenticationCsim(data);
        }
    }

    /**
     * Inputs are checked in this order: private key, KI, OPc, identity key; the first one that is
     * null ends the call with {0x64, 0x00}. Only UnsupportedEncodingException is caught, so any
     * other exception propagates to the caller.
     */
    private static byte[] authUsimInternal(byte[] data) {
        try {
            int ver = UserPreferenceManager.getSkbVersion(VirtualSimApp.getInstance());

            String AlbRawKey = UserPreferenceManager.getSkbPrivateKey(VirtualSimApp.getInstance());

            if (AlbRawKey == null) {
                Log.e(TAG, "SkbPrivateKey is null");
                return new byte[] { 0x64, 0x0 };
            }
            byte[] alb_prikey = Crypto.fromBase64(AlbRawKey);
            byte[] ki = SimInfoList.getEnableKI();
            if (ki == null) {
                Log.e(TAG, "data1 is null");
                return new byte[] { 0x64, 0x0 };
            }
            byte[] opc = SimInfoList.getEnableOpc();
            if (opc == null) {
                Log.e(TAG, "data2 is null");
                return new byte[] { 0x64, 0x0 };
            }
            //Read identity key
            String identityKey = UserPreferenceManager.getPlainSkbIdentityKey(VirtualSimApp.getInstance());
            if (identityKey == null) {
                Log.e(TAG, "PlainSkbIdentityKey is null");
                return new byte[]{0x64, 0x0};
            }
            // The identity key reaches native code as its UTF-8 bytes; the checked exception from
            // getBytes(String) lands in the catch below and gives the same failure bytes.
            byte[] skb_identity_key =identityKey.getBytes("UTF-8");
            //Extract rand from the request data
            byte[] rand = new byte[16];
            // Fixed offsets into the request: rand is bytes 6..21, sqn is 23..28 and amf is
            // 29..30, with byte 22 skipped. A request shorter than 31 bytes makes arraycopy throw
            // ArrayIndexOutOfBoundsException, which is not caught here.
            System.arraycopy(data, 6, rand, 0, 16);
            if (VirtualSimConstants.IS_DEBUG) {
                Log.i(TAG, "rand is " + Utils.bytesToHexString(rand));
            }
            //Extract sqn from the request data
            byte[] sqn = new byte[6];
            System.arraycopy(data, 23, sqn, 0, 6);
            if (VirtualSimConstants.IS_DEBUG) {
                Log.i(TAG, "sqn is " + Utils.bytesToHexString(sqn));
            }
            //Extract amf from the request data
            byte[] amf = new byte[2];
            System.arraycopy(data, 29, amf, 0, 2);
            if (VirtualSimConstants.IS_DEBUG) {
                Log.i(TAG, "amf is " + Utils.bytesToHexString(amf));
            }
            // A non-null r15 selects authUsimR15, and null falls back to the native authUsim
            // overload, so r15 is optional while KI and OPc are required.
            byte[] r15 = SimInfoList.getEnableR15();
            if(r15 == null){
                return authUsim(ver, alb_prikey, ki, skb_identity_key, rand, opc, amf, sqn);
            }
            return authUsimR15(ver, alb_prikey, ki, skb_identity_key, rand, opc, amf, sqn, r15);
        } catch (UnsupportedEncodingException e){
            Log.e(TAG, "failed to process auth", e);
        }
        return new byte[] { 0x64, 0x0 };
    }

    /**
     * Unlike the USIM path, the request goes to native code whole and is not sliced, and hrpdss
     * takes the place of KI and OPc.
     */
    public static byte[] authCsimInternal(byte[] data) {
        try {
            int ver = UserPreferenceManager.getSkbVersion(VirtualSimApp.getInstance());

            String AlbRawKey = UserPreferenceManager.getSkbPrivateKey(VirtualSimApp.getInstance());
            if (AlbRawKey == null) {
                Log.e(TAG, "SkbPrivateKey is null");
                return new byte[] { 0x64, 0x0 };
            }
            byte[] alb_prikey = Crypto.fromBase64(AlbRawKey);
            //get hrpdss
            byte[] hrpdss = SimInfoList.getEnableHrpdSS();
            if (hrpdss == null) {
                Log.e(TAG, "hrpdss is null");
                return new byte[] { 0x64, 0x0 };
            }
            //Read identity key
            String identityKey = UserPreferenceManager.getPlainSkbIdentityKey(VirtualSimApp.getInstance());
            if (identityKey == null) {
                Log.e(TAG, "PlainSkbIdentityKey is null");
                return new byte[]{0x64, 0x0};
            }
            byte[] skb_identity_key = identityKey.getBytes("UTF-8");
            return authCsim(ver, alb_prikey, hrpdss, skb_identity_key, data);
        } catch (UnsupportedEncodingException e){
            Log.e(TAG, "failed to process auth", e);
        }
        return new byte[] { 0x64, 0x0 };
    }

    /**
     * Makes the same checks as the USIM path, minus OPc. rand comes from bytes 5..20, so data
     * needs at least 21 bytes or arraycopy throws.
     */
    public static byte[] authSimInternal(byte[] data) {
        try {
            int ver = UserPreferenceManager.getSkbVersion(VirtualSimApp.getInstance());

            String AlbRawKey = UserPreferenceManager.getSkbPrivateKey(VirtualSimApp.getInstance());
            if (AlbRawKey == null) {
                Log.e(TAG, "SkbPrivateKey is null");
                return new byte[] { 0x64, 0x0 };
            }
            byte[] alb_prikey = Crypto.fromBase64(AlbRawKey);
            byte[] ki = SimInfoList.getEnableKI();
            if (ki == null) {
                Log.e(TAG, "ki is null");
                return new byte[] { 0x64, 0x0 };
            }
            String identityKey = UserPreferenceManager.getPlainSkbIdentityKey(VirtualSimApp.getInstance());
            if (identityKey == null) {
                Log.e(TAG, "PlainSkbIdentityKey is null");
                return new byte[]{0x64, 0x0};
            }
            byte[] skb_identity_key = identityKey.getBytes("UTF-8");
            byte[] rand = new byte[16];
            System.arraycopy(data, 5, rand, 0, 16);
            return authSim(ver, alb_prikey, ki, skb_identity_key, rand);
        } catch (UnsupportedEncodingException e){
            Log.e(TAG, "failed to process auth", e);
        }
        return new byte[] { 0x64, 0x0 };
    }


}
