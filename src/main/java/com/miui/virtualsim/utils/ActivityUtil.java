/*
 * Opens activities: feedback goes to the forum app when a recent enough version is installed, else
 * to the system bug-report screen. Also checks whether a named activity is on top and starts
 * intents with optional options.
 */
package com.miui.virtualsim.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import android.util.Log;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;

import java.util.List;

public class ActivityUtil {
    /**
     * 跳转到反馈界面
     */
    public static void gotoFeedBack(Activity activity) {
        // Falls back only when the forum app is absent, too old, or its package lookup fails.
        if (!gotoBBSFeedBack(activity)) {
            gotoVirtualSimFeedBack(activity);
        }
    }

    private static boolean gotoBBSFeedBack(Activity activity) {
        boolean isSuccess = false;
        if (CommonUtil.isInstalled(activity, "com.miui.miuibbs")) {
            PackageManager manager = activity.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo("com.miui.miuibbs", 0);
                int bbsVersionCode = info.versionCode;
                Log.i("VS-ActivityUtil", "BBS currentVersion is " + bbsVersionCode);
                // The installed version picks the link: 301 gives the login-gated detail page, 280
                // gives the compose page, and 273 or below returns false.
                if (bbsVersionCode > 273) {
                    String uri;
                    if (bbsVersionCode > 300) {
                        uri = "http://www.forum.example/app/needLogin/feedback/detail?fid=544";
                    } else {
                        uri = "http://www.forum.example/app/feedback/compose?fid=544";
                    }
                    isSuccess = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    activity.startActivity(intent);
                }
            } catch (PackageManager.NameNotFoundException e) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    private static void gotoVirtualSimFeedBack(Activity activity) {
        String packageName = VirtualSimApp.getInstance().getPackageName();
        // The bug-report intent carries the feedback title and this app's package name.
        Intent intent = new Intent("miui.intent.action.BUGREPORT");
        intent.putExtra("appTitle", VirtualSimApp.getInstance()
                .getString(R.string.feedback_title));
        intent.putExtra("packageName", packageName);
        activity.startActivity(intent);
    }

    /**
     * 判断指定的activity是否处于Foreground状态
     *
     * @param activityName fully qualified class name of the activity
     */
    public static boolean isActivityForeground(Context context,
                                               String activityName) {
        // A null context or empty name returns false without asking the system.
        if (context == null || TextUtils.isEmpty(activityName)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is read, and its top activity's class name must equal
        // activityName exactly.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && taskList.size() > 0) {
            ComponentName componentInfo = taskList.get(0).topActivity;
            String runningActivityClsName = componentInfo.getClassName();
            return activityName.equals(runningActivityClsName);
        }
        return false;
    }

    public static void gotoActivity(Context context, Intent intent, ActivityOptions options) {
        // Options are turned into a bundle only when given; otherwise the plain startActivity
        // overload is used.
        if (options != null) {
            context.startActivity(intent, options.toBundle());
        }else {
            context.startActivity(intent);
        }
    }
}
