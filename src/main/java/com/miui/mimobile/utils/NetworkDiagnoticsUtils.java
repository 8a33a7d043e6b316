package com.miui.mimobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells whether the current network really reaches the internet, the way Android's captive portal
 * check does: a probe address answers 204 with an empty body when nothing sits in between.
 */
public class NetworkDiagnoticsUtils {
    static final String TAG = LogUtils.connectTagFor("NetworkDiagnotics");
    private static final int TIMEOUT_MS = 10000;

    public enum NetworkState {
        /**
         * No connected network to test.
         */
        UNKNOWN,
        /**
         * The probe got its empty 204 answer.
         */
        CONNECTED,
        /**
         * Something else answered, such as a sign-in page or a redirect to one.
         */
        CAPTIVEPORTAL,
        /**
         * A network is connected but the probe failed or was refused.
         */
        BLOCKED
    }

    private NetworkDiagnoticsUtils() {
    }

    /**
     * The probe address: the system's captive portal address when one is set, otherwise the
     * 204 page on the Mi Mobile server.
     */
    public static String getCheckUrl() {
        String url = Settings.Global.getString(VirtualSimApp.getInstance().getContentResolver(),
                "captive_portal_http_url");
        if (TextUtils.isEmpty(url)) {
            url = "http://" + MmReqUrls.HOST + "/generate_204";
        }
        return url;
    }

    /**
     * Probes the address over the active network. Blocks for up to twice the timeout, so call it
     * off the main thread.
     */
    public static NetworkState checkNetworkState(Context context, String url) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkState.UNKNOWN;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                return NetworkState.CONNECTED;
            }
            // A page or a redirect in place of the empty answer means a portal caught the request.
            if (code >= 200 && code < 400) {
                return NetworkState.CAPTIVEPORTAL;
            }
            return NetworkState.BLOCKED;
        } catch (IOException e) {
            Log.i(TAG, "probe failed: " + e);
            return NetworkState.BLOCKED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
