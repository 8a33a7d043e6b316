/*
 * Answers SIM authentication commands given as raw APDU bytes and returns the response bytes. For
 * a test card, authByTest sends the command to local USIM or CSIM routines based on its CLA/INS
 * pair. Otherwise auth may return early while the screen is off, then asks SecurityFactory for a
 * backend chosen by whether the device is a MiSim. For USIM commands it checks the backend's
 * response against the command and reports a mismatch through JNICallJava. The ruim_cmd_* handlers
 * only log their input and return a fixed two-byte reply.
 */
package com.bravonor.softsim;

import android.util.Log;

import com.miui.virtualsim.algorithm.Utils;
import com.miui.virtualsim.auth.AuthSkb;
import com.miui.virtualsim.jni.JNICallJava;
import com.miui.virtualsim.security.SecurityFactory;
import com.miui.virtualsim.utils.BaseSimCmd;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.UserPreferenceManager;

public class SecurityAuth {

    public static String TAG = "VS-SecurityAuth";

    /**
     * authentication
     * @param auth auth command
     * @return response
     */
    public static byte[] auth(byte[] auth) {
        // A test card skips the screen check, the backend and the USIM response check entirely.
        if (UserPreferenceManager.getIsTestCard()) {
            return authByTest(auth);
        }

        byte[] authResp = null;
        // Because && short-circuits, processCloudSimBehavior is only called while the screen is
        // off, and only when it returns true does the fixed two-byte reply go back without
        // reaching the backend.
        if (!CommonUtil.isScreenOn() && BaseSimCmd.processCloudSimBehavior(auth)) {
            Log.i(TAG, "don't have network, failed to auth for cloudsim");
            authResp = new byte[]{100, 1};
            return authResp;
        }

        // The backend key defaults to "miroaming" and becomes "misim" only when
        // CommonUtil.isMiSim() is true.
        String security_type = "miroaming";
        if (CommonUtil.isMiSim()) {
            security_type = "misim";
        }

        authResp = SecurityFactory.getInterface(security_type).auth(auth);
        // A null backend result is replaced by a two-byte array, so the length checks below never
        // see null; for a USIM command that array then counts as a failure.
        if (authResp == null) {
            authResp = new byte[]{100, 0};
        }

        // CLA and INS are read only after the backend call, so the backend also sees unsupported
        // commands; auth must hold at least two bytes or these reads throw
        // ArrayIndexOutOfBoundsException.
        byte cla = auth[0];
        byte ins = auth[1];
        if (cla == (byte) 0x00 && ins == (byte) 0x88) {
            //usim auth
            Log.i(TAG, "auth by usim");
            // Any two-byte response, including the null fallback, is treated as failed
            // authentication.
            if (authResp.length == 2) {
                Log.i(TAG, "error: authentication failed");
                JNICallJava.authenticationFailed();
            } else {
                // The command's last eight bytes are compared with the response bytes that end two
                // before its end; e.g. a 40-byte command gives offset 32, and a 50-byte response
                // gives the slice from 40 to 48.
                String authHex = Utils.bytesToHexString(auth, auth.length -8);
                String authRespHex = Utils.bytesToHexString(authResp, authResp.length - 10, authResp.length - 2);
                if (!authHex.equals(authRespHex)) {
                    Log.i(TAG, "error: authentication failed");
                    JNICallJava.authenticationFailed();
                }
            }
        } else if (cla == (byte) 0x81 && ins == (byte) 0x80) {
            //csim auth
            Log.i(TAG, "auth by csim");
        } else {
            // Unsupported pairs still return the backend response unchanged.
            Log.e(TAG, "unsupported auth cla&ins");
        }

        // the response carries key material, so only its length is logged
        Log.i(TAG, "auth response length: " + authResp.length);
        return authResp;
    }

    /**
     * Used only for test cards; the CLA/INS pair alone picks the AuthSkb routine.
     */
    private static byte[] authByTest(byte[] auth) {
        byte cla = auth[0];
        byte ins = auth[1];

        if (cla == (byte) 0x00 && ins == (byte) 0x88) {
            //usim auth
            Log.i(TAG, "auth by usim");
            return AuthSkb.authenticationUsim(auth);
        } else if(cla == (byte) 0x81 && ins == (byte) 0x80) {
            //csim auth
            Log.i(TAG, "auth by csim");
            return AuthSkb.authenticationCsim(auth);
        } else {
            Log.e(TAG, "unsupported auth cla&ins");
        }
        // Reached only when neither the USIM nor the CSIM pair matched.
        return new byte[]{111, 0};
    }

    public static byte[] ruim_cmd_MANAGE_SSD(byte[] p2) {
        Log.i(TAG, "ruim_cmd_MANAGE_SSD: " + Utils.bytesToHexString(p2));
        // Each ruim_cmd_* handler returns this same fixed reply and does nothing besides logging.
        return new byte[]{111, 0};
    }

    public static byte[] ruim_cmd_BASE_STATION_CHALLENGE(byte[] p2) {
        Log.i(TAG, "ruim_cmd_BASE_STATION_CHALLENGE: " + Utils.bytesToHexString(p2));
        return new byte[]{111, 0};
    }

    public static byte[] ruim_cmd_STORE_ESN() {
        Log.i(TAG, "ruim_cmd_STORE_ESN");
        return new byte[]{111, 0};
    }

    public static byte[] ruim_cmd_GENERATE_KEY_VPM(byte[] p2) {
        Log.i(TAG, "ruim_cmd_GENERATE_KEY_VPM: " + Utils.bytesToHexString(p2));
        return new byte[]{111, 0};
    }

    public static byte[] ruim_cmd_CAVE_AUTH(byte[] p2) {
        Log.i(TAG, "ruim_cmd_CAVE_AUTH: " + Utils.bytesToHexString(p2));
        return new byte[]{111, 0};
    }
}
