/*
 * Startup runs in a fixed order: the instance is published first, then the common library, the
 * foreground counter, the notification channel and the launcher entry checks are set up. Data
 * statistics, the account receiver and push registration follow only in the main process and only
 * once the user has agreed to the protocol. The static instance, the per-service queue map and the
 * started-activity count are the state that other code reads through getInstance, getRequestQueue
 * and isAppInForeground.
 */
package com.miui.virtualsim.base;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.miui.common.CommonLibrary;
import com.miui.common.CommonLibraryParameter;
import com.miui.mimobile.utils.BuildModelUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.datastatistic.DataStatisticMgr;
import com.miui.virtualsim.network.PassPortStack;
import com.miui.virtualsim.receiver.AccountsChangedReceiver;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.InternationalManager;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's Application. It keeps one request queue per account service, and counts started
 * activities for the foreground check.
 */
public class VirtualSimApp extends Application {
    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static VirtualSimApp sInstance;
    /**
     * Maps a service name to its queue, whose network stack is a PassPortStack for that service;
     * queues are only added, through the synchronized getRequestQueue(String).
     */
    private final Map<String, RequestQueue> requestQueues = new HashMap<>();
    /**
     * Goes up on every activity start and down on every stop. For example, two starts and one stop
     * leave 1, so the app counts as in the foreground.
     */
    private int startedActivities = 0;

    public static VirtualSimApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup, so getInstance already returns this app to the code that
        // runs below it.
        sInstance = this;
        CommonLibraryParameter libraryParameter = new CommonLibraryParameter();
        libraryParameter.app = this;
        libraryParameter.mainProcessName = getPackageName();
        CommonLibrary.onApplicationCreate(libraryParameter);
        registerActivityLifecycleCallbacks(new ForegroundCounter());
        createNotificationChannel();
        // The XF SIM launcher entry follows the device: shown on a supported model, hidden outside China.
        BuildModelUtils.checkMiSimRouterComponent();
        InternationalManager.hideMiSim();
        // A secondary process, or a user who has not agreed yet, skips both steps; initData and
        // registerPush can then be called on their own later.
        if (isMainProcess() && CommonUtil.isAgreeVirtualSimProtocal()) {
            initData();
            registerPush();
        }
    }

    /**
     * The app's notifications are posted on one channel, named after the app and with the
     * package name as its id.
     */
    private void createNotificationChannel() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(new NotificationChannel(getPackageName(),
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public boolean isMainProcess() {
        // The main process carries the package name as its process name; any other process name
        // fails this test.
        return TextUtils.equals(getProcessName(), getPackageName());
    }

    public static boolean isAppInForeground() {
        // False before onCreate has set the instance, and once every started activity has stopped
        // again.
        return sInstance != null && sInstance.startedActivities > 0;
    }

    /**
     * The queue of the roaming service.
     */
    public RequestQueue getRequestQueue() {
        return getRequestQueue("miroaming");
    }

    public synchronized RequestQueue getRequestQueue(String service) {
        RequestQueue queue = requestQueues.get(service);
        // The first request for a service builds and caches its queue, and later requests get the
        // same one. Because the method is synchronized, two threads cannot build two queues for
        // the same service.
        if (queue == null) {
            queue = Volley.newRequestQueue(this, new PassPortStack(service));
            requestQueues.put(service, queue);
        }
        return queue;
    }

    /**
     * Starts what waits for the user's consent to the protocol.
     */
    public void initData() {
        DataStatisticMgr.getInstance().init();
        AccountsChangedReceiver.registerAccountReceiver(this);
    }

    public void registerPush() {
        MiPushClient.registerPush(this, VirtualSimConstants.MY_APP_ID, VirtualSimConstants.MY_APP_KEY);
    }

    private class ForegroundCounter implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
