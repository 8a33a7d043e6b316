package com.miui.common;

/**
 * 公共库常量配置
 */
public class CommonConstants {
    /**
     * Debug开关
     */
    public static boolean IS_DEBUG;

    /**
     * 设备CPU核心数
     */
    public static int CPU_CORES = Runtime.getRuntime().availableProcessors();

}
