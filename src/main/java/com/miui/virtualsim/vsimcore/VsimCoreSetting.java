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
            Bundle data2 = new Bundle();
            data2.putString("key", key);
            data2.putString("value", value);
            Uri uri = Uri.parse("content://vsimcore.setting");
            VirtualSimApp.getInstance().getContentResolver().call(uri, "setSystemProperties", null, data2);
        } catch (Exception e) {
            Log.e(TAG, "fail to setSystemProperties, key is " + key + ", value is " + value, e);
        }
    }

    /**
     *notify vsimcore to catch log
     */
    public static void catchLog(String flag, String number, boolean bIZATConnected) {
        try {
            Bundle data2 = new Bundle();
            data2.putString("action", flag);
            data2.putString("number", number);
            // The provider receives this flag under the key "needSetPackage", not under the
            // parameter's name.
            data2.putBoolean("needSetPackage", bIZATConnected);
            Uri uri = Uri.parse("content://vsimcore.setting");
            VirtualSimApp.getInstance().getContentResolver().call(uri, "catchLog", null, data2);
            // Logged only when the call returned without throwing.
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
            VirtualSimApp.getInstance().getContentResolver().call(uri, "toggleFlightMode", null, null);
        } catch (Exception e) {
            Log.e(TAG, "fail to toggleFlightMode", e);
        }
    }

}
