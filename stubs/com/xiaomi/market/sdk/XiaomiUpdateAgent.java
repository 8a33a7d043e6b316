// Stand-in for the vendor app store SDK's XiaomiUpdateAgent (com.xiaomi.market.sdk), which has no public package on a
// reachable registry: asks the store whether a newer version exists. The store's update server is not reachable from
// here, so the answer is "no network" without a network and "check failed" with one.
package com.xiaomi.market.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class XiaomiUpdateAgent {
    private static final String TAG = "XiaomiUpdateAgent";
    static final int STATUS_NO_NETWORK = 3;
    static final int STATUS_CHECK_FAILED = 4;

    private static volatile boolean debug;
    private static volatile boolean autoPopup = true;
    private static volatile XiaomiUpdateListener listener;

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public static void setUpdateAutoPopup(boolean enable) {
        autoPopup = enable;
    }

    public static void setUpdateListener(XiaomiUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context, boolean onlyWifi) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        final int status = network == null || !network.isConnected() ? STATUS_NO_NETWORK : STATUS_CHECK_FAILED;
        if (debug) {
            Log.d(TAG, "update check: status " + status);
        }
        final XiaomiUpdateListener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(() -> current.onUpdateReturned(status, null));
        }
    }
}
