/*
 * Reports device integrity signals. Root is judged by three probes: the debuggable build flag,
 * known su binary paths, and running which su. Unlock state comes from the verified boot property,
 * and risky apps from a cloud-configured package list. isRooted caches the combined root result in
 * the static IS_ROOTED.
 */
package com.miui.mimobile.utils;

import android.util.Log;
import com.miui.common.utils.SystemProperties;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.CloudConfig;
import com.miui.virtualsim.utils.CommonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

import miui.os.Build;

public class RootUtil {
    private static final String TAG = "VS-RootUtils";
    /**
     * -1 means not yet computed, 0 rooted, 1 not rooted.
     */
    public static int IS_ROOTED = -1;

    public static boolean isDeviceRooted() {
        // The log line runs all three probes and the return runs them again with short-circuiting,
        // so a probe can run twice per call.
        Log.d(TAG,"method1"+checkRootMethod1()+"\n"+
                "method2"+checkRootMethod2() +"\n"+
                "method3"+checkRootMethod3() );
        //方法1：若系统debug开关打开，则认定为root
        //方法2：检查是否存在su命令，若存在，则认为系统已root
        //方法3：执行shell命令which su检测设备是否可以执行su命令
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    public static int isRooted() {
        if (IS_ROOTED != -1) {
            return IS_ROOTED;
        }
        // Example: a device with /system/xbin/su stores 0, and later calls return 0 without
        // probing again.
        IS_ROOTED = isDeviceRooted() ? 0 : 1;
        return IS_ROOTED;
    }

    private static boolean checkRootMethod1() {
        return Build.IS_DEBUGGABLE;
    }

    private static boolean checkRootMethod2() {
        String[] paths = { "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
                "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/system/usr/we-need-root/su",
                "/system/bin/.ext/su" };
        // Stops at the first existing path.
        for (String path : paths) {
            File su = new File(path);
            if (su.exists()) {
                Log.i(TAG,"rooted file " + path);
                return true;
            }
        }
        return false;
    }

    private static boolean checkRootMethod3() {
        Process process = null;
        boolean result = false;
        try {
            // Any line of output means su was found on the path; if the which binary is missing,
            // exec throws and the result stays false.
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) {
                result = true;
            } else {
                result = false;
            }
        } catch (Throwable t) {
            result = false;
        } finally {
            if (process != null) {
                // Destroys the child process whether or not reading succeeded.
                process.destroy();
            }
        }
        return result;
    }

    public static boolean isDeviceUnlock() {
        String device_status = SystemProperties.get("ro.boot.verifiedbootstate");
        // Any boot state other than "green" is reported as unlocked.
        return !"green".equals(device_status);
    }

    public static boolean hasRiskApp() {
        ArrayList<String> riskApp = CloudConfig.getInstance().getRiskApps();
        // With no configured list, no install lookups are made.
        if (riskApp == null || riskApp.isEmpty()) {
            return false;
        }
        // Returns true at the first installed package from the list.
        for (String pkgName : riskApp) {
            if (CommonUtil.isInstalled(VirtualSimApp.getInstance(), pkgName)) {
                Log.i(TAG,"has risk app: " + pkgName);
                return true;
            }
        }
        return false;
    }

}
