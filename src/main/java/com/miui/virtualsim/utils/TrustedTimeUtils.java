package com.miui.virtualsim.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.util.NtpTrustedTime;
import android.util.TrustedTime;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.reflection.ReflectionUtils;

/**
 * Singleton over NtpTrustedTime. When automatic time is off and nothing is cached, construction
 * already starts a background refresh.
 */
public class TrustedTimeUtils {
    private static final String LOG_TAG = "VS-TrustedTimeUtils";

    private final static long ONE_DAY_MILLIS = 24* 60 * 60 * 1000;
    TrustedTime trustedTime;
    public static TrustedTimeUtils getInstance() {

        return Holder.instance;
    }
    private TrustedTimeUtils() {
        trustedTime = NtpTrustedTime.getInstance(VirtualSimApp.getInstance());
        if(isAutoTimeOff() && !trustedTime.hasCache()) {
            forceRefresh();
        }
    }
    private static class Holder {
        static final TrustedTimeUtils instance = new TrustedTimeUtils();
    }

    /**
     * Whether automatic time is switched off in the system settings.
     */
    public boolean isAutoTimeOff(){
        Context context = VirtualSimApp.getInstance();
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AUTO_TIME, 0) == 0;
    }

    /**
     * If current time setting is auto set, use system time. Otherwise use
     * the cached ntp time, refreshing it when missing or older than a day.
     * If no ntp time is cached, just use system time.
     */
    public long getTrustedTimeMillis() {
        Context context = VirtualSimApp.getInstance();
        int autoTime = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AUTO_TIME, 0);
        // A non-zero AUTO_TIME setting returns the system clock and never touches NTP.
        if (autoTime > 0) {
            return System.currentTimeMillis();
        }
        // query according to last query age
        if (!trustedTime.hasCache() || trustedTime.getCacheAge() > ONE_DAY_MILLIS) {
            // forceRefresh only queues background work, so the check below still sees the old
            // cache. A first call with no cache falls back to the system clock. A cache older than
            // a day is still returned on this call.
            forceRefresh();
        }

        if (trustedTime.hasCache()) {
            return trustedTime.currentTimeMillis();
        }
        return System.currentTimeMillis();
    }
    public void forceRefresh() {

        // Offline calls queue nothing. The next getTrustedTimeMillis call tries again.
        if (!NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())) {
            return;
        }
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void,Void,Void>() {

                protected Void doInBackground(Void... params) {
                    Log.i(LOG_TAG, "forceRefresh time start");
                    if (DeviceUtils.isXiaomiDevice() && DeviceUtils.isNtpSyncSupported()) {
                        // forceSync is MIUI's addition to NtpTrustedTime; DeviceUtils has checked it exists.
                        ReflectionUtils.callMethod(trustedTime, "forceSync");
                    } else {
                        trustedTime.forceRefresh();
                    }
                    Log.i(LOG_TAG, "forceRefresh time end");
                return null;
                }
            };
            task.execute();
    }
}
