/*
 * Reads signal level, EVDO level and dBm from SignalStrength by reflection. Each result is
 * unboxed, so a failed call, which yields null, throws NullPointerException.
 */
package com.miui.virtualsim.utils.reflection;

import android.telephony.SignalStrength;

public class SignalStrengthCompat {
    public static int getLevel(SignalStrength signalStrength) {
        return (Integer) ReflectionUtils.callPrivateMethod(signalStrength, "getLevel");
    }

    public static int getEvdoLevel(SignalStrength signalStrength){
        return (Integer) ReflectionUtils.callPrivateMethod(signalStrength, "getEvdoLevel");
    }

    public static int getDbm(SignalStrength signalStrength){
        return (Integer) ReflectionUtils.callPrivateMethod(signalStrength, "getDbm");
    }
}
