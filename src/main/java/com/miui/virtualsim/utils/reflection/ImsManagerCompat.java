/*
 * Turns the per-slot Enhanced 4G LTE mode setting on or off and reads it, using the hidden
 * com.android.ims.ImsManager. That class is loaded from the system class loader and reached by
 * reflection. Both methods get the slot's instance from the static getInstance(Context, int). If
 * the class, the instance or the method is missing, the setter does nothing and the getter returns
 * false.
 */
package com.miui.virtualsim.utils.reflection;

import android.content.Context;

public class ImsManagerCompat {
    public static void setEnhanced4gLteModeSetting(Context context, boolean isEnabled, int slotId) {
        final Class<?> imsManagerCls = ReflectionUtils.loadClassNoThrow(
                ClassLoader.getSystemClassLoader(), "com.android.ims.ImsManager");
        if (imsManagerCls != null) {
            // The parameter types are given explicitly because the context's runtime class is a
            // subclass of Context. Types inferred from the arguments would not match
            // getInstance(Context, int).
            Object instance = ReflectionUtils.callStaticMethod(imsManagerCls,"getInstance",
                    new Class[]{Context.class, int.class}, context, slotId);
            if (instance != null)
                ReflectionUtils.callMethod(instance, "setEnhanced4gLteModeSetting", isEnabled);
        }
    }

    public static boolean getEnhanced4gLteModeSetting(Context context, int slotId) {
        boolean isEnabled = false;
        final Class<?> imsManagerCls = ReflectionUtils.loadClassNoThrow(
                ClassLoader.getSystemClassLoader(), "com.android.ims.ImsManager");
        if (imsManagerCls != null) {
            Object instance = ReflectionUtils.callStaticMethod(imsManagerCls,"getInstance",
                    new Class[]{Context.class, int.class}, context, slotId);
            Object enabled = null;
            if (instance != null) {
                try {
                    enabled = ReflectionUtils.callMethod(instance, "isEnhanced4gLteModeSettingEnabledByUser");
                } catch (Exception e) {
                    enabled = null;
                }
                // The no-argument form is tried first. callMethod returns null on any failure, and
                // that null triggers this fallback to the public overload that takes a Context.
                if (enabled == null) {
                    try {
                        enabled = imsManagerCls.getMethod("isEnhanced4gLteModeSettingEnabledByUser",
                                Context.class).invoke(instance, context);
                    } catch (Exception e) {
                        enabled = null;
                    }
                }
            }
            isEnabled = enabled != null && ((Boolean) enabled).booleanValue();
        }
        return isEnabled;
    }
}
