package com.miui.virtualsim.vsimcore;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;

public class VsimCoreSetting {
    private static final String TAG = "VS-VsimCoreSetting";

    /**
     * 设置SystemProperties 属性
     * @param key
     * @param value
     */
    public static void setSystemProperties(String key, String value) {
        try {
            Bundle args = new Bundle();
            // The provider receives the pair under the keys "key" and "value"; nothing checks
            // either for null.
            args.putString("key", key);
            args.putString("value", value);
            Uri uri = Uri.parse("content://vsimcore.setting");
            VirtualSimApp.getInstance().getContentResolver().call(uri, "setSystemProperties", null, args);
        } catch (Exception e) {
            // Both key and value are written into the error log to identify which property write
            // failed.
            Log.e(TAG, "fail to setSystemProperties, key is " + key + ", value is " + value, e);
        }
    }

    /**
     *notify vsimcore to catch log
     */
    public static void catchLog(String flag, String number, boolean bIZATConnected) {
        try {
            Bundle args = new Bundle();
            // flag travels under "action" and bIZATConnected under "needSetPackage", so the
            // provider sees different key names from the parameter names.
            args.putString("action", flag);
            args.putString("number", number);
            args.putBoolean("needSetPackage", bIZATConnected);
            Uri uri = Uri.parse("content://vsimcore.setting");
            VirtualSimApp.getInstance().getContentResolver().call(uri, "catchLog", null, args);
            // Logged only when call returns without throwing; the provider's reply is not
            // examined.
            Log.i(TAG, "call VsimCore catLog provider");
        } catch (Exception e) {
            Log.e(TAG, "fail to catchLog, log number is " + number, e);
        }
    }

    /**
     * toggle flight mode
     */
    public static void toggleFlightMode() {
        try {
            Uri uri = Uri.parse("content://vsimcore.setting");
            // Sends no arguments; the provider alone decides the new flight mode state.
            VirtualSimApp.getInstance().getContentResolver().call(uri, "toggleFlightMode", null, null);
        } catch (Exception e) {
            Log.e(TAG, "fail to toggleFlightMode", e);
        }
    }

}
