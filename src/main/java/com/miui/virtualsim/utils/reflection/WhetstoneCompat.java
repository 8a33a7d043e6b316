/*
 * Asks the platform to protect or release the current process. It uses
 * miui.process.ProcessManager.protectCurrentProcess(boolean) when that class loads, and otherwise
 * WhetstoneActivityManager's promote or release call. If neither class loads nothing happens, and
 * failed calls are only logged.
 */
package com.miui.virtualsim.utils.reflection;

public class WhetstoneCompat {
    public static void protectCurrentProcess(boolean protect) {
        final ClassLoader cl = ClassLoader.getSystemClassLoader();
        Class<?> processManagerCls = ReflectionUtils.loadClassNoThrow(cl, "miui.process.ProcessManager");
        if (null != processManagerCls) {
            // The Boolean argument resolves to a boolean parameter.
            ReflectionUtils.callStaticMethod(processManagerCls, "protectCurrentProcess", protect);
        } else {
            Class<?> whetstoneCls = ReflectionUtils.loadClassNoThrow(cl, "com.miui.whetstone.WhetstoneActivityManager");
            if (null != whetstoneCls) {
                if (protect) {
                    ReflectionUtils.callStaticMethod(whetstoneCls, "promoteApplicationLevel", 2);
                } else {
                    ReflectionUtils.callStaticMethod(whetstoneCls, "releaseApplicationPromoteLevel");
                }
            }
        }
    }
}
