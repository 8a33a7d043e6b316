/*
 * Reads four hidden ServiceState getters by name through callPrivateMethod and unboxes each result
 * to int. A failed call returns null, so the unboxing then throws NullPointerException instead of
 * returning a default.
 */
package com.miui.virtualsim.utils.reflection;

import android.telephony.ServiceState;

public class ServiceStateCompat {

    public static int getVoiceNetworkType(ServiceState serviceState) {
        return (Integer) ReflectionUtils.callPrivateMethod(serviceState, "getVoiceNetworkType");
    }

    public static int getDataNetworkType(ServiceState serviceState) {
        return (Integer) ReflectionUtils.callPrivateMethod(serviceState, "getDataNetworkType");
    }

    public static int getVoiceRegState(ServiceState serviceState) {
        return (Integer) ReflectionUtils.callPrivateMethod(serviceState, "getVoiceRegState");
    }

    public static int getDataRegState(ServiceState serviceState){
        return (Integer) ReflectionUtils.callPrivateMethod(serviceState, "getDataRegState");
    }
}
