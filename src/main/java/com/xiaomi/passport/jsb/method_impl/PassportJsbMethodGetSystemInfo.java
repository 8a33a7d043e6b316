/*
 * Gathers device and ROM facts into one JSON object for the web page that calls "getSystemInfo",
 * and returns it synchronously. The flags and values come from root and virtual-machine checks,
 * the locale, Build fields, MIUI build fields read by reflection, a system property, the
 * provisioning setting and the user handle. Optional sources that fail are left out of the object
 * rather than failing the whole call. Only a JSONException aborts the call, and it is reported as
 * error 105.
 */
package com.xiaomi.passport.jsb.method_impl;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.xiaomi.account.privacy_data.lib.ReflectionCalls;
import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.passport.jsb.PassportJsbMethod;
import com.xiaomi.passport.jsb.PassportJsbMethodException;
import com.xiaomi.passport.jsb.PassportJsbMethodResult;
import com.xiaomi.passport.webview.PassportJsbWebView;
import com.xiaomi.verificationsdk.internal.CheckRoot;
import com.xiaomi.verificationsdk.internal.CheckVirtual;
import com.xiaomi.verificationsdk.internal.UnknownValueException;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportJsbMethodGetSystemInfo extends PassportJsbMethod {
    @Override
    public String getName() {
        return "getSystemInfo";
    }

    @Override
    public PassportJsbMethodResult invoke(PassportJsbWebView webView, JSONObject params) throws PassportJsbMethodException {
        Context context = webView.getContext();
        JSONObject obj = new JSONObject();
        try {
            obj.put("isRooted", CheckRoot.isDeviceRooted());
            // A thrown UnknownValueException leaves "isVirtualMachine" out of the result instead
            // of setting it to false.
            try {
                obj.put("isVirtualMachine", CheckVirtual.isRunInVirtual());
            } catch (UnknownValueException ignore) { // ignore
            }
            obj.put("locale",Locale.getDefault().toString());
            obj.put("romBuildModel", Build.MODEL);
            obj.put("romBuildDevice",Build.DEVICE);
            obj.put("romAndroidVersionName",Build.VERSION.RELEASE);
            obj.put("romAndroidSDKCode", Build.VERSION.SDK_INT);
            obj.put("romVersionName",Build.VERSION.INCREMENTAL);
            // On a ROM without miui.os.Build, the class lookup throws ClassNotFoundException. All
            // three MIUI keys below are then skipped together.
            try {
                Class<?> buildCls = Class.forName("miui.os.Build");
                obj.put("romMIUIIsInternational", ReflectionCalls.getStaticField(buildCls, "IS_INTERNATIONAL_BUILD"));
                obj.put("romMIUIIsTablet", ReflectionCalls.getStaticField(buildCls, "IS_TABLET"));
                obj.put("romMIUIRegion", ReflectionCalls.callStaticMethod("miui.os.Build", "getRegion"));
            } catch (ClassNotFoundException e) { // ignore
            }
            // Read through reflection because SystemProperties is not public API. A non-String
            // result, such as null, leaves "romMIUIVersionName" out.
            Object miuiVersionName = ReflectionCalls.callStaticMethod("android.os.SystemProperties", "get", "ro.miui.ui.version.name");
            if (miuiVersionName instanceof String) {
                obj.put("romMIUIVersionName", miuiVersionName);
            }
            // The setting defaults to 0 when absent, so a device with no value counts as still in
            // provisioning, which gives true.
            obj.put("inMIUIProvisionStep", Settings.Global.getInt(context.getContentResolver(), "device_provisioned", 0) != 1);
            obj.put("userSpaceId", XMPassportSettings.getUserHandleId());
        } catch (JSONException e) {
            throw new PassportJsbMethodException(105, "should never happen");
        }
        return new PassportJsbMethodResult(obj);
    }

}
