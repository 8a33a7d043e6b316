/*
 * Answers connectivity questions from the capabilities of the phone's active network, the mobile
 * data switch and the virtual SIM setting. The private helper resolves the default network on each
 * call and gives null when there is no connectivity service or no active network, and each check
 * reads that null as false.
 */
package com.miui.virtualsim.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.MiuiSettings;
import android.telephony.TelephonyManager;

import com.miui.virtualsim.base.VirtualSimApp;

/**
 * Connectivity state of the phone: any network, Wi-Fi, mobile data, and the virtual SIM's data.
 */
public class NetworkUtils {

    private static NetworkCapabilities activeCapabilities(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        Network network = cm.getActiveNetwork();
        // The capabilities of a network that has just gone away can come back null, so callers
        // test the result rather than the network.
        return network == null ? null : cm.getNetworkCapabilities(network);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkCapabilities caps = activeCapabilities(context);
        // INTERNET means the network claims internet access; it says nothing about whether that
        // access was validated.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isWifiConnected() {
        NetworkCapabilities caps = activeCapabilities(VirtualSimApp.getInstance());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean isMobileConnected() {
        NetworkCapabilities caps = activeCapabilities(VirtualSimApp.getInstance());
        // Only the default network counts: while Wi-Fi is active, this is false even if mobile
        // data is also up.
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /**
     * The mobile data switch is on.
     */
    public static boolean isMobileEnabled() {
        TelephonyManager tm = (TelephonyManager) VirtualSimApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // Reports the user's data switch, not whether a mobile connection exists.
        return tm != null && tm.isDataEnabled();
    }

    /**
     * The virtual SIM is on and the phone's data goes over the mobile network.
     */
    public static boolean isMiroamingNetworkAvailable() {
        // Both must hold: the virtual SIM setting on and the active network cellular.
        return MiuiSettings.VirtualSim.isVirtualSimEnabled(VirtualSimApp.getInstance()) && isMobileConnected();
    }
}
