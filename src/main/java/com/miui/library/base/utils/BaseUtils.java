/*
 * Detects device traits such as tablet split mode and foldable or folded state, and decides
 * whether a full-screen gesture line is showing so an activity's window can take a translucent
 * navigation flag. adaptFullScreenGestureLine asks isGestureLineVisible, which combines a
 * navigation-bar query with three global settings, then posts the window change to the main
 * looper. Several lookups go through reflection on platform classes and fall back to a fixed value
 * when the call throws. hasNavigationBar keeps its first successful answer in a static field
 * shared by every caller.
 */
package com.miui.library.base.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import miui.os.Build;

import miuix.core.util.SystemProperties;

public class BaseUtils {
    public static final int FLAG_MIUI_SPLIT_ACTIVITY = 4;
    private static final String FORCE_FSG_NAV_BAR = "force_fsg_nav_bar";
    public static final String HIDE_GESTURE_LINE = "hide_gesture_line";
    private static final String TAG = "BaseUtils";
    private static final String USE_GESTURE_VERSION_THREE = "use_gesture_version_three";
    /**
     * Null until hasNavigationBar gets an answer, then reused for every context and display and
     * never reset; a lookup that throws before assignment leaves it null, so the next call tries
     * again.
     */
    private static Boolean mHasNavBar;

    /**
     * Reads the launching intent's flags through reflection and tests bit 4; for example, flags 6
     * give 6 & 4 = 4, so a tablet reports true, while flags 3 give 0 and false.
     */
    public static boolean isTabletSpitModel(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return false;
        }
        // Only tablets qualify.
        return Build.IS_TABLET && (ReflectNothrowsUtil.callObjectMethod(TAG, intent, Integer.TYPE, "getMiuiFlags", null).intValue() & FLAG_MIUI_SPLIT_ACTIVITY) != 0;
    }

    public static boolean isFoldDevice() {
        // An absent property reads as 0, so only a property value of exactly 2 marks a foldable
        // device.
        return SystemProperties.getInt("persist.sys.muiltdisplay_type", 0) == 2;
    }

    public static boolean isFolded(Context context) {
        if (context == null) {
            return false;
        }
        // A copy of the current configuration is read and never changed; a large layout with
        // screenWidthDp 360 still counts as folded because the width test alone is enough.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        // A normal screen size or a width under 400dp counts as folded.
        return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL || config.screenWidthDp < 400;
    }

    public static int getInt(String key, int def) {
        // If the reflective call throws, the method returns this initial 0; def reaches only the
        // platform call.
        int result = 0;
        try {
            result = ReflectUtil.callStaticObjectMethod(Class.forName("android.os.SystemProperties"), Integer.TYPE, "getInt", new Class[]{String.class, Integer.TYPE}, key, Integer.valueOf(def)).intValue();
            return result;
        } catch (Exception e) {
            Log.e(TAG, "SystemPropertiesUtils getInt: ", e);
            return result;
        }
    }

    public static void adaptFullScreenGestureLine(final Activity context) {
        try {
            if (context == null || context.isDestroyed() || context.isFinishing()) {
                return;
            }
            // Visibility is computed on the calling thread before posting, so only the window
            // change waits for the main thread.
            final boolean isVisible = isGestureLineVisible(context);
            // Window flags are changed on the main looper, whichever thread calls this method.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BaseUtils.updateWindowConfig(context, isVisible);
                }
            });
        } catch (Exception e) {
            Log.e("GestureLine", "error:", e);
        }
    }

    private static void updateWindowConfig(Activity context, boolean isShow) {
        // The activity may finish or be destroyed between posting and running, so its state is
        // checked again here.
        if (context != null && !context.isDestroyed() && !context.isFinishing() && isShow) {
            Window window = context.getWindow();
            // The flag is only ever added, never cleared here, so it stays even if the gesture
            // line is hidden later.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            Log.i("GestureLine", "addFlags");
        }
    }

    public static boolean isGestureLineVisible(Activity activity) {
        try {
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                // every check runs, even when an earlier one is already false
                boolean hasNavigationBar = hasNavigationBar(activity);
                boolean screenButtonHidden = isScreenButtonHidden(activity);
                boolean supportGestureLine = isSupportGestureLine(activity);
                boolean enableGestureLine = isEnableGestureLine(activity);
                // The gesture line counts as visible only when all four conditions hold.
                return hasNavigationBar && screenButtonHidden && supportGestureLine && enableGestureLine;
            }
            return false;
        } catch (Exception e) {
            Log.e("GestureLine", "error:", e);
            return false;
        }
    }

    public static boolean hasNavigationBar(Context context) {
        if (mHasNavBar != null) {
            return mHasNavBar.booleanValue();
        }
        try {
            Class<?> serviceManagerClazz = Class.forName("android.os.ServiceManager");
            IBinder windowManagerBinder = (IBinder) ReflectUtil.callStaticObjectMethod(serviceManagerClazz, "getService", new Class[]{String.class}, "window");
            Class<?> windowManagerStubClazz = Class.forName("android.view.IWindowManager$Stub");
            Object windowManagerObj = ReflectUtil.callStaticObjectMethod(windowManagerStubClazz, "asInterface", new Class[]{IBinder.class}, windowManagerBinder);
            // Before Android Q the hidden hasNavigationBar takes no argument; from Q onward it
            // takes a display id, read from the context by reflection.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                mHasNavBar = (Boolean) ReflectUtil.callObjectMethod(windowManagerObj, Boolean.TYPE, "hasNavigationBar", null);
            } else {
                int displayId = ((Integer) ReflectUtil.callObjectMethod2(context, "getDisplayId", null)).intValue();
                mHasNavBar = (Boolean) ReflectUtil.callObjectMethod(windowManagerObj, Boolean.TYPE, "hasNavigationBar", new Class[]{Integer.TYPE}, Integer.valueOf(displayId));
            }
            return mHasNavBar.booleanValue();
        } catch (Exception e) {
            Log.e(TAG, "reflect error while get navigationbar", e);
            // On failure a navigation bar is assumed present, and nothing is cached, so the next
            // call repeats the lookup.
            return true;
        }
    }

    public static boolean isScreenButtonHidden(Context context) {
        try {
            // Reads the force_fsg_nav_bar global setting; any reflection failure returns false, so
            // the screen buttons are treated as shown.
            return ((Boolean) ReflectUtil.callStaticObjectMethod(Class.forName("android.provider.MiuiSettings$Global"), "getBoolean", new Class[]{ContentResolver.class, String.class}, context.getContentResolver(), FORCE_FSG_NAV_BAR)).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isSupportGestureLine(Context context) {
        try {
            // Same reflective lookup for use_gesture_version_three; failure again yields false.
            return ((Boolean) ReflectUtil.callStaticObjectMethod(Class.forName("android.provider.MiuiSettings$Global"), "getBoolean", new Class[]{ContentResolver.class, String.class}, context.getContentResolver(), USE_GESTURE_VERSION_THREE)).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isEnableGestureLine(Context context) {
        // An absent setting defaults to 0, which means enabled; any nonzero hide_gesture_line
        // value disables the gesture line.
        return Settings.Global.getInt(context.getContentResolver(), HIDE_GESTURE_LINE, 0) == 0;
    }
}
