/*
 * Describes how the app's window sits on screen. getScreenStatus picks one of the eight screen
 * constants from a BaseActivity back flag, the orientation from isLandScape and the multi-window
 * state from isInMultiWindow. In landscape multi-window it also measures what share of the display
 * width the window takes. isInSplitScreenMode instead asks the system's activity or task manager
 * service through reflection, choosing the call by SDK level, and reports false on any failure.
 */
package com.miui.virtualsim.utils.reflection;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.ui.BaseActivity;
import com.miui.virtualsim.utils.VersionManager;

import java.lang.reflect.Method;

public class ToolCompat {

    private static final String ACTIVITYTASKMANAGER = "android.app.ActivityTaskManager";
    private static final String METHOD_GETSERVICE = "getService";
    private static final int ACTIVITY_TYPE_UNDEFINED = 0;
    private static final int WINDOWING_MODE_SPLIT_SCREEN_PRIMARY = 3;
    public static final int FULL_SCREEN_PORTRAIT = 1;
    public static final int FULL_SCREEN_LANDSCAPE = 2;
    public static final int HALF_SCREEN_PORTRAIT = 3;
    public static final int HALF_SCREEN_LANDSCAPE = 4;
    public static final int ONE_THIRD_SCREEN_LANDSCAPE = 5;
    public static final int TWO_THIRD_SCREEN_LANDSCAPE = 6;
    public static final int SPLIT_SCREEN_LANDSCAPE = 7;
    public static final int SPLIT_SCREEN_PORTRAIT = 8;


    /**
     * Reads the application's configuration rather than the activity's, so it gives the app-wide
     * orientation.
     */
    public static boolean isLandScape() {
        Configuration configuration = VirtualSimApp.getInstance().getResources().getConfiguration();
        boolean result = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        return result;
    }

    public static int getScreenStatus(Activity activity) {
        // A BaseActivity that needs a back button is always reported as split-screen, before
        // multi-window is checked at all.
        if (activity instanceof BaseActivity && ((BaseActivity) activity).needShowBack()) {
            return isLandScape() ? SPLIT_SCREEN_LANDSCAPE : SPLIT_SCREEN_PORTRAIT;
        }
        //非分屏模式
        if (!isInMultiWindow(activity)) {
            return !isLandScape() ? FULL_SCREEN_PORTRAIT : FULL_SCREEN_LANDSCAPE;
        } else {
            //分屏模式
            if (!isLandScape()) {
                return HALF_SCREEN_PORTRAIT;
            }
            // 比例 1/2 1/3 2/3
            int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
            Point realSize = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(realSize);

            // Divides the full display width by the window width in integer arithmetic. 2400/1200
            // gives 2 for half and 2400/800 gives 3 for one third. 2400/1600 gives 1, which, like
            // any other ratio, falls through to two thirds.
            int widthRatio = widthPixels / realSize.x;
            if (widthRatio == 2) {
                return HALF_SCREEN_LANDSCAPE;
            }
            if (widthRatio == 3) {
                return ONE_THIRD_SCREEN_LANDSCAPE;
            }
            return TWO_THIRD_SCREEN_LANDSCAPE;
        }
    }

    /**
     * A null activity, or a version for which VersionManager.isNorLater() is false, gives false.
     * The reflective call returns null on failure, so the boolean cast would then throw
     * NullPointerException.
     */
    public static boolean isInMultiWindow(Activity activity) {
        if (activity == null) {
            return false;
        }
        boolean result = false;
        if (VersionManager.isNorLater()) {
            result = (boolean) ReflectionUtils.callPrivateMethod(activity, "isInMultiWindowMode");
        }
        return result;
    }

    // 判断是否为分屏模式
    public static boolean isInSplitScreenMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }

        Object iStackLike = null;
        boolean isInSplitScreenMode = false;
        try {
            // Above Q the task manager answers directly. At exactly Q, since the previous branch
            // took every higher level, getStackInfo is asked for a stack in primary split
            // windowing mode, and a non-null result means split screen.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                Class<?> AmsClass = Class.forName(ACTIVITYTASKMANAGER);
                Method declaredMethod = AmsClass.getMethod(METHOD_GETSERVICE);
                Object invoke = declaredMethod.invoke(null);
                Method isInSplitScreenWindowingMode = invoke.getClass().getMethod("isInSplitScreenWindowingMode");
                isInSplitScreenMode = (boolean) isInSplitScreenWindowingMode.invoke(invoke);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Class<?> AmsClass = Class.forName(ACTIVITYTASKMANAGER);
                Method declaredMethod = AmsClass.getMethod(METHOD_GETSERVICE);
                Object invoke = declaredMethod.invoke(null);
                Method getStackInfo28 = invoke.getClass().getMethod("getStackInfo", int.class, int.class);
                iStackLike = getStackInfo28.invoke(invoke, WINDOWING_MODE_SPLIT_SCREEN_PRIMARY, ACTIVITY_TYPE_UNDEFINED);
                isInSplitScreenMode = iStackLike != null;
            } else {
                // Before Q the service comes from ActivityManagerNative. P uses the two-int
                // getStackInfo, and earlier releases use the one-int overload, called with the
                // same split-screen constant.
                Class<?> AmsClass = Class.forName("android.app.ActivityManagerNative");
                Method declaredMethod = AmsClass.getMethod("getDefault");
                Object invoke = declaredMethod.invoke(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Method getStackInfo28 = invoke.getClass().getMethod("getStackInfo", int.class, int.class);
                    iStackLike = getStackInfo28.invoke(invoke, WINDOWING_MODE_SPLIT_SCREEN_PRIMARY, ACTIVITY_TYPE_UNDEFINED);
                } else {
                    Method getStackInfo = invoke.getClass().getMethod("getStackInfo", int.class);
                    iStackLike = getStackInfo.invoke(invoke, WINDOWING_MODE_SPLIT_SCREEN_PRIMARY);
                }
                isInSplitScreenMode = iStackLike != null;
            }
        } catch (Exception e) {
            // Any reflection failure is logged and leaves the result false.
            Log.e("VirtualSIM", "getStackInfo exception : " + e);
        }
        return isInSplitScreenMode;
    }
}
