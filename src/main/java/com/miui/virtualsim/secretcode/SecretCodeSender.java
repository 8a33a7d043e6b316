package com.miui.virtualsim.secretcode;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;

/**
 * Hands requests to the phone's radio side: dialer secret codes (which start the modem and
 * Android loggers) and leaving airplane mode before a SIM is switched on or off.
 */
public class SecretCodeSender {
    private static final String TAG = "VS-SecretCodeSender";
    private static final String ACTION_SECRET_CODE = "android.provider.Telephony.SECRET_CODE";

    /**
     * Turns airplane mode off; callers check again a moment later.
     */
    public static void send() {
        ConnectivityManager cm = (ConnectivityManager) VirtualSimApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            cm.setAirplaneMode(false);
        } catch (SecurityException e) {
            Log.w(TAG, "not allowed to leave airplane mode", e);
        }
    }

    /**
     * Sends a secret code as the dialer does. The secret-code action goes through the telephony
     * service, which reaches receivers of other apps; any other action is broadcast, in the
     * foreground queue when asked.
     */
    public static void send(String action, String code, boolean foreground) {
        Context context = VirtualSimApp.getInstance();
        if (ACTION_SECRET_CODE.equals(action)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                tm.sendDialerSpecialCode(code);
                return;
            } catch (SecurityException e) {
                Log.w(TAG, "not the default dialer, broadcasting the code", e);
            }
        }
        Intent intent = new Intent(action, Uri.parse("android_secret_code://" + code));
        if (foreground) {
            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        }
        context.sendBroadcast(intent);
    }
}
